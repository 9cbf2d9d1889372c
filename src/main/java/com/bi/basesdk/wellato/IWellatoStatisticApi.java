package com.bi.basesdk.wellato;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public interface IWellatoStatisticApi {

    /**
     * 数数上报
     * @param resKey 上报的资源key
     * @param value 上报的资源value
     */
    void sendStatisticContent(@NonNull String resKey, @NonNull Object value);

    /**
     * 上报匿名用户信息到大数据平台， uid无效-1。
     * @param event  卡顿 crash 埋点键
     * @param content    卡顿 crash  json格式内容
     */
    void sendEventStatistic(long uid,String event, String content);

    void sendEventStatistic(long uid, String event);

    String getHdid();

    String getDeviceId();
}

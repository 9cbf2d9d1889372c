package com.ai.fly.user;

import android.app.Activity;

import androidx.annotation.Keep;

@Keep
public interface UserService {
    interface Key2{

    }

    /**
     * 跳转用户主页
     *
     * @param act Activity
     * @param uid 点击的用户uid
     */
    void gotoUserHomepage(Activity act, long uid);


    /**
     * 开始拉取未读消息数量
     */
    void startUnreadTimer();

    /**
     * 拉取最新的未读消息数量
     */
    void doGetUnreadMsg();


    /**
     * 查询未读消息数量
     * @return 未读数量
     */
    int getUnreadMsgCount();

    /**
     * 设置未读消息数量
     */
    void setUnreadMsgCount(int count);
}

package com.ai.fly.base.service;

import androidx.annotation.Keep;

import app.arch.result.CacheFactory;
import app.core.service.PhpInterceptor;

import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;

import h.b.i0;

import p.a0;

import retrofit2.RetrofitEx;

/**
 * 文件名称：CommonService
 * 类的介绍：提供参数配置功能
 */
@Keep
public interface CommonService {

    String getAppName();

    void setAppName(String appName);

    String getPkgName();

    void setPkgName(String pkgName);

    /**
     * UserIdProvider sends this as sGuid with every commui event report.
     */
    String getGuid();

    /**
     * UserIdProvider sends this value as sVersion in the report UserId.
     */
    String getUA();

    String getCountry();

    String getLanguage();

    String getVersion();

    String getHeaderDwOs();

    String getDeviceModel();

    /**
     * 获取通用的OkHttpClient
     */
    a0 getCommonOkHttpClient();

    /**
     * ReportServiceImpl builds both of its APIs from the WUP client returned here.
     */
    RetrofitEx getRetrofit(ServerApiType apiType);

    CacheFactory getCacheFactory(CacheType cacheType);


    /**
     * Debug overrides; each setter pairs with the getter that follows it.
     */
    i0<Boolean> setDebugLanguage(String language);

    String getDebugLanguage();

    i0<Boolean> setDebugCountry(String country);

    String getDebugCountry();

    i0<Boolean> setDebugDeviceQuality(String quality);

    String getDebugDeviceQuality();

    void setDebugDeviceId(String deviceId);

    void addPhpHttpClientInterceptor(PhpInterceptor interceptor);

    interface Callback2 {
    }
}

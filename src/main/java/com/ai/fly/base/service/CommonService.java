/*
 * Declares the app-wide configuration service: app and device identity strings, a shared
 * OkHttpClient, a Retrofit per ServerApiType, cache factories per CacheType, and debug overrides
 * for language, country, device quality and device id.
 */
package com.ai.fly.base.service;

import androidx.annotation.Keep;

import app.arch.result.CacheFactory;
import app.core.service.PhpInterceptor;

import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;

import io.reactivex.Single;

import okhttp3.OkHttpClient;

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

    String getGuid();

    /**
     * UserIdProvider in ReportServiceImpl copies this value into UserId.sVersion, next to getGuid
     * into sGuid and getCountry into sCountry.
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
    OkHttpClient getCommonOkHttpClient();

    RetrofitEx getRetrofit(ServerApiType apiType);

    CacheFactory getCacheFactory(CacheType cacheType);


    /**
     * Three of the debug setters return a Single of Boolean, while setDebugDeviceId returns
     * nothing.
     */
    Single<Boolean> setDebugLanguage(String language);

    String getDebugLanguage();

    Single<Boolean> setDebugCountry(String country);

    String getDebugCountry();

    Single<Boolean> setDebugDeviceQuality(String quality);

    String getDebugDeviceQuality();

    void setDebugDeviceId(String deviceId);

    void addPhpHttpClientInterceptor(PhpInterceptor interceptor);

    interface Callback2 {
    }
}

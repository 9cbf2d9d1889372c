/*
 * Declares the commui reportEvent call as a Retrofit POST to the root path, with the request
 * struct as body and UserIdProvider named as provider class.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.wup.ZCOMM.ReportEventReq;

import app.sdk.wup.api.core.ApiAction;
import app.arch.wup.retrofit.annotation.ProviderClass;
import app.sdk.wup.api.core.ServiceName;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Mirrors ReportServiceImpl.CommonServerApi, adding the explicit POST path and body annotations.
 */
@RetrofitInternalService
public  interface  CommonServerApi_Internal{
    /**
     * 上报事件 Java Wup
     */
    @ApiAction("reportEvent")
    @ServiceName("commui")
    @POST("/")
    @ProviderClass(ReportServiceImpl.UserIdProvider.class)
    Observable<Integer> reportEvent(@Body ReportEventReq param0);
}

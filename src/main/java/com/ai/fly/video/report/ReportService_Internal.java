/*
 * Retrofit interface that posts a ReportEvilReq as the body to the base path under the action name
 * reportEvil and returns the wrapped response as an Observable.
 */
package com.ai.fly.video.report;

import com.ai.fly.base.wup.VF.ReportEvilReq;
import com.ai.fly.base.wup.VF.ReportEvilRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface ReportService_Internal {
    @ApiAction("reportEvil")
    @POST("/")
    Observable<ResponseWrapper<ReportEvilRsp>> reportEvil(@Body ReportEvilReq req);
}

/*
 * Counterpart of VideoRetrofitApi for the same getMultiLangList action. Here the request is posted
 * as the body to the root path, and the "mvui" service name sits on the method.
 */
package com.ai.fly.video;

import com.ai.fly.base.wup.VF.MultiLangReq;
import com.ai.fly.base.wup.VF.MultiLangRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ServiceName;
import app.sdk.wup.api.core.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface VideoRetrofitApi_Internal {

    @POST("/")
    @ServiceName("mvui")
    @ApiAction("getMultiLangList")
    Observable<ResponseWrapper<MultiLangRsp>> getMultiLangList(@Body MultiLangReq req);

}

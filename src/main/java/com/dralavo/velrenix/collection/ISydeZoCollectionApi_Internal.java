package com.dralavo.velrenix.collection;

import com.ai.fly.base.wup.VF.CompositeMomReq;
import com.ai.fly.base.wup.VF.CompositeMomRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ServiceName;
import app.sdk.wup.api.core.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface ISydeZoCollectionApi_Internal {

    /**
     * Same action and service as ISydeZoCollectionApi, sent as a POST to the root path with the
     * request as the body.
     */
    @ApiAction("getCompositeMom")
    @POST("/")
    @ServiceName("mvui")
    Observable<ResponseWrapper<CompositeMomRsp>> getCompositeMom(@Body CompositeMomReq req);
}

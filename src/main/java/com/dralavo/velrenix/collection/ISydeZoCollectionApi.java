package com.dralavo.velrenix.collection;

import com.ai.fly.base.wup.VF.CompositeMomReq;
import com.ai.fly.base.wup.VF.CompositeMomRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ServiceName;
import app.sdk.wup.api.core.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.RetrofitService;

/**
 * Calls the getCompositeMom action on the mvui service; ISydeZoCollectionApi_Internal declares the
 * same action and service name.
 */
@ServiceName("mvui")
@RetrofitService
public interface ISydeZoCollectionApi {

    @ApiAction("getCompositeMom")
    Observable<ResponseWrapper<CompositeMomRsp>> getCompositeMom(CompositeMomReq req);
}

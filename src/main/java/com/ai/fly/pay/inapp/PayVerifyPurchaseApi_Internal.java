/*
 * Declares the verifyPurchase action as a Retrofit HTTP POST to the root path, with the request
 * sent as the body.
 */
package com.ai.fly.pay.inapp;

import com.ai.fly.base.wup.VF.VerifyPurchaseReq;
import com.ai.fly.base.wup.VF.VerifyPurchaseRsp;

import io.reactivex.Observable;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RetrofitInternalService
public interface PayVerifyPurchaseApi_Internal {
    /**
     * The action name matches PayVerifyPurchaseApi, so both interfaces describe the same call.
     */
    @ApiAction("verifyPurchase")
    @POST("/")
    Observable<ResponseWrapper<VerifyPurchaseRsp>> verifyPurchase(@Body VerifyPurchaseReq req);

}

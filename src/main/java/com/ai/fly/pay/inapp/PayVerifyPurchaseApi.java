/*
 * Declares the verifyPurchase action as an RxJava Observable that emits the wrapped
 * purchase-verification response for a given request.
 */
package com.ai.fly.pay.inapp;

import com.ai.fly.base.wup.VF.VerifyPurchaseReq;
import com.ai.fly.base.wup.VF.VerifyPurchaseRsp;

import io.reactivex.Observable;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;

import retrofit2.RetrofitService;

@RetrofitService
public interface PayVerifyPurchaseApi {
    @ApiAction("verifyPurchase")
    Observable<ResponseWrapper<VerifyPurchaseRsp>> verifyPurchase(VerifyPurchaseReq req);
}

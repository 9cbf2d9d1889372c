/*
 * Declares the multi-language list action on the "mvui" service, emitting the response in a
 * ResponseWrapper through an Observable.
 */
package com.ai.fly.video;

import com.ai.fly.base.wup.VF.MultiLangReq;
import com.ai.fly.base.wup.VF.MultiLangRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ServiceName;
import app.sdk.wup.api.core.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.RetrofitService;

@RetrofitService
@ServiceName("mvui")
public interface VideoRetrofitApi {

    @ApiAction("getMultiLangList")
    Observable<ResponseWrapper<MultiLangRsp>> getMultiLangList(MultiLangReq req);

}

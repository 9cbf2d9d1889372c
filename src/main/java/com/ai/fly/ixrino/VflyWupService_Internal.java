package com.ai.fly.ixrino;

import com.ai.fly.base.wup.VF.PopMsgReq;
import com.ai.fly.base.wup.VF.PopMsgRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;
import app.sdk.wup.api.core.ServiceName;

import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Same getPopMsg call on mvui, posted to the root path with the request as body; keep in step with
 * IxriNoServiceInternal.VflyWupService.
 */
@RetrofitInternalService
public interface VflyWupService_Internal {
  @ApiAction("getPopMsg")
  @ServiceName("mvui")
  @POST("/")
  Observable<ResponseWrapper<PopMsgRsp>> getAppShadow(@Body PopMsgReq request);
}

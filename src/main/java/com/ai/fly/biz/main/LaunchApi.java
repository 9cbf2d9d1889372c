package com.ai.fly.biz.main;

import com.ai.fly.base.wup.VF.LaunchReq;
import com.ai.fly.base.wup.VF.LaunchRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ServiceName;

import io.reactivex.Observable;

import retrofit2.RetrofitService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The WUP launch call of the vfui service, posted as the body to the root path.
 */
@ServiceName("vfui")
@RetrofitService
public interface LaunchApi {
    @ApiAction("launch")
    @POST("/")
    Observable<LaunchRsp> launch(@Body LaunchReq request);
}

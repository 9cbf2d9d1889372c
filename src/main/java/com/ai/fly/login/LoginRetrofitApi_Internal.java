/*
 * Declares the same four mvui actions as LoginRetrofitApi, each POSTed to the root path with the
 * request as the body.
 */
package com.ai.fly.login;

import com.ai.fly.base.wup.VF.LoginReq;
import com.ai.fly.base.wup.VF.LoginRsp;
import com.ai.fly.base.wup.VF.LogoutReq;
import com.ai.fly.base.wup.VF.LogoutRsp;
import com.ai.fly.base.wup.VF.SetUserInfoReq;
import com.ai.fly.base.wup.VF.SetUserInfoRsp;
import com.ai.fly.base.wup.VF.UserInfoReq;
import com.ai.fly.base.wup.VF.UserInfoRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;
import app.sdk.wup.api.core.ServiceName;

import io.reactivex.Single;
import io.reactivex.Observable;

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The return types match LoginRetrofitApi exactly, so any change there must be repeated here.
 */
@RetrofitInternalService
public interface LoginRetrofitApi_Internal {
  /**
   * The service name is repeated on each method rather than set once on the type.
   */
  @ApiAction("login")
  @ServiceName("mvui")
  @POST("/")
  Observable<ResponseWrapper<LoginRsp>> login(@Body LoginReq request);

  @ApiAction("logout")
  @ServiceName("mvui")
  @POST("/")
  Observable<LogoutRsp> logout(@Body LogoutReq request);

  @ApiAction("setUserInfo")
  @ServiceName("mvui")
  @POST("/")
  Observable<ResponseWrapper<SetUserInfoRsp>> setUserInfo(@Body SetUserInfoReq request);

  @ApiAction("getUserInfo")
  @ServiceName("mvui")
  @POST("/")
  Single<UserInfoRsp> getUserInfo(@Body UserInfoReq request);
}

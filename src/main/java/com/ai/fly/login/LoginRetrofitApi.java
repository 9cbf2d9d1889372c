/*
 * Declares the login, logout, set-user-info and get-user-info actions of the mvui service as
 * RxJava calls.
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

import retrofit2.RetrofitService;

/**
 * The service name applies to every action in this interface.
 */
@ServiceName("mvui")
@RetrofitService
public interface LoginRetrofitApi {
    @ApiAction("login")
    Observable<ResponseWrapper<LoginRsp>> login(final LoginReq request);

    /**
     * Logout returns the bare response, not a ResponseWrapper.
     */
    @ApiAction("logout")
    Observable<LogoutRsp> logout(final LogoutReq request);

    @ApiAction("setUserInfo")
    Observable<ResponseWrapper<SetUserInfoRsp>> setUserInfo(final SetUserInfoReq request);

    /**
     * Returns a Single with the bare UserInfoRsp, unlike login and setUserInfo, which use
     * Observable with a wrapper.
     */
    @ApiAction("getUserInfo")
    Single<UserInfoRsp> getUserInfo(final UserInfoReq request);
}

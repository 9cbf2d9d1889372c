/*
 * Declares the login contract: login state, user id, token and profile reads, login and logout
 * calls, user info fetches and local updates such as language, rank and subscription purchases.
 */
package com.ai.fly.login;

import android.app.Activity;

import androidx.annotation.Keep;

import com.ai.fly.base.wup.VF.LoginRsp;
import com.ai.fly.base.wup.VF.LogoutRsp;
import com.ai.fly.base.wup.VF.MultiLangBase;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.base.wup.VF.UserInfoRsp;
import com.ai.fly.base.wup.VF.UserProfile;
import com.android.billingclient.api.Purchase;

import app.core.model.LoginResult;
import app.arch.result.FetchResult2;

import io.reactivex.Observable;

import java.util.List;

/**
 * The annotation keeps the interface name, which LoginService$$AxisBinder binds to
 * LoginServiceImpl.
 */
@Keep // 需要类名不被混淆
public interface LoginService {
    boolean isLogin();

    boolean isMember();

    UserId getUserId();

    /**
     * The remote result arrives wrapped in FetchResult2 instead of as the raw UserInfoRsp.
     */
    Observable<FetchResult2<UserInfoRsp>> getUserInfo(long uid);

    void tryAutoLogin();

    long getUid();

    String getToken();

    UserProfile getUserProfile();

    void gotoLogin(Activity activity, String source);

    void initUserInfoFromCache();

    void setLangBase(MultiLangBase langBase);

    /**
     * Takes the LoginRsp plus device and third-party ids and a channel, and reports the outcome as
     * a single Boolean stream.
     */
    Observable<Boolean> setInitUserInfo(String androidid, String thirdUserId, int channel, LoginRsp loginRsp);

    void setSubsPurchase(List<Purchase> purchases);

    void setUserRank(int rank);

    /**
     * Emits a LoginResult rather than the raw LoginRsp.
     */
    Observable<LoginResult> login(int type, final String code, final String recomUid, final String roomToken);

    Observable<LogoutRsp> logout();
}

/*
 * Mutable result of one account login, filled in field by field by whoever performs the login:
 * ids, token, nickname, login type, user info and a ResultCode with optional tips and error text.
 * Every field is public, and all but userIconUrl also have a getter and setter, so either access
 * path reaches the same value.
 */
package com.dralavo.overseaaccount.entity;

import app.lib.account.entity.UserInfo;
import app.lib.account.entity.Response;

public class AccountLoginResult {

    public String userId;

    public int loginType;

    public String token;

    public String nickname;

    /** The account's picture on the provider (Facebook), or null when it gives none. */
    public String userIconUrl;

    /**
     * Starts empty rather than null, as errorMessage does, so unset text can be read without a
     * null check.
     */
    public String tips = "";

    /**
     * Defaults to SUCCESS, so a result whose code is never set reads as successful; CANCEL or FAIL
     * must be set explicitly.
     */
    public ResultCode resultCode = ResultCode.SUCCESS;

    public enum ResultCode {
        SUCCESS,
        CANCEL,
        FAIL
    }

    public String errorMessage = "";

    public String getErrorMessage() {
        return errorMessage;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getUserId() {
        return userId;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getToken() {
        return token;
    }


    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getTips() {
        return tips;
    }

    public String getNickname() {
        return nickname;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo userInfo;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSession(String session) {}
    public void setCookie(String cookie) {}
    public void setResponse(Response response) {}
}

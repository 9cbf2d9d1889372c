package com.yy.pushsvc.bridge;

/** The push SDK's answer to a registration: the push token, or why there is none. */
public interface IYYPushTokenCallback {
    void onSuccess(String token);

    void onFailed(int errorCode);
}

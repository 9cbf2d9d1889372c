// Stand-in for the maker's push SDK token callback (com.yy.pushsvc.bridge.IYYPushTokenCallback), which no
// registry serves.
package com.yy.pushsvc.bridge;

public interface IYYPushTokenCallback {
    void onSuccess(String token);

    void onFailed(int errorCode);
}

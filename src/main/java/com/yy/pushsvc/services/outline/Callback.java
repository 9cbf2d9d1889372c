package com.yy.pushsvc.services.outline;

/** The answer of one offline-message request: the HTTP status and the body, or why it failed. */
public interface Callback {
    void onSuccess(int status, String msg);

    void onFailed(int status, String msg);
}

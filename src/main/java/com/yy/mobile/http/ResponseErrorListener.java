package com.yy.mobile.http;

/** Receives the failure of a request, on the main thread. */
public interface ResponseErrorListener {
    void onErrorResponse(RequestError error);
}

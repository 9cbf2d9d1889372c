package com.yy.mobile.http;

/** Receives the parsed response of a request, on the main thread. */
public interface ResponseListener<T> {
    void onResponse(T response);
}

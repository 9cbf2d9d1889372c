package com.yy.mobile.http;

/** Sees every request before it is sent; returning false drops the request. */
public interface RequestIntercepter {
    boolean onIntercept(Request request);
}

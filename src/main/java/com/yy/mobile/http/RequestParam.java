package com.yy.mobile.http;

/** Parameters of a request: the encoded "a=1&b=2" string, and the cache rule for GETs. */
public interface RequestParam {
    String getParamString();

    CacheController getCacheController();
}

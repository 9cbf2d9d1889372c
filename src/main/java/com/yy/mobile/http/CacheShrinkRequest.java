package com.yy.mobile.http;

import okhttp3.OkHttpClient;

/** Shrinks the response cache to its size limit on a worker thread. */
public class CacheShrinkRequest extends Request<Object> {
    private final Cache mCache;

    public CacheShrinkRequest(Cache cache, ResponseListener<Object> listener, ResponseErrorListener errorListener) {
        super("cache://shrink", listener, errorListener);
        this.mCache = cache;
    }

    @Override
    protected Object perform(OkHttpClient client) {
        if (mCache != null) {
            mCache.shrink();
        }
        return Boolean.TRUE;
    }
}

/*
 * Runs the cache clear as a queued request, so it follows the processor's priority order and
 * listener delivery like an HTTP call; the client argument goes unused.
 */
package com.yy.mobile.http;

import okhttp3.OkHttpClient;

/** Empties the response cache on a worker thread. */
public class CacheCleanRequest extends Request<Object> {
    private final Cache mCache;

    public CacheCleanRequest(Cache cache, ResponseListener<Object> listener, ResponseErrorListener errorListener) {
        super("cache://clean", listener, errorListener);
        this.mCache = cache;
    }

    @Override
    protected Object perform(OkHttpClient client) {
        // A null cache is skipped, and the listener still receives TRUE.
        if (mCache != null) {
            mCache.clear();
        }
        return Boolean.TRUE;
    }
}

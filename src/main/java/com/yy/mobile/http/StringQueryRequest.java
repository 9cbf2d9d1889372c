package com.yy.mobile.http;

import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * A GET whose body is delivered as a String. With a cache controller that allows it, a fresh
 * stored body answers without a network call, and a successful body is stored for maxAge.
 */
public class StringQueryRequest<T> extends Request<T> {
    private final Cache mCache;

    public StringQueryRequest(Cache cache, String url, ResponseListener<T> listener, ResponseErrorListener errorListener) {
        super(url, listener, errorListener);
        this.mCache = cache;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T perform(OkHttpClient client) throws Exception {
        CacheController controller = mCacheController;
        if (mCache != null && controller != null && controller.useCache) {
            byte[] cached = mCache.get(mUrl);
            if (cached != null) {
                return (T) new String(cached, StandardCharsets.UTF_8);
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(mUrl).get();
        HttpRequests.addHeaders(builder, getHeaders());
        try (Response response = client.newCall(builder.build()).execute()) {
            String body = HttpRequests.bodyOf(response);
            if (mCache != null && controller != null && controller.maxAgeMillis > 0) {
                mCache.put(mUrl, body.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis() + controller.maxAgeMillis);
            }
            return (T) body;
        }
    }
}

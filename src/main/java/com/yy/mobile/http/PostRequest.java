/*
 * Sends the request parameters as a URL-encoded form POST, synchronously on the worker thread, and
 * returns the checked response text for Request.run to deliver.
 */
package com.yy.mobile.http;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A form POST of the request parameters; the response body is delivered as a String. */
public class PostRequest<T> extends Request<T> {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");

    public final RequestParam mRequestParam;

    public PostRequest(String url, RequestParam requestParam, ResponseListener<T> listener, ResponseErrorListener errorListener) {
        super(url, listener, errorListener);
        this.mRequestParam = requestParam;
    }

    public RequestBody getRequestBody() {
        String params = mRequestParam == null ? null : mRequestParam.getParamString();
        // A missing parameter object or string gives an empty form body rather than no body.
        return RequestBody.create(FORM, params == null ? "" : params);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T perform(OkHttpClient client) throws Exception {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(mUrl).post(getRequestBody());
        HttpRequests.addHeaders(builder, getHeaders());
        // The response is closed after bodyOf reads it; a non-2xx status throws RequestError.
        try (Response response = client.newCall(builder.build()).execute()) {
            return (T) HttpRequests.bodyOf(response);
        }
    }
}

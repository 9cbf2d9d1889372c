/*
 * Builds a multipart/form-data body by splitting the encoded parameter string on & and adding each
 * decoded name=value as a form field. The legacy Apache entity carries the raw parameter string
 * instead. Upload, progress and response handling come from AbstractUploadRequest.
 */
package com.yy.mobile.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** A multipart/form-data POST with one part per request parameter. */
public class MultipartPostRequest<T> extends AbstractUploadRequest<T> {

    public MultipartPostRequest(String url, RequestParam requestParam, ResponseListener<T> listener, ResponseErrorListener errorListener) {
        this(url, requestParam, listener, errorListener, null);
    }

    public MultipartPostRequest(String url, RequestParam requestParam, ResponseListener<T> listener,
                                ResponseErrorListener errorListener, ProgressListener progressListener) {
        super(url, requestParam, listener, errorListener, progressListener);
    }

    @Override
    public HttpEntity getPostEntity() {
        try {
            String params = mRequestParam == null ? null : mRequestParam.getParamString();
            return new StringEntity(params == null ? "" : params);
        } catch (UnsupportedEncodingException e) {
            HttpLog.e(e, "MultipartPostRequest create entity error.");
            return null;
        }
    }

    @Override
    public RequestBody getRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String params = mRequestParam == null ? null : mRequestParam.getParamString();
        boolean any = false;
        if (params != null && !params.isEmpty()) {
            for (String pair : params.split("&")) {
                // Split at the first '=': "a=b=c" gives name a with value "b=c"; "c" alone gives
                // name c with an empty value.
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    // URLDecoder also turns + into a space; a malformed escape such as "%zz"
                    // throws IllegalArgumentException, and only that pair is skipped.
                    builder.addFormDataPart(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                    any = true;
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    HttpLog.e(e, "bad parameter %s", pair);
                }
            }
        }
        if (!any) {
            // OkHttp refuses to build a multipart body with no parts, so an empty-named, empty
            // field keeps the body buildable.
            builder.addFormDataPart("", "");
        }
        return builder.build();
    }
}

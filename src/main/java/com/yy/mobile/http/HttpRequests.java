package com.yy.mobile.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Helpers shared by the request types: headers onto a builder, and the checked body of a response. */
final class HttpRequests {
    private HttpRequests() {
    }

    static void addHeaders(okhttp3.Request.Builder builder, Map<String, Object> headers) {
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                builder.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
    }

    /** The body text of a 2xx response; any other status is a RequestError. */
    static String bodyOf(Response response) throws IOException, RequestError {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (!response.isSuccessful()) {
            throw new RequestError(response.code(), "HTTP " + response.code() + " " + response.message());
        }
        return text;
    }
}

package com.yy.mobile.http;

/** Why a request failed: a network or parse exception, or an HTTP status that is not 2xx. */
public class RequestError extends Exception {
    /** The HTTP status, or 0 when no response arrived. */
    public final int statusCode;

    public RequestError(String message) {
        super(message);
        this.statusCode = 0;
    }

    public RequestError(Throwable cause) {
        super(cause);
        this.statusCode = 0;
    }

    public RequestError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}

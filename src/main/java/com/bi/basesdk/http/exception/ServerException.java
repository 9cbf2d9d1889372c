package com.bi.basesdk.http.exception;

/**
 * Thrown when the server answers with a failing code (or without data): it carries that code.
 */
public class ServerException extends Exception {

    public final int code;

    public ServerException(int code) {
        super("server error, code = " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package com.bi.baseapi.user;

/** Message sent when a sign-in attempt failed; carries the server's message and code. */
public class LoginFailEvent {
    public final String message;
    public final int code;

    public LoginFailEvent(String message, int code) {
        this.message = message;
        this.code = code;
    }
}

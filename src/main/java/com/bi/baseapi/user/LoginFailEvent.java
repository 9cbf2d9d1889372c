package com.bi.baseapi.user;

import tv.athena.core.sly.SlyMessage;

/** Message sent when a sign-in attempt failed; carries the server's message and code. */
public class LoginFailEvent implements SlyMessage {
    public final String message;
    public final int code;

    public LoginFailEvent(String message, int code) {
        this.message = message;
        this.code = code;
    }
}

package com.bi.baseapi.user;

/** Message sent when a sign-in succeeded. */
public class LoginSuccessEvent {
    public final long uid;

    public LoginSuccessEvent(long uid) {
        this.uid = uid;
    }
}

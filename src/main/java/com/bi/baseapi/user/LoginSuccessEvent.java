package com.bi.baseapi.user;

import tv.athena.core.sly.SlyMessage;

/** Message sent when a sign-in succeeded. */
public class LoginSuccessEvent implements SlyMessage {
    public final long uid;

    public LoginSuccessEvent(long uid) {
        this.uid = uid;
    }
}

package com.bi.baseapi.user;

import tv.athena.core.sly.SlyMessage;

/** Message sent when the signed-in account was kicked off by the server. */
public class KickOffEvent implements SlyMessage {
    public final String message;

    public KickOffEvent(String message) {
        this.message = message;
    }
}

package com.bi.baseapi.user;

/** Message sent when the signed-in account was kicked off by the server. */
public class KickOffEvent {
    public final String message;

    public KickOffEvent(String message) {
        this.message = message;
    }
}

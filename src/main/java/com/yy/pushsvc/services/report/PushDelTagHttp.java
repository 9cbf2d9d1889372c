package com.yy.pushsvc.services.report;

import android.content.Context;

/**
 * The push SDK's tag removal that could not reach the push server, sent again after a login. The app
 * sets no tags, so there is never one left over.
 */
public class PushDelTagHttp {
    private static final PushDelTagHttp INSTANCE = new PushDelTagHttp();
    private volatile String lastTag;

    public static PushDelTagHttp getInstance() {
        return INSTANCE;
    }

    public String getLastTag() {
        return lastTag;
    }

    public void reSubmit(Context context) {
        lastTag = null;
    }
}

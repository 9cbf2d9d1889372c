package com.yy.pushsvc.services.report;

import android.content.Context;

/**
 * The push SDK's tag request that could not reach the push server, sent again after a login. The app
 * sets no tags, so there is never one left over.
 */
public class PushSetTagHttp {
    private static final PushSetTagHttp INSTANCE = new PushSetTagHttp();
    private volatile String lastTag;

    public static PushSetTagHttp getInstance() {
        return INSTANCE;
    }

    public String getLastTag() {
        return lastTag;
    }

    public void reSubmit(Context context) {
        lastTag = null;
    }
}

package com.bi.minivideo.main.camera.localvideo.event;

import tv.athena.core.sly.SlyMessage;

/** The cover frame of a video (by its url) has been written to screenShot. */
public final class ICameraClient_onVideoScreenShot_EventArgs implements SlyMessage {

    private final String url;
    private final String screenShot;

    public ICameraClient_onVideoScreenShot_EventArgs(String url, String screenShot) {
        this.url = url;
        this.screenShot = screenShot;
    }

    public String getUrl() {
        return url;
    }

    public String getScreenShot() {
        return screenShot;
    }
}

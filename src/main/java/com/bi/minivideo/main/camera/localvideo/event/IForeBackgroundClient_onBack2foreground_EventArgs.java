package com.bi.minivideo.main.camera.localvideo.event;

import tv.athena.core.sly.SlyMessage;

/** The app has come back from the background to the foreground. */
public final class IForeBackgroundClient_onBack2foreground_EventArgs implements SlyMessage {
}

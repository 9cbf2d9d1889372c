package com.bi.minivideo.main.camera.localvideo.event;

import tv.athena.core.sly.SlyMessage;

/** The download of an imported video has ended: its progress dialog goes away. */
public final class ICameraClient_hideDownloadProgressDialog_EventArgs implements SlyMessage {
}

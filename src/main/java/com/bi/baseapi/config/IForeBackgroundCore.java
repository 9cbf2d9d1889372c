package com.bi.baseapi.config;

/**
 * Whether the app is in the background (no activity of it started); when it comes back to the
 * foreground, IForeBackgroundClient_onBack2foreground_EventArgs goes out over Sly.
 */
public interface IForeBackgroundCore {

    boolean isAppOnBackground();
}

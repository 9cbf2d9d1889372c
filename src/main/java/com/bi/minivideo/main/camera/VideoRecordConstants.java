/*
 * Static, writable recording settings, together with empty option, listener and callback types and
 * a one-value play-type enum.
 */
package com.bi.minivideo.main.camera;

import app.core.util.DeviceUtil;

public class VideoRecordConstants {

    public static boolean enabled = true;
    public static int maxDuration = 20;
    public static int frameRate = 13;
    public static int qualityLevel = 2;
    public static String outputTag = "";
    public static String sampleTag = "";

    public static class RecordOptions {
    }

    public static interface RecordListener {

    }

    public static interface RecordCallback {

    }

    public enum VideoPlayType {
        NORMAL
    }

    /**
     * Width and height use the same device check, so a high-end device gets 1280x720 and any other
     * gets 1024x576, both 16:9.
     */
    public static int getVideoWidth() {
        return DeviceUtil.isHighEndDevice() ? 1280 : 1024;
    }

    public static int getVideoHeight() {
        return DeviceUtil.isHighEndDevice() ? 720 : 576;
    }
}

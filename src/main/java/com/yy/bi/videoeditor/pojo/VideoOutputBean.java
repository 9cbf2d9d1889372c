package com.yy.bi.videoeditor.pojo;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The "video_output" block of a template: encoding settings of the exported video. A value of 0
 * or less means "not set", and the exporters fall back to their own defaults.
 */
@Keep
public class VideoOutputBean implements Serializable {
    /** Bit rate in kbps. */
    public int bps;
    public int fps;
    public int scaleMode;
    public int width;
    public int height;
}

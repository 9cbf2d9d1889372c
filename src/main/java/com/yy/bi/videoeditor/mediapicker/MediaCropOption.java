package com.yy.bi.videoeditor.mediapicker;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * How the picker crops one picked item: aspect ratio, output size in pixels, output format, an
 * optional mask image, the longest allowed length (video, ms) and the aspect-ratio rule.
 */
@Keep
public class MediaCropOption implements Serializable {
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;
    public int outputFormat;
    public String maskFilePath;
    public int maxLength;
    public int aspectRatioType;

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public void setOutputX(int outputX) {
        this.outputX = outputX;
    }

    public void setOutputY(int outputY) {
        this.outputY = outputY;
    }

    public void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }
}

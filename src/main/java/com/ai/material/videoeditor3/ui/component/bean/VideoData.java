package com.ai.material.videoeditor3.ui.component.bean;

import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.yy.bi.videoeditor.mediapicker.VideoCropResult;

import java.io.Serializable;

/**
 * One clip or still image chosen for a video input: the file, whether it is a video, the kept part
 * of the source frame, source and output sizes and the kept time range in ms. Serializable so the
 * components can save their lists across activity recreation.
 */
public class VideoData implements Serializable {
    public String filepath;
    private boolean isVideo;
    @Nullable
    public ClipRect clipRect;
    public int srcWidth;
    public int srcHeight;
    public int outputWidth;
    public int outputHeight;
    public long startTimeMs;
    public long endTimeMs;

    public VideoData(String filepath, boolean isVideo) {
        this(filepath, isVideo, null, 0, 0, 0, 0, 0, 0);
    }

    public VideoData(String filepath, boolean isVideo, @Nullable ClipRect clipRect, int srcWidth, int srcHeight,
                     int outputWidth, int outputHeight, long startTimeMs, long endTimeMs) {
        this.filepath = filepath;
        this.isVideo = isVideo;
        this.clipRect = clipRect;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /** A video cut by the cropper: its output file, kept rectangle, sizes and time range. Null stays null. */
    public static VideoData fromCropResult(@Nullable VideoCropResult result) {
        if (result == null || result.outputPath == null) {
            return null;
        }
        ClipRect rect = new ClipRect(result.clipLeft, result.clipTop, result.clipRight, result.clipBottom);
        return new VideoData(result.outputPath, true, rect, result.srcWidth, result.srcWeight,
                result.outputWidth, result.outputWeight, result.startMs, result.startMs + result.durationMs);
    }

    @Override
    public String toString() {
        return "VideoData{" + filepath + ", video=" + isVideo + ", clip=" + clipRect + ", src=" + srcWidth + "x" + srcHeight
                + ", out=" + outputWidth + "x" + outputHeight + ", " + startTimeMs + ".." + endTimeMs + "ms}";
    }

    /** A serializable rectangle of the source frame, in pixels. */
    public static class ClipRect implements Serializable {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public ClipRect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public Rect toRect() {
            return new Rect(left, top, right, bottom);
        }

        @Override
        public String toString() {
            return "[" + left + "," + top + "," + right + "," + bottom + "]";
        }
    }
}

package com.dralavo.videocropper;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * What the video cropper is asked: the source and output files, the time range (a fixed length the
 * user slides, or a free range from a start to an end) and the crop box (crop type 0 none, 1 a fixed
 * output size, 2 and 3 the output's aspect ratio, else free). Travels to VideoCropActivity as an
 * intent extra; built with {@link Builder}.
 */
public class CropConfig implements Serializable {
    private String inputVideoPath;
    private String outputVideoPath;
    private long outputStartTimeMs;
    private long outputVideoDurationMs;
    private long minOutputVideoDurationMs;
    private long maxOutputVideoDurationMs;
    private boolean fixProgress;
    private int outputVideoWidth;
    private int outputVideoHeight;
    private int cropType;
    private int outputBitrate;
    private boolean allowClip = true;
    private boolean needScale;
    private boolean justGetCropInfo;

    public String getInputVideoPath() {
        return inputVideoPath;
    }

    public String getOutputVideoPath() {
        return outputVideoPath;
    }

    public long getOutputStartTimeMs() {
        return outputStartTimeMs;
    }

    /** The fixed length of the range, when {@link #isFixProgress()}. */
    public long getOutputVideoDurationMs() {
        return outputVideoDurationMs;
    }

    public long getMinOutputVideoDurationMs() {
        return minOutputVideoDurationMs;
    }

    public long getMaxOutputVideoDurationMs() {
        return maxOutputVideoDurationMs;
    }

    public boolean isFixProgress() {
        return fixProgress;
    }

    public int getOutputVideoWidth() {
        return outputVideoWidth;
    }

    public int getOutputVideoHeight() {
        return outputVideoHeight;
    }

    public int getCropType() {
        return cropType;
    }

    /** Bits a second of the output; 0 or less keeps the source's. */
    public int getOutputBitrate() {
        return outputBitrate;
    }

    /** True: only the chosen range and box are handed back, nothing is encoded. */
    public boolean isJustGetCropInfo() {
        return justGetCropInfo;
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final CropConfig config = new CropConfig();
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public Builder setSrcPath(String path) {
            config.inputVideoPath = path;
            return this;
        }

        public Builder setOutputPath(String path) {
            config.outputVideoPath = path;
            return this;
        }

        public Builder setStartTime(long startMs) {
            config.outputStartTimeMs = startMs;
            return this;
        }

        /** A range of this fixed length, which the user slides along the video. */
        public Builder setDuration(long durationMs) {
            config.fixProgress = true;
            config.outputVideoDurationMs = durationMs;
            return this;
        }

        /** A free range ending here at the longest (set after the start time). */
        public Builder setEndMs(long endMs) {
            config.fixProgress = false;
            config.maxOutputVideoDurationMs = endMs - config.outputStartTimeMs;
            return this;
        }

        /** The output's size (crop types 1 to 3 keep it, or its ratio). */
        public Builder setAspectRatio(int width, int height) {
            config.outputVideoWidth = width;
            config.outputVideoHeight = height;
            return this;
        }

        public Builder setCropX(int outputBitrate) {
            config.outputBitrate = outputBitrate;
            return this;
        }

        public Builder setCropY(int cropType) {
            config.cropType = cropType;
            return this;
        }

        public Builder setAllowClip(boolean allowClip) {
            config.allowClip = allowClip;
            return this;
        }

        public Builder setNeedScale(boolean needScale) {
            config.needScale = needScale;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public CropConfig build() {
            return config;
        }

        /** Opens the cropper; its CropResult comes back to onActivityResult with the request code. */
        public void start() {
            if (fragment != null) {
                VideoCropActivity.startForFragment(fragment, config, requestCode);
            } else if (activity != null) {
                VideoCropActivity.startForActivity(activity, config, requestCode);
            }
        }
    }
}

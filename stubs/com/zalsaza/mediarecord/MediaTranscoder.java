// Stand-in for the maker's media SDK transcoder (MediaTranscoder), which no registry serves: cuts,
// crops, scales and re-encodes one video with an ffmpeg program on the host's PATH (through
// MediaBase), reporting to the listener. Called members only.
package com.zalsaza.mediarecord;

import java.util.Locale;

public class MediaTranscoder extends MediaBase {
    private String inputPath;
    private String outputPath;
    private float startTime = -1f;
    private float duration = -1f;
    private boolean audioMuted;
    private int outWidth;
    private int outHeight;
    private int cropW, cropH, cropX, cropY;
    private boolean crop;

    private float rotate;
    private float speed;

    public MediaTranscoder(boolean hardware) {
    }

    public MediaTranscoder(android.content.Context context) {
    }

    public void setLanguage(String language) {
    }

    public void setPaths(String inputPath, String outputPath) {
        setPath(inputPath, outputPath);
    }

    /** Start and length in seconds. */
    public void setTrim(float startTime, float duration) {
        setMediaTime(startTime, duration);
    }

    /** Start and end in seconds. */
    public void setClip(float startTime, float endTime) {
        setMediaTime(startTime, endTime - startTime);
    }

    public void setSize(int width, int height) {
        setOutputSize(width, height);
    }

    /** Turns the picture clockwise by this many degrees (a multiple of 90). */
    public void setRotate(float degrees) {
        this.rotate = degrees;
    }

    /** Plays the picture this many times as fast; 0 or 1 keeps the source's pace. */
    public void setMediaSpeed(float speed) {
        this.speed = speed;
    }

    public void setListener(MediaListener listener) {
        setMediaListener(listener);
    }

    /** Starts the transcode in the background; returns at once. */
    public void start() {
        Thread t = new Thread(this::transcode, "MediaTranscoder");
        t.setDaemon(true);
        t.start();
    }

    public void setAppVersion(String version) {
    }

    public void setPath(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    /** Start and length in seconds; -1 for the whole video. */
    public void setMediaTime(float startTime, float duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public void setOutputSize(int width, int height) {
        this.outWidth = width;
        this.outHeight = height;
    }

    public void setCropArea(int width, int height, int left, int top) {
        this.crop = true;
        this.cropW = width;
        this.cropH = height;
        this.cropX = left;
        this.cropY = top;
    }

    /** Runs the transcode; blocks until it ends. */
    public boolean transcode() {
        StringBuilder cmd = new StringBuilder("ffmpeg -y");
        if (startTime >= 0 && duration > 0) {
            cmd.append(String.format(Locale.US, " -ss %.3f", startTime));
        }
        cmd.append(" -i ").append('"').append(inputPath).append('"');
        StringBuilder vf = new StringBuilder();
        if (crop) {
            vf.append("crop=").append(cropW).append(':').append(cropH).append(':').append(cropX).append(':').append(cropY);
        }
        int turns = ((Math.round(rotate / 90f) % 4) + 4) % 4;
        for (int i = 0; i < turns; i++) {
            if (vf.length() > 0) vf.append(',');
            vf.append("transpose=1");
        }
        if (speed > 0 && speed != 1f) {
            if (vf.length() > 0) vf.append(',');
            vf.append(String.format(Locale.US, "setpts=PTS/%.3f", speed));
        }
        if (outWidth > 0 && outHeight > 0) {
            if (vf.length() > 0) vf.append(',');
            vf.append("scale=").append(outWidth / 2 * 2).append(':').append(outHeight / 2 * 2);
        }
        if (vf.length() > 0) cmd.append(" -vf ").append(vf);
        if (audioMuted) cmd.append(" -an");
        if (startTime >= 0 && duration > 0) {
            cmd.append(String.format(Locale.US, " -t %.3f", duration));
        }
        // One video clock (90 kHz) for every output, whatever the source's frame rate, so that
        // clips of different frame rates join by stream copy (MediaConcat) at their own pace.
        cmd.append(" -pix_fmt yuv420p -video_track_timescale 90000 ").append('"').append(outputPath).append('"');
        return executeCmd(cmd.toString());
    }
}

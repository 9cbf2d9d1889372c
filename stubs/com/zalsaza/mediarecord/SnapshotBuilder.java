// Stand-in for the maker's media SDK frame grabber (SnapshotBuilder, imported by the app as
// media.sdk.core / app.media.transcode.SnapshotBuilder), which no registry serves; the real one
// decodes frames in its native engine. This one asks the host's ffmpeg (see MediaBase) for `count`
// JPEG frames spread evenly over the chosen range of the input, written to the output folder as
// <prefix><n>.jpg, and tells the listener onEnd or onError. Called members only.
package com.zalsaza.mediarecord;

import java.io.File;
import java.util.Locale;

public class SnapshotBuilder extends MediaBase {
    private String inputPath;
    private String outputDir;
    private String prefix = "";
    private int count = 1;
    private int width = -1;
    private int height = -1;
    private int quality = 70;
    private int rangeStartMs = 0;
    private int rangeDurationMs = -1;

    public void setInput(String inputPath, String outputDir) {
        this.inputPath = inputPath;
        this.outputDir = outputDir;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    public void setCount(int count) {
        this.count = Math.max(1, count);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** JPEG quality 1..100. */
    public void setQuality(int quality) {
        this.quality = Math.max(1, Math.min(100, quality));
    }

    /** Start and length of the range to take frames from, in whole seconds (as the clip editor pages). */
    public void setRange(int startSeconds, int durationSeconds) {
        this.rangeStartMs = Math.max(0, startSeconds) * 1000;
        this.rangeDurationMs = durationSeconds * 1000;
    }

    public void setListener(MediaListener listener) {
        setMediaListener(listener);
    }

    public void start() {
        start(rangeStartMs / 1000.0);
    }

    /** Takes the frames, beginning at startSeconds; blocks until done. */
    public void start(double startSeconds) {
        if (outputDir != null) new File(outputDir).mkdirs();
        double durationSec = rangeDurationMs > 0 ? rangeDurationMs / 1000.0 : 0;
        StringBuilder cmd = new StringBuilder("ffmpeg -y");
        cmd.append(String.format(Locale.US, " -ss %.3f", Math.max(0, startSeconds)));
        if (durationSec > 0) cmd.append(String.format(Locale.US, " -t %.3f", durationSec));
        cmd.append(" -i ").append(inputPath);
        StringBuilder vf = new StringBuilder();
        if (durationSec > 0) vf.append(String.format(Locale.US, "fps=%.6f", count / durationSec));
        if (width > 0 && height > 0) {
            if (vf.length() > 0) vf.append(',');
            vf.append("scale=").append(width).append(':').append(height);
        }
        if (vf.length() > 0) cmd.append(" -vf ").append(vf);
        int q = 2 + (100 - quality) * 29 / 100; // ffmpeg's JPEG scale: 2 best .. 31 worst
        cmd.append(" -frames:v ").append(count).append(" -q:v ").append(q);
        cmd.append(' ').append(new File(outputDir, prefix + "%d.jpg").getPath());
        executeCmd(cmd.toString());
    }
}

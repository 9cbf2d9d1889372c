// Stand-in for the maker's media SDK image/clip composer (VideoComposer of its editor API), which no
// registry serves. It joins the given segments (an image shown, or a clip played, for the segment's
// value in seconds) into one video of the set size and frame rate, with an ffmpeg program on the
// host's PATH (through MediaBase), and reports to the listener. Called members only.
package com.zalsaza.mediarecord;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.config.NamedValue;

public class VideoComposer extends MediaBase {
    private float frameRate = 30f;
    private int width;
    private int height;
    private String outputPath;
    private final List<NamedValue> segments = new ArrayList<>();

    public VideoComposer(Context context) {
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public void setListener(MediaListener listener) {
        setMediaListener(listener);
    }

    /** Each segment: label = the image or clip path, value = its length in seconds. */
    public void setSegments(List<NamedValue> segments) {
        this.segments.clear();
        if (segments != null) {
            this.segments.addAll(segments);
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /** Runs the composition; blocks until it ends. */
    public boolean start() {
        StringBuilder cmd = new StringBuilder("ffmpeg -y");
        int n = 0;
        for (NamedValue s : segments) {
            if (s == null || s.label == null) continue;
            String len = String.format(Locale.US, "%.3f", s.value);
            if (MediaTypesHolder.isImage(s.label)) {
                cmd.append(" -loop 1 -t ").append(len).append(" -i ").append(s.label);
            } else {
                cmd.append(" -t ").append(len).append(" -i ").append(s.label);
            }
            n++;
        }
        // Even sizes, as the H.264 encoder needs.
        int w = width > 0 ? width / 2 * 2 : -2;
        int h = height > 0 ? height / 2 * 2 : -2;
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < n; i++) {
            filter.append('[').append(i).append(":v]scale=").append(w).append(':').append(h)
                    .append(",setsar=1,fps=").append(String.format(Locale.US, "%.2f", frameRate))
                    .append("[v").append(i).append("];");
        }
        for (int i = 0; i < n; i++) {
            filter.append("[v").append(i).append(']');
        }
        filter.append("concat=n=").append(n).append(":v=1:a=0[out]");
        cmd.append(" -filter_complex ").append(filter).append(" -map [out] -pix_fmt yuv420p -an ").append(outputPath);
        return executeCmd(cmd.toString());
    }

    /** The image test of the file name, kept here so the media SDK stand-ins need no app class. */
    static final class MediaTypesHolder {
        static boolean isImage(String path) {
            return com.common.utils.file.MediaTypes.isImage(path);
        }
    }
}

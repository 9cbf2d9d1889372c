// Stand-in for the maker's media SDK exporter (MediaExporter: re-encodes a finished video through an
// OrangeFilter session), which no registry serves; the real one draws the session's effects natively.
// This one re-encodes the source with an ffmpeg program on the host's PATH (through MediaBase) on a
// background thread: with a blur strength set (an effect loaded into its filter with strength > 0) the
// video is centred on a square of its own blurred picture, as the Instagram export does; the effects
// themselves (watermark texts, effect files) are kept in the filter but can't be drawn without the
// engine. The listener hears onProgress/onEnd or onError. Called members only.
package com.zalsaza.mediarecord;

import android.content.Context;

import app.ar.filter.FilterEngine;

public class MediaExporter extends MediaBase {
    private final String srcPath;
    private final String dstPath;
    private final Filter filter = new Filter();
    private int videoProfile;
    private float progressInterval;
    private float strength;

    public MediaExporter(Context context, String srcPath, String dstPath, Object extra) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getVideoProfile() {
        return videoProfile;
    }

    public void setVideoProfile(int videoProfile) {
        this.videoProfile = videoProfile;
    }

    public float getProgressInterval() {
        return progressInterval;
    }

    public void setProgressInterval(float seconds) {
        this.progressInterval = seconds;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setListener(MediaListener listener) {
        setMediaListener(listener);
    }

    /** The ffmpeg command line this export runs. */
    public String buildCommand() {
        StringBuilder cmd = new StringBuilder("ffmpeg -y -i ").append('"').append(srcPath).append('"');
        if (strength > 0 && filter.loadedStrength() > 0) {
            String side = "trunc(max(iw\\,ih)/2)*2";
            cmd.append(" -filter_complex [0:v]split[a][b];[a]scale=").append(side).append(':').append(side)
                    .append(",boxblur=20[bg];[b]scale=").append(side).append(':').append(side)
                    .append(":force_original_aspect_ratio=decrease[fg];[bg][fg]overlay=(W-w)/2:(H-h)/2[v]")
                    .append(" -map [v] -map 0:a?");
        }
        cmd.append(" -c:v libx264 -pix_fmt yuv420p -c:a aac ").append('"').append(dstPath).append('"');
        return cmd.toString();
    }

    /** Starts the export in the background and returns at once. */
    public void start() {
        final String cmd = buildCommand();
        Thread t = new Thread(() -> executeCmd(cmd), "MediaExporter");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        cancel();
    }

    /** The export's effect session; load adds an effect file at a strength. */
    public static class Filter extends FilterEngine {
        private float loaded;

        public void load(String effectPath, float strength) {
            int id = addEffect(0, "-1");
            java.util.Map<Integer, Object> params = new java.util.HashMap<>();
            params.put(1, effectPath);
            setParams(id, params);
            loaded = Math.max(loaded, strength);
        }

        float loadedStrength() {
            return loaded;
        }
    }
}

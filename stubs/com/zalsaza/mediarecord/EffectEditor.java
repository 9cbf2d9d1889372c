// Stand-in for the maker's media SDK effect renderer (EffectEditor of its editor API), which no
// registry serves. The effect engine itself (a native OrangeFilter renderer) can't be had: this one
// keeps the filter parameters it is given and renders the background video, cut to the set duration
// at the set frame rate, into the output with an ffmpeg program on the host's PATH (through
// MediaBase), without drawing the effect. Called members only.
package com.zalsaza.mediarecord;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EffectEditor extends MediaBase {
    private final String inputPath;
    private final String outputPath;
    private int frameRate = 30;
    private float duration = -1f;
    private final FilterEngine filterEngine = new FilterEngine();

    public EffectEditor(Context context, String inputPath, String outputPath, Object config) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** In seconds. */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    public FilterEngine getFilterEngine() {
        return filterEngine;
    }

    public void setListener(MediaListener listener) {
        setMediaListener(listener);
    }

    /** Renders; blocks until it ends. */
    public boolean start() {
        StringBuilder cmd = new StringBuilder("ffmpeg -y -i ").append('"').append(inputPath).append('"');
        if (duration > 0) {
            cmd.append(String.format(Locale.US, " -t %.3f", duration));
        }
        cmd.append(" -r ").append(frameRate).append(" -pix_fmt yuv420p ").append('"').append(outputPath).append('"');
        return executeCmd(cmd.toString());
    }

    /** The filters added to the render, by id, with their parameters. */
    public static class FilterEngine {
        private final Map<Integer, Integer> types = new HashMap<>();
        private final Map<Integer, Map<Integer, Object>> params = new HashMap<>();
        private int nextId = 1;

        /** The id of the filter of this type and group, added when absent. */
        public synchronized int findFilter(int type, String group) {
            for (Map.Entry<Integer, Integer> e : types.entrySet()) {
                if (e.getValue() == type) return e.getKey();
            }
            int id = nextId++;
            types.put(id, type);
            return id;
        }

        public synchronized void setParams(int filterId, Map<Integer, Object> values) {
            params.put(filterId, new HashMap<>(values));
        }

        public synchronized Map<Integer, Object> getParams(int filterId) {
            return params.get(filterId);
        }
    }
}

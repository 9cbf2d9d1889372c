/*
 * Holds output size, video entries, transitions between them, clip rectangles and a merged-video
 * setting, and turns them into JSON. getJson serializes the whole object. getCompositorJson builds
 * a smaller document by hand from prefixed paths, count, size, transitions fitted to one fewer
 * than the videos, and clip rectangles, and it changes the transitions field as it goes.
 */
package com.yy.bi.videoeditor.pojo.uiinfo;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.media.util.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Keep
public class VideoConfig implements Serializable {
    public int outWidth = 0;
    public int outHeight = 0;
    public int count;
    public List<VideoEffectConfig> videos = new ArrayList<>();
    public List<GLTransition> transitions = new ArrayList<>();
    public List<GLRect> cliprects = new ArrayList<>();
    public MergedVideo mergedVideo;

    /**
     * Empties the lists and zeroes size and count but leaves mergedVideo as it is; the lists must
     * be non-null.
     */
    public void clear() {
        videos.clear();
        count = 0;
        transitions.clear();
        cliprects.clear();
        outWidth = 0;
        outHeight = 0;
    }

    public String getJson() {
        String json;
        try {
            json = GsonUtils.toJsonDefault(this);
        } catch (Exception e) {
            // On a serialization error, falls back to the JSON of a blank VideoConfig: zero size
            // and count, empty lists.
            json = GsonUtils.toJsonDefault(new VideoConfig());
        }
        return json;
    }

    public String getCompositorJson(String pathPrefix) {
        List<String> videosNew = new ArrayList<>();
        for (VideoEffectConfig item : videos) {
            // Plain concatenation: prefix "dir/" and filePath "a.mp4" give "dir/a.mp4", and a null
            // prefix puts "null" in front.
            videosNew.add(pathPrefix + item.filePath);
        }
        // 防越界
        int videoSize = videos.size();
        int transitionSize = transitions.size();
        // Keeps one transition per gap between videos: 3 videos and 5 transitions keep the first
        // 2. The field is replaced by a subList view, so calling this method changes the object.
        if (transitionSize > videoSize - 1 && videoSize > 0) {
            transitions = transitions.subList(0, videoSize - 1);
        } else if (transitions.size() < videoSize - 1) {
            for (int i = transitions.size(); i < videoSize - 1; i++) {
                transitions.add(GLTransition.empty());
            }
        }

        String tran = "[";
        String item;
        boolean hasTran = false;
        for (GLTransition transition : transitions) {
            // Only a positive duration with a non-empty name counts as real; others become a
            // placeholder with empty name and zero duration, keeping one slot per gap.
            if (transition.duration > 0 && !TextUtils.isEmpty(transition.name)) {
                String name = transition.name;
                if (!TextUtils.isEmpty(name)) {
                    // Takes the text between the first '/' and the next '.', e.g. "fx/fade.glsl"
                    // gives "fade"; without a '.' after the '/', the rest of the name is taken.
                    int start = name.indexOf("/") + 1;
                    if (start < 0) {
                        start = 0;
                    }
                    // Without a '/', indexOf gives -1, so start is 0 and "fade.glsl" gives "fade".
                    int end = name.indexOf(".", start);
                    if (end < 0) {
                        end = name.length();
                    }
                    name = name.substring(start, end);
                }
                item = "{\"name\":\"" + name + "\"," + "\"duration\":" + transition.duration + "}";
                tran += item;
                hasTran = true;
            } else {
                item = "{\"name\":\"\",\"duration\":0}";
                tran += item;
            }
            tran += ",";
        }
        // Each entry is followed by a comma, so with at least one entry the text exceeds three
        // characters and the trailing comma is cut; with none, it stays "[" and becomes "[]".
        if (tran.length() > 3) {
            tran = tran.substring(0, tran.length() - 1);
        }
        tran += "]";
        String out = "";
        if (outWidth > 0 && outHeight > 0) {
            out = "\"outWidth\":" + outWidth + ",\"outHeight\":" + outHeight + ",";
        }
        // The transitions key appears only when at least one real transition exists, and count
        // comes from the field, not from videos.size().
        return "{\"videos\":" + GsonUtils.toJsonDefault(videosNew)
                + ",\"count\":" + count + "," + out + (hasTran ? "\"transitions\":" + tran + "," : "") + "\"cliprects\":" + GsonUtils.toJsonDefault(cliprects) + "}";
    }

    @Keep
    public static class GLTransition implements Serializable {
        public String name = "";
        public String path = "";

        /**
         * Private, yet getCompositorJson reads it directly, which an enclosing class may; it has
         * no getter.
         */
        private long duration = 0L;

        public static GLTransition empty() {
            return new GLTransition("", "", 0L);
        }

        public GLTransition() {

        }

        public GLTransition(String name, String path, long duration) {
            this.path = path;
            this.name = name;
            this.duration = duration;
        }

    }

    @Keep
    public static class GLRect implements Serializable {
        public double left;
        public double top;
        public double right;
        public double bottom;

        public GLRect() {
        }

        public GLRect(double left, double top, double right, double bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        @NotNull
        public String toString() {
            return "Rect{" + "left=" + left + ", right=" + right + ", top=" + top + ", bottom=" + bottom + "}";
        }
    }
}

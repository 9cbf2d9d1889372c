/*
 * Root of a timeline: an id and scale, tracks that hold clips, effects and transitions,
 * timeline-wide effects, and output video parameters. It is read from JSON through the same three
 * GsonUtils factories as its child beans.
 */
package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import app.media.util.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@Keep
public class TimelineConfig implements Serializable {

    public long id;
    public String ext;
    public float scale;

    public ArrayList<TrackBean> trackList;
    public ArrayList<EffectBean> effectList;

    /**
     * Set on construction, so code working on a new instance finds defaults here instead of null.
     */
    public VideoParams videoParams = new VideoParams();


    /**
     * Defaults are a 0 by 0 size, frameRate 30 and rotation 1.
     */
    public static class VideoParams implements Serializable {
        public int width = 0;
        public int height = 0;
        public double frameRate = 30;
        public int rotation = 1;
    }

    public static final class Constants {
    }

    public static TimelineConfig fromString(@NotNull String src) throws Exception {
        return GsonUtils.fromJsonClass(src, TimelineConfig.class);
    }

    public static TimelineConfig fromReader(@NotNull Reader src) throws Exception {
        return (TimelineConfig) GsonUtils.fromJsonReader(src, TimelineConfig.class);
    }

    public static TimelineConfig fromFile(@NotNull File file) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            return (TimelineConfig) GsonUtils.fromJsonReader(reader, TimelineConfig.class);
        }
    }

}

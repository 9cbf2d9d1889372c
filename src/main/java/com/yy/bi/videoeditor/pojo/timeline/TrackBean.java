/*
 * Holds one timeline layer: a kind code, a layerIndex, its clips, and the effects and transitions
 * on it. Instances are built from JSON through three GsonUtils factories and sit in
 * TimelineConfig.trackList.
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
public class TrackBean implements Serializable {

    public static final int TrackType_Video_MUTE = 1;      // 静音视频轨道
    public static final int TrackType_Audio = 2;           // 音频轨道
    public static final int TrackType_Video_NOT_MUTE = 3;  //非静音轨道

    public long id;
    public String ext;
    /**
     * Evaluated while id is 0, so a new TrackBean is named "0" until name is set.
     */
    public String name = String.valueOf(id);
    public int type;
    public int layerIndex;

    public ArrayList<ClipBean> clipList;
    public ArrayList<EffectBean> effectList;
    public ArrayList<TransEffectBean> transEffectList;

    public static TrackBean fromString(@NotNull String src) throws Exception {
        return GsonUtils.fromJsonClass(src, TrackBean.class);
    }

    public static TrackBean fromReader(@NotNull Reader src) throws Exception {
        return (TrackBean) GsonUtils.fromJsonReader(src, TrackBean.class);
    }

    public static TrackBean fromFile(@NotNull File file) throws Exception {
        // Closes the reader even on failure; the file is decoded with the default charset.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            return (TrackBean) GsonUtils.fromJsonReader(reader, TrackBean.class);
        }
    }

}

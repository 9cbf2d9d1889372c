/*
 * Holds one timeline clip: a media path, its timeline position, trim window, speed, volume and
 * scale mode, plus the effects on it. Three static factories build it from a JSON string, a Reader
 * or a file through GsonUtils, and any exception reaches the caller.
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
public class ClipBean implements Serializable {

    public static final int ClipType_Video = 1;
    public static final int ClipType_Image = 2;
    public static final int ClipType_Audio = 3;
    public static final int ClipType_Blank = 4;

    public long id;
    public String ext;
    public String path;
    /**
     * Field initializers run while id is still 0, so a new ClipBean() starts with name "0", not an
     * id assigned later.
     */
    public String name = String.valueOf(id);
    public int type;
    public long startTimeMs;
    public long duration;
    public long trimStartTimeMs;
    public long trimEndTimeMs;
    public float speed;
    public int volume;
    public int scaleType;
    public ArrayList<EffectBean> effectList;

    public static ClipBean fromString(@NotNull String src) throws Exception {
        return GsonUtils.fromJsonClass(src, ClipBean.class);
    }

    public static ClipBean fromReader(@NotNull Reader src) throws Exception {
        return (ClipBean) GsonUtils.fromJsonReader(src, ClipBean.class);
    }

    public static ClipBean fromFile(@NotNull File file) throws Exception {
        // try-with-resources closes the reader, and with it the file stream, even when parsing
        // throws; bytes decode with the platform default charset.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            return (ClipBean) GsonUtils.fromJsonReader(reader, ClipBean.class);
        }
    }

}

/*
 * Describes a track transition with an asset path, index, type code and duration. It is
 * serializable, sits in TrackBean.transEffectList, and is parsed by three static GsonUtils
 * factories.
 */
package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import app.media.util.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@Keep
public class TransEffectBean implements Serializable {

    public long id;
    public String ext;
    public String path;
    /**
     * Initialized while id is still 0, so a new bean starts with name "0".
     */
    public String name = String.valueOf(id);

    public int index;
    public int type;
    //—持续时间
    public long duration;

    public static TransEffectBean fromString(@NotNull String src) throws Exception {
        return GsonUtils.fromJsonClass(src, TransEffectBean.class);
    }


    public static TransEffectBean fromReader(@NotNull Reader src) throws Exception {
        return (TransEffectBean) GsonUtils.fromJsonReader(src, TransEffectBean.class);
    }


    public static TransEffectBean fromFile(@NotNull File file) throws Exception {
        // The reader is closed on exit, also when parsing throws.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            return (TransEffectBean) GsonUtils.fromJsonReader(reader, TransEffectBean.class);
        }
    }

}

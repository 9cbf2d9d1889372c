/*
 * Describes one timeline effect: an asset path, start time and duration, source videos,
 * merged-video rectangles, face mesh settings and free-form parameters. Like the other timeline
 * beans, it is serializable and built from JSON by three static GsonUtils factories.
 */
package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import com.yy.bi.videoeditor.pojo.uiinfo.FaceMeshConfig;

import app.media.util.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public class EffectBean implements Serializable {

    public long id;
    public String ext;
    public String path;
    /**
     * The initializer runs while id is still 0, so a newly constructed bean holds "0" here.
     */
    public String name = String.valueOf(id);
    public long startTimeMs;
    public long duration;
    public ArrayList<EffectVideoBean> videoList;
    public ArrayList<MergedVideoRect> mergedList;
    public FaceMeshConfig faceMeshConfig;
    public HashMap<String, Object> ofParams;
    public boolean hasUserInput = false;
    public boolean editable;
    /**
     * Nullable, unlike how the other lists are declared: check it before iterating.
     */
    @Nullable
    public List<String> faceDetectFiles;
    public List<Object> skyEffectInputConf;


    public static EffectBean fromString(@NotNull String src) throws Exception {
        return GsonUtils.fromJsonClass(src, EffectBean.class);
    }


    public static EffectBean fromReader(@NotNull Reader src) throws Exception {
        return (EffectBean) GsonUtils.fromJsonReader(src, EffectBean.class);
    }


    public static EffectBean fromFile(@NotNull File file) throws Exception {
        // The reader is closed on exit, also on a parse error; decoding uses the default charset.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            return (EffectBean) GsonUtils.fromJsonReader(reader, EffectBean.class);
        }
    }

}

/*
 * Holds a template's UI and render settings as read from JSON: video and music setup, face mesh
 * and editable-template settings, face detection files, geometry such as width, aspect and center
 * point, filter parameters, memory figures and feature flags. It has no behavior beyond three
 * GsonUtils factories that build it from a string, Reader or file.
 */
package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import app.media.util.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Keep
public class UIInfoConf implements Serializable {

    public VideoConfig videoConfig;//视频属性
    public MusicConfig musicConfig;//音乐属性

    public FaceMeshConfig facemeshConfig;

    public EditableTemplate editableTemplate;

    public boolean editable;
    /**
     * Independent of the faceDetectFiles list below; neither field is filled from the other.
     */
    public String faceDetectFile;

    public List<String> faceDetectFiles;
    public int rotate;
    public double width;
    public double centerPointY;
    public int frames;
    public double aspect;
    public boolean textEditable;
    public List<MultiMappingModel> multiMapping;
    public String randomFilterParam;
    public List<String> randomFilterParams;
    public double graphicsMemory;
    public String textFilterParams;
    public double centerPointX;
    public int duration;
    public String thumbImage;
    public int internalMemory;
    // 音效开关
    public boolean hasSoundEffect;
    public int limitCount;
    public boolean needFrequency = false;
    public boolean useEffectMapping = false;
    public List<String> actorList;

    public List<Object> skyEffectInputConf;

    public boolean needModeling = false;

    public static UIInfoConf fromString(@NotNull String src) throws Exception {
        return GsonUtils.fromJsonClass(src, UIInfoConf.class);
    }

    public static UIInfoConf fromReader(@NotNull Reader src) throws Exception {
        return (UIInfoConf) GsonUtils.fromJsonReader(src, UIInfoConf.class);
    }

    public static UIInfoConf fromFile(@NotNull File file) throws Exception {
        // The reader is closed even if parsing throws, and exceptions reach the caller.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            return (UIInfoConf) GsonUtils.fromJsonReader(reader, UIInfoConf.class);
        }
    }

}

package com.yy.bi.videoeditor.pojo;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One slot of a multi-image or multi-video input (an entry of {@link InputBean#multiPath}).
 * Sizes and maxLength of 0 mean "not set": callers then take the parent InputBean's value.
 */
@Keep
public class InputMultiBean implements Serializable {
    /** Target file, relative to the template's resource directory. */
    public String path;
    public int width;
    public int height;
    /** Length in milliseconds for a video slot. */
    public int maxLength;
    public int aspectRatioType;
    /** Crop mask, relative to the resource directory. */
    public String mask;
    /** Scale the picked image to width x height, using autoScaleType as fill mode. */
    public boolean autoScaleFit;
    public String autoScaleType;
    public boolean needFace;
    public boolean needSegmentMask;
    public String comic;
    public String cartoon;
    /** JSON of a preset selection ({"path": ..., "resourceType": ...}). */
    public String selectDataJson;
    public List<AITask> aiTasks;
    /** Set at run time from the server's face-detection flags. */
    public boolean needFaceDetection;
    public boolean showAd;
    public boolean numLock;

    public InputMultiBean() {
    }

    public InputMultiBean(String path, int width, int height, boolean autoScaleFit, String mask,
                          boolean needFace, String autoScaleType, int maxLength, int aspectRatioType,
                          String selectDataJson) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.autoScaleFit = autoScaleFit;
        this.mask = mask;
        this.needFace = needFace;
        this.autoScaleType = autoScaleType;
        this.maxLength = maxLength;
        this.aspectRatioType = aspectRatioType;
        this.selectDataJson = selectDataJson;
    }

    /**
     * A slot made from a single image or video input that belongs to a group; it takes over that
     * input's target and processing settings.
     */
    public InputMultiBean(InputBean bean) {
        this.path = bean.path;
        this.width = bean.width;
        this.height = bean.height;
        this.maxLength = bean.maxLength;
        this.aspectRatioType = bean.aspectRatioType;
        this.mask = bean.mask;
        this.needFace = bean.needFace;
        this.needSegmentMask = bean.needSegmentMask;
        this.comic = bean.comic;
        this.cartoon = bean.cartoon;
        this.selectDataJson = bean.selectDataJson;
        this.aiTasks = bean.aiTasks;
        this.needFaceDetection = bean.needFaceDetection;
        this.showAd = bean.showAd;
        this.numLock = bean.numLock;
    }

    public boolean isNeedFaceDetection() {
        return needFaceDetection;
    }

    /** True when the template asks for faces or the server flagged this slot's AI task. */
    public boolean needFaceDetect() {
        return needFace || needFaceDetection;
    }

    /**
     * One server AI step of a slot or input; a chain of them runs in list order.
     */
    @Keep
    public static class AITask implements Serializable {
        public InputBean.ServerInputCfg serverInputCfg;
        public InputBean.ServerOutputCfg serverOutputCfg;

        /** A copy with copied configs, so a run can change them without touching this task. */
        public AITask copy() {
            AITask task = new AITask();
            task.serverInputCfg = serverInputCfg == null ? null : serverInputCfg.copy();
            task.serverOutputCfg = serverOutputCfg == null ? null : serverOutputCfg.copy();
            return task;
        }
    }

    static <T> List<T> copyList(List<T> list) {
        return list == null ? null : new ArrayList<>(list);
    }
}

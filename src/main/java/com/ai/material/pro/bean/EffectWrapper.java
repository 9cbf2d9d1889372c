/*
 * Each field has a getter and setter with no checks or conversion. Objects and arrays are stored
 * and returned as given, so a caller that changes a returned array or TransformInfo changes this
 * wrapper too. TransformInfo holds one transform, with its type telling outer from inner.
 */
package com.ai.material.pro.bean;

import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf;

/**
 * A parsed pro effect package: its directory and uiinfo.conf, placement (centre, width, aspect,
 * inner/outer transforms in background pixels), and the timeline track it was added as.
 */
public class EffectWrapper {
    private String effectDir;
    private UIInfoConf uiInfoConf;
    /**
     * Kept as a string; nothing here parses or compares it.
     */
    private String ofVersion;
    private boolean editable;
    /**
     * editable and positionFixed are false until set.
     */
    private boolean positionFixed;
    /**
     * Background size as ints, zero until set.
     */
    private int bgVideoWidth;
    private int bgVideoHeight;
    /**
     * An int, zero until set.
     */
    private int bgVideoDuration;
    /**
     * Centre, width and aspect all start at 0.5 until a setter changes them.
     */
    private float effectCenterX = 0.5f;
    private float effectCenterY = 0.5f;
    private float effectWidth = 0.5f;
    private float effectAspect = 0.5f;
    /**
     * Null until set, unlike the float placement values.
     */
    private TransformInfo innerTransformInfo;
    private TransformInfo outerTransformInfo;
    /** track, clip and effect node names of the effect on the timeline */
    private String[] skyInputNames;
    /**
     * Track id and input path of the timeline entry, both null until set.
     */
    private String skyEffectTrackId;
    private String skyInputPath;

    public String getEffectDir() { return effectDir; }
    public void setEffectDir(String effectDir) { this.effectDir = effectDir; }
    public UIInfoConf getUiInfoConf() { return uiInfoConf; }
    public void setUiInfoConf(UIInfoConf uiInfoConf) { this.uiInfoConf = uiInfoConf; }
    public String getOfVersion() { return ofVersion; }
    public void setOfVersion(String ofVersion) { this.ofVersion = ofVersion; }
    public boolean isEditable() { return editable; }
    /**
     * Reads the same field as isEditable; both accessor names exist.
     */
    public boolean getEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public boolean isPositionFixed() { return positionFixed; }
    public void setPositionFixed(boolean positionFixed) { this.positionFixed = positionFixed; }
    public int getBgVideoWidth() { return bgVideoWidth; }
    public void setBgVideoWidth(int bgVideoWidth) { this.bgVideoWidth = bgVideoWidth; }
    public int getBgVideoHeight() { return bgVideoHeight; }
    public void setBgVideoHeight(int bgVideoHeight) { this.bgVideoHeight = bgVideoHeight; }
    public int getBgVideoDuration() { return bgVideoDuration; }
    public void setBgVideoDuration(int bgVideoDuration) { this.bgVideoDuration = bgVideoDuration; }
    public float getEffectCenterX() { return effectCenterX; }
    public void setEffectCenterX(float effectCenterX) { this.effectCenterX = effectCenterX; }
    public float getEffectCenterY() { return effectCenterY; }
    public void setEffectCenterY(float effectCenterY) { this.effectCenterY = effectCenterY; }
    public float getEffectWidth() { return effectWidth; }
    public void setEffectWidth(float effectWidth) { this.effectWidth = effectWidth; }
    public float getEffectAspect() { return effectAspect; }
    public void setEffectAspect(float effectAspect) { this.effectAspect = effectAspect; }
    public TransformInfo getInnerTransformInfo() { return innerTransformInfo; }
    public void setInnerTransformInfo(TransformInfo innerTransformInfo) { this.innerTransformInfo = innerTransformInfo; }
    public TransformInfo getOuterTransformInfo() { return outerTransformInfo; }
    public void setOuterTransformInfo(TransformInfo outerTransformInfo) { this.outerTransformInfo = outerTransformInfo; }
    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getSkyInputNames() { return skyInputNames; }
    /**
     * Stores the caller's array, so later changes to it show through the getter.
     */
    public void setSkyInputNames(String[] skyInputNames) { this.skyInputNames = skyInputNames; }
    public String getSkyEffectTrackId() { return skyEffectTrackId; }
    public void setSkyEffectTrackId(String skyEffectTrackId) { this.skyEffectTrackId = skyEffectTrackId; }
    public String getSkyInputPath() { return skyInputPath; }
    public void setSkyInputPath(String skyInputPath) { this.skyInputPath = skyInputPath; }

    /** A transform in background pixels; type is OUTER or INNER. */
    public static class TransformInfo {
        /**
         * OUTER is 0, the int default, so a TransformInfo whose type was never set reads as OUTER.
         */
        public static final int OUTER = 0;
        public static final int INNER = 1;
        private int type;
        private float x;
        private float y;
        /**
         * scale starts at 0, not 1, so a transform made without setScale has zero scale.
         */
        private float scale;
        private float rotate;

        /**
         * Returns the stored int as it is; values other than OUTER and INNER are not rejected.
         */
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public float getX() { return x; }
        public void setX(float x) { this.x = x; }
        public float getY() { return y; }
        public void setY(float y) { this.y = y; }
        public float getScale() { return scale; }
        public void setScale(float scale) { this.scale = scale; }
        public float getRotate() { return rotate; }
        public void setRotate(float rotate) { this.rotate = rotate; }
    }
}

package com.bi.minivideo.main.expression;

import java.io.Serializable;

/** One face sticker / magic effect of the record screen, as listed by the expression service. */
public class ExpressionInfo implements Serializable {
    public String mImgId;
    public String mTitle;
    public String mThumbnailUrl;
    public String mUrl;
    public String md5;
    public String mTip;
    public String operationType;
    public String mType;
    public String mResourceType;
    public String mTopicName;
    public Object expandJsonObj;
    public String mExpandJson;
    /** Where the unpacked sticker lives on disk: root/mImgId/md5. */
    public String filePath;
    /** 0 not downloaded, 1 downloading, 3 downloaded and unpacked. */
    public int downloadState;

    @Override
    public String toString() {
        return "ExpressionInfo{id=" + mImgId + ", title=" + mTitle + ", type=" + mType + ", md5=" + md5 + ", path=" + filePath + "}";
    }
}

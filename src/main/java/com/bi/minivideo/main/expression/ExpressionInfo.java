package com.bi.minivideo.main.expression;

import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;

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
    /** 1 not downloaded, 2 downloading, 3 downloaded and unpacked, 4 being unpacked and put on. */
    public int downloadState = 1;
    /** Percent of the package downloaded, while downloadState is 2. */
    public int downloadProgress;

    /** A music magic when the list names that kind (as a game's item does), else a face sticker effect. */
    public GroupExpandJson.ExpressionType getEffectType() {
        return GroupExpandJson.ExpressionType.MUSIC_MAGIC.name().equals(mType)
                ? GroupExpandJson.ExpressionType.MUSIC_MAGIC : GroupExpandJson.ExpressionType.EFFECT;
    }

    @Override
    public String toString() {
        return "ExpressionInfo{id=" + mImgId + ", title=" + mTitle + ", type=" + mType + ", md5=" + md5 + ", path=" + filePath + "}";
    }
}

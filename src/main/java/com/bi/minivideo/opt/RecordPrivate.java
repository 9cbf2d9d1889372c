/*
 * Holds the recording state of one draft as a stored ObjectBox entity whose value fields match, in
 * name, type and order, the RecordPrivate properties 2 to 77 in MyObjectBox.getModel(), plus a
 * to-one link to LocalVideo kept in the virtual parentId property. The no-arg constructor stamps
 * timestamp and modify with the current time; ObjectBox also uses it when reading, then sets the
 * stored values. The copy constructor makes a record from another one, and its parent link starts
 * empty and has to be set on its own.
 */
package com.bi.minivideo.opt;

import app.objectbox.store.IdentifiedEntity;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

/**
 * The recording part of a video draft: camera, beauty, filter, music and break-point state
 * of the capture session. One per LocalVideo (parent).
 */
@Entity
public class RecordPrivate extends IdentifiedEntity {
    /**
     * Both hold milliseconds from System.currentTimeMillis() in a new object; the copy constructor
     * copies them from its source instead, so a copy keeps the source's times.
     */
    public long timestamp;
    public long modify;
    /**
     * Every String field starts as "" so a new object holds no null strings; the model gives these
     * properties no NOT_NULL flag, so the store does not enforce this itself.
     */
    public String owner = "";
    public String src = "";
    public String videoName = "";
    public int videoType;
    public int resourceType;
    public String extendInfo = "";
    public int width;
    public int height;
    public String mTempBackMusicPath = "";
    public String mBackMusicPath = "";
    public String mMagicAudioPath = "";
    public int mMagicAudioStartTime;
    public String mTopicNames = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String street = "";
    public String location = "";
    public float mBeautyIntensity;
    public float mThinFace;
    public float mBigEye;
    public int mCameraFacing;
    public String mExpressionPath = "";
    public String mFilterId = "";
    public String mFilterPath = "";
    public String mFilterName = "";
    public String mMusicPath = "";
    public String mMusicBtnIconUrl = "";
    public String mBeatConfigPath = "";
    public String mMusicName = "";
    public int mMusicStartTime;
    public int mMusicSource;
    public long mMusicId;
    public int mLocalMusic;
    public long mCaptureDuration;
    public int mBreakPoints;
    public long mLastTime;
    public long mAudioLastTime;
    public int mCaptureMaxTimeMode;
    public int mCaptureMaxTime;
    public String mBreakPointTimes = "";
    public String mGameDataList = "";
    public int mSpeedMode;
    public int isFacing;
    public String mSaveVideoPath = "";
    public String mSaveVideoFileName = "";
    public String mExpressionId = "";
    public String mMusicExpressionId = "";
    public String mExpressionType = "";
    public String mResourceType = "";
    public String mShadowPicturePaths = "";
    public String mMagicAudioListJson = "";
    public boolean mHasGameExpression;
    public float mVoiceVolume;
    public float mMusicVolume;
    public float mAudioVolume;
    public int selectedTabInEP;
    public boolean mEnableAudioRecord;
    public String mCoverPath = "";
    public long mCoverTimeStamp;
    public int mCoverFrameIndex;
    public int waitSignal;
    public String gameDetailMap = "";
    public String ofDetailMap = "";
    public String expressionExtendinfo = "";
    public String gameDetail = "";
    public String materialType = "";
    public String materialId = "";
    public String inspirations = "";
    public String inspirationsMap = "";
    public String mAudioBreakPointTimes = "";
    public String mEnterRecordFrom = "";
    public String musicHashTag = "";
    /**
     * The last stored value field, property id 77; parentId, id 78, has no field of its own.
     */
    public long materialHashTag;

    /**
     * The ToOne is built from this object and the generated RecordPrivate_.parent property, so it
     * reads and writes the parentId value. A fresh ToOne has no target, which is stored as parent
     * id 0 and left out of the parent index.
     */
    public ToOne<LocalVideo> parent = new ToOne<>(this, RecordPrivate_.parent);

    /** Set by ObjectBox on put/get; the relations need it. */
    public transient BoxStore __boxStore;

    /**
     * Both timestamps get one shared reading of the clock, so a new object starts with timestamp
     * equal to modify. When ObjectBox reads an object through this constructor, the stored values
     * then replace them.
     */
    public RecordPrivate() {
        timestamp = modify = System.currentTimeMillis();
    }

    /** A copy of every value field of target (not its id nor its parent), for a copied draft. */
    public RecordPrivate(RecordPrivate target) {
        // This constructor does not call this(), so the times come only from target; the parent
        // field initializer still runs, giving the copy its own empty ToOne, and __boxStore stays
        // null. A null target fails here with NullPointerException.
        timestamp = target.timestamp;
        modify = target.modify;
        // Strings are copied by reference, which is enough because String is immutable; both
        // objects then share the same instances.
        owner = target.owner;
        src = target.src;
        videoName = target.videoName;
        videoType = target.videoType;
        resourceType = target.resourceType;
        extendInfo = target.extendInfo;
        width = target.width;
        height = target.height;
        mTempBackMusicPath = target.mTempBackMusicPath;
        mBackMusicPath = target.mBackMusicPath;
        mMagicAudioPath = target.mMagicAudioPath;
        mMagicAudioStartTime = target.mMagicAudioStartTime;
        mTopicNames = target.mTopicNames;
        province = target.province;
        city = target.city;
        district = target.district;
        street = target.street;
        location = target.location;
        mBeautyIntensity = target.mBeautyIntensity;
        mThinFace = target.mThinFace;
        mBigEye = target.mBigEye;
        mCameraFacing = target.mCameraFacing;
        mExpressionPath = target.mExpressionPath;
        mFilterId = target.mFilterId;
        mFilterPath = target.mFilterPath;
        mFilterName = target.mFilterName;
        mMusicPath = target.mMusicPath;
        mMusicBtnIconUrl = target.mMusicBtnIconUrl;
        mBeatConfigPath = target.mBeatConfigPath;
        mMusicName = target.mMusicName;
        mMusicStartTime = target.mMusicStartTime;
        mMusicSource = target.mMusicSource;
        mMusicId = target.mMusicId;
        mLocalMusic = target.mLocalMusic;
        mCaptureDuration = target.mCaptureDuration;
        mBreakPoints = target.mBreakPoints;
        mLastTime = target.mLastTime;
        mAudioLastTime = target.mAudioLastTime;
        mCaptureMaxTimeMode = target.mCaptureMaxTimeMode;
        mCaptureMaxTime = target.mCaptureMaxTime;
        mBreakPointTimes = target.mBreakPointTimes;
        mGameDataList = target.mGameDataList;
        mSpeedMode = target.mSpeedMode;
        isFacing = target.isFacing;
        mSaveVideoPath = target.mSaveVideoPath;
        mSaveVideoFileName = target.mSaveVideoFileName;
        mExpressionId = target.mExpressionId;
        mMusicExpressionId = target.mMusicExpressionId;
        mExpressionType = target.mExpressionType;
        mResourceType = target.mResourceType;
        mShadowPicturePaths = target.mShadowPicturePaths;
        mMagicAudioListJson = target.mMagicAudioListJson;
        mHasGameExpression = target.mHasGameExpression;
        mVoiceVolume = target.mVoiceVolume;
        mMusicVolume = target.mMusicVolume;
        mAudioVolume = target.mAudioVolume;
        selectedTabInEP = target.selectedTabInEP;
        mEnableAudioRecord = target.mEnableAudioRecord;
        mCoverPath = target.mCoverPath;
        mCoverTimeStamp = target.mCoverTimeStamp;
        mCoverFrameIndex = target.mCoverFrameIndex;
        waitSignal = target.waitSignal;
        gameDetailMap = target.gameDetailMap;
        ofDetailMap = target.ofDetailMap;
        expressionExtendinfo = target.expressionExtendinfo;
        gameDetail = target.gameDetail;
        materialType = target.materialType;
        materialId = target.materialId;
        inspirations = target.inspirations;
        inspirationsMap = target.inspirationsMap;
        mAudioBreakPointTimes = target.mAudioBreakPointTimes;
        mEnterRecordFrom = target.mEnterRecordFrom;
        musicHashTag = target.musicHashTag;
        materialHashTag = target.materialHashTag;
    }
}

/*
 * Describes the RecordPrivate entity to the ObjectBox store. It holds one static Property per
 * persisted field, an id accessor, a to-one relation to LocalVideo, and the name, numeric entity
 * id and cursor factory the store needs. Every Property and the RelationInfo take the single
 * __INSTANCE as their owning EntityInfo. Each EntityInfo getter returns one of the static
 * constants, so queries can name fields such as RecordPrivate_.owner while the store reads the
 * same metadata through the interface. Static fields initialize from top to bottom, so a constant
 * can only be used safely by initializers written after it.
 */
package com.bi.minivideo.opt;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Holds no per-instance state: each overridden getter returns a static constant, so every instance
 * reports the same metadata objects.
 */
public final class RecordPrivate_ implements EntityInfo<RecordPrivate> {

    /**
     * Has to be created before anything else, since each Property and the parent RelationInfo pass
     * it as their owner; a static field read before its own initializer has run is still null.
     */
    public static final RecordPrivate_ __INSTANCE = new RecordPrivate_();

    // Leave initializers in same order as below to avoid illegal forward references
    public static final Property<RecordPrivate> id = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "id",
            true, "id");
    /**
     * The arguments are the owner, the ordinal, the property id, the value type and the name. The
     * ordinal is the 0-based slot in __ALL_PROPERTIES and the id is one more: timestamp has
     * ordinal 1 and id 2, and parentId has ordinal 77 and id 78. The id property above also passes
     * true and an explicit database name.
     */
    public static final Property<RecordPrivate> timestamp = new Property<>(__INSTANCE, 1, 2, Long.TYPE, "timestamp");
    public static final Property<RecordPrivate> modify = new Property<>(__INSTANCE, 2, 3, Long.TYPE, "modify");
    /**
     * String.class properties hold references that may be null. Long.TYPE, Integer.TYPE,
     * Float.TYPE and Boolean.TYPE are the primitive long, int, float and boolean classes, not the
     * boxed wrappers.
     */
    public static final Property<RecordPrivate> owner = new Property<>(__INSTANCE, 3, 4, String.class, "owner");
    public static final Property<RecordPrivate> src = new Property<>(__INSTANCE, 4, 5, String.class, "src");
    public static final Property<RecordPrivate> videoName = new Property<>(__INSTANCE, 5, 6, String.class, "videoName");
    public static final Property<RecordPrivate> videoType = new Property<>(__INSTANCE, 6, 7, Integer.TYPE, "videoType");
    public static final Property<RecordPrivate> resourceType = new Property<>(__INSTANCE, 7, 8, Integer.TYPE, "resourceType");
    public static final Property<RecordPrivate> extendInfo = new Property<>(__INSTANCE, 8, 9, String.class, "extendInfo");
    public static final Property<RecordPrivate> width = new Property<>(__INSTANCE, 9, 10, Integer.TYPE, "width");
    public static final Property<RecordPrivate> height = new Property<>(__INSTANCE, 10, 11, Integer.TYPE, "height");
    public static final Property<RecordPrivate> mTempBackMusicPath = new Property<>(__INSTANCE, 11, 12, String.class, "mTempBackMusicPath");
    public static final Property<RecordPrivate> mBackMusicPath = new Property<>(__INSTANCE, 12, 13, String.class, "mBackMusicPath");
    public static final Property<RecordPrivate> mMagicAudioPath = new Property<>(__INSTANCE, 13, 14, String.class, "mMagicAudioPath");
    public static final Property<RecordPrivate> mMagicAudioStartTime = new Property<>(__INSTANCE, 14, 15, Integer.TYPE, "mMagicAudioStartTime");
    public static final Property<RecordPrivate> mTopicNames = new Property<>(__INSTANCE, 15, 16, String.class, "mTopicNames");
    public static final Property<RecordPrivate> province = new Property<>(__INSTANCE, 16, 17, String.class, "province");
    public static final Property<RecordPrivate> city = new Property<>(__INSTANCE, 17, 18, String.class, "city");
    public static final Property<RecordPrivate> district = new Property<>(__INSTANCE, 18, 19, String.class, "district");
    public static final Property<RecordPrivate> street = new Property<>(__INSTANCE, 19, 20, String.class, "street");
    public static final Property<RecordPrivate> location = new Property<>(__INSTANCE, 20, 21, String.class, "location");
    /**
     * These three face settings are primitive floats, so they compare as numbers in queries, not
     * as text.
     */
    public static final Property<RecordPrivate> mBeautyIntensity = new Property<>(__INSTANCE, 21, 22, Float.TYPE, "mBeautyIntensity");
    public static final Property<RecordPrivate> mThinFace = new Property<>(__INSTANCE, 22, 23, Float.TYPE, "mThinFace");
    public static final Property<RecordPrivate> mBigEye = new Property<>(__INSTANCE, 23, 24, Float.TYPE, "mBigEye");
    public static final Property<RecordPrivate> mCameraFacing = new Property<>(__INSTANCE, 24, 25, Integer.TYPE, "mCameraFacing");
    public static final Property<RecordPrivate> mExpressionPath = new Property<>(__INSTANCE, 25, 26, String.class, "mExpressionPath");
    public static final Property<RecordPrivate> mFilterId = new Property<>(__INSTANCE, 26, 27, String.class, "mFilterId");
    public static final Property<RecordPrivate> mFilterPath = new Property<>(__INSTANCE, 27, 28, String.class, "mFilterPath");
    public static final Property<RecordPrivate> mFilterName = new Property<>(__INSTANCE, 28, 29, String.class, "mFilterName");
    public static final Property<RecordPrivate> mMusicPath = new Property<>(__INSTANCE, 29, 30, String.class, "mMusicPath");
    public static final Property<RecordPrivate> mMusicBtnIconUrl = new Property<>(__INSTANCE, 30, 31, String.class, "mMusicBtnIconUrl");
    public static final Property<RecordPrivate> mBeatConfigPath = new Property<>(__INSTANCE, 31, 32, String.class, "mBeatConfigPath");
    public static final Property<RecordPrivate> mMusicName = new Property<>(__INSTANCE, 32, 33, String.class, "mMusicName");
    public static final Property<RecordPrivate> mMusicStartTime = new Property<>(__INSTANCE, 33, 34, Integer.TYPE, "mMusicStartTime");
    public static final Property<RecordPrivate> mMusicSource = new Property<>(__INSTANCE, 34, 35, Integer.TYPE, "mMusicSource");
    /**
     * A primitive long, unlike mMusicName and mMusicPath just above, which are Strings.
     */
    public static final Property<RecordPrivate> mMusicId = new Property<>(__INSTANCE, 35, 36, Long.TYPE, "mMusicId");
    public static final Property<RecordPrivate> mLocalMusic = new Property<>(__INSTANCE, 36, 37, Integer.TYPE, "mLocalMusic");
    public static final Property<RecordPrivate> mCaptureDuration = new Property<>(__INSTANCE, 37, 38, Long.TYPE, "mCaptureDuration");
    public static final Property<RecordPrivate> mBreakPoints = new Property<>(__INSTANCE, 38, 39, Integer.TYPE, "mBreakPoints");
    public static final Property<RecordPrivate> mLastTime = new Property<>(__INSTANCE, 39, 40, Long.TYPE, "mLastTime");
    public static final Property<RecordPrivate> mAudioLastTime = new Property<>(__INSTANCE, 40, 41, Long.TYPE, "mAudioLastTime");
    public static final Property<RecordPrivate> mCaptureMaxTimeMode = new Property<>(__INSTANCE, 41, 42, Integer.TYPE, "mCaptureMaxTimeMode");
    public static final Property<RecordPrivate> mCaptureMaxTime = new Property<>(__INSTANCE, 42, 43, Integer.TYPE, "mCaptureMaxTime");
    public static final Property<RecordPrivate> mBreakPointTimes = new Property<>(__INSTANCE, 43, 44, String.class, "mBreakPointTimes");
    public static final Property<RecordPrivate> mGameDataList = new Property<>(__INSTANCE, 44, 45, String.class, "mGameDataList");
    public static final Property<RecordPrivate> mSpeedMode = new Property<>(__INSTANCE, 45, 46, Integer.TYPE, "mSpeedMode");
    public static final Property<RecordPrivate> isFacing = new Property<>(__INSTANCE, 46, 47, Integer.TYPE, "isFacing");
    public static final Property<RecordPrivate> mSaveVideoPath = new Property<>(__INSTANCE, 47, 48, String.class, "mSaveVideoPath");
    public static final Property<RecordPrivate> mSaveVideoFileName = new Property<>(__INSTANCE, 48, 49, String.class, "mSaveVideoFileName");
    public static final Property<RecordPrivate> mExpressionId = new Property<>(__INSTANCE, 49, 50, String.class, "mExpressionId");
    public static final Property<RecordPrivate> mMusicExpressionId = new Property<>(__INSTANCE, 50, 51, String.class, "mMusicExpressionId");
    public static final Property<RecordPrivate> mExpressionType = new Property<>(__INSTANCE, 51, 52, String.class, "mExpressionType");
    public static final Property<RecordPrivate> mResourceType = new Property<>(__INSTANCE, 52, 53, String.class, "mResourceType");
    public static final Property<RecordPrivate> mShadowPicturePaths = new Property<>(__INSTANCE, 53, 54, String.class, "mShadowPicturePaths");
    public static final Property<RecordPrivate> mMagicAudioListJson = new Property<>(__INSTANCE, 54, 55, String.class, "mMagicAudioListJson");
    /**
     * One of only two Boolean.TYPE properties here; the other is mEnableAudioRecord.
     */
    public static final Property<RecordPrivate> mHasGameExpression = new Property<>(__INSTANCE, 55, 56, Boolean.TYPE, "mHasGameExpression");
    public static final Property<RecordPrivate> mVoiceVolume = new Property<>(__INSTANCE, 56, 57, Float.TYPE, "mVoiceVolume");
    public static final Property<RecordPrivate> mMusicVolume = new Property<>(__INSTANCE, 57, 58, Float.TYPE, "mMusicVolume");
    public static final Property<RecordPrivate> mAudioVolume = new Property<>(__INSTANCE, 58, 59, Float.TYPE, "mAudioVolume");
    public static final Property<RecordPrivate> selectedTabInEP = new Property<>(__INSTANCE, 59, 60, Integer.TYPE, "selectedTabInEP");
    public static final Property<RecordPrivate> mEnableAudioRecord = new Property<>(__INSTANCE, 60, 61, Boolean.TYPE, "mEnableAudioRecord");
    public static final Property<RecordPrivate> mCoverPath = new Property<>(__INSTANCE, 61, 62, String.class, "mCoverPath");
    public static final Property<RecordPrivate> mCoverTimeStamp = new Property<>(__INSTANCE, 62, 63, Long.TYPE, "mCoverTimeStamp");
    public static final Property<RecordPrivate> mCoverFrameIndex = new Property<>(__INSTANCE, 63, 64, Integer.TYPE, "mCoverFrameIndex");
    public static final Property<RecordPrivate> waitSignal = new Property<>(__INSTANCE, 64, 65, Integer.TYPE, "waitSignal");
    public static final Property<RecordPrivate> gameDetailMap = new Property<>(__INSTANCE, 65, 66, String.class, "gameDetailMap");
    public static final Property<RecordPrivate> ofDetailMap = new Property<>(__INSTANCE, 66, 67, String.class, "ofDetailMap");
    public static final Property<RecordPrivate> expressionExtendinfo = new Property<>(__INSTANCE, 67, 68, String.class, "expressionExtendinfo");
    public static final Property<RecordPrivate> gameDetail = new Property<>(__INSTANCE, 68, 69, String.class, "gameDetail");
    public static final Property<RecordPrivate> materialType = new Property<>(__INSTANCE, 69, 70, String.class, "materialType");
    public static final Property<RecordPrivate> materialId = new Property<>(__INSTANCE, 70, 71, String.class, "materialId");
    public static final Property<RecordPrivate> inspirations = new Property<>(__INSTANCE, 71, 72, String.class, "inspirations");
    public static final Property<RecordPrivate> inspirationsMap = new Property<>(__INSTANCE, 72, 73, String.class, "inspirationsMap");
    public static final Property<RecordPrivate> mAudioBreakPointTimes = new Property<>(__INSTANCE, 73, 74, String.class, "mAudioBreakPointTimes");
    public static final Property<RecordPrivate> mEnterRecordFrom = new Property<>(__INSTANCE, 74, 75, String.class, "mEnterRecordFrom");
    public static final Property<RecordPrivate> musicHashTag = new Property<>(__INSTANCE, 75, 76, String.class, "musicHashTag");
    /**
     * Declared as a primitive long, while the similarly named musicHashTag above is a String, so
     * the two are queried in different ways.
     */
    public static final Property<RecordPrivate> materialHashTag = new Property<>(__INSTANCE, 76, 77, Long.TYPE, "materialHashTag");
    /**
     * Stores the id of the LocalVideo that the parent relation points at. The trailing true
     * selects a different constructor overload from the plain fields above. The RelationInfo below
     * names this property as the holder of the target id.
     */
    public static final Property<RecordPrivate> parentId = new Property<>(__INSTANCE, 77, 78, Long.TYPE, "parentId", true);

    /**
     * Lists the properties in ordinal order, so slot n holds the property built with ordinal n:
     * slot 0 is id and slot 77 is parentId. It must stay below all the property initializers, or
     * it would capture nulls. A new field has to be added both above and here, with the next
     * ordinal and id.
     */
    @SuppressWarnings("unchecked")
    public static final Property<RecordPrivate>[] __ALL_PROPERTIES = new Property[]{
            id,
            timestamp,
            modify,
            owner,
            src,
            videoName,
            videoType,
            resourceType,
            extendInfo,
            width,
            height,
            mTempBackMusicPath,
            mBackMusicPath,
            mMagicAudioPath,
            mMagicAudioStartTime,
            mTopicNames,
            province,
            city,
            district,
            street,
            location,
            mBeautyIntensity,
            mThinFace,
            mBigEye,
            mCameraFacing,
            mExpressionPath,
            mFilterId,
            mFilterPath,
            mFilterName,
            mMusicPath,
            mMusicBtnIconUrl,
            mBeatConfigPath,
            mMusicName,
            mMusicStartTime,
            mMusicSource,
            mMusicId,
            mLocalMusic,
            mCaptureDuration,
            mBreakPoints,
            mLastTime,
            mAudioLastTime,
            mCaptureMaxTimeMode,
            mCaptureMaxTime,
            mBreakPointTimes,
            mGameDataList,
            mSpeedMode,
            isFacing,
            mSaveVideoPath,
            mSaveVideoFileName,
            mExpressionId,
            mMusicExpressionId,
            mExpressionType,
            mResourceType,
            mShadowPicturePaths,
            mMagicAudioListJson,
            mHasGameExpression,
            mVoiceVolume,
            mMusicVolume,
            mAudioVolume,
            selectedTabInEP,
            mEnableAudioRecord,
            mCoverPath,
            mCoverTimeStamp,
            mCoverFrameIndex,
            waitSignal,
            gameDetailMap,
            ofDetailMap,
            expressionExtendinfo,
            gameDetail,
            materialType,
            materialId,
            inspirations,
            inspirationsMap,
            mAudioBreakPointTimes,
            mEnterRecordFrom,
            musicHashTag,
            materialHashTag,
            parentId
    };

    /**
     * Refers to the same object as id, so the key the store uses is the field declared at ordinal
     * 0.
     */
    public static final Property<RecordPrivate> __ID_PROPERTY = id;

    /**
     * Links a RecordPrivate to a LocalVideo. It takes this entity's metadata, the target's
     * metadata from LocalVideo_, the parentId property that stores the target's key, and a getter
     * for the entity's ToOne holder.
     */
    public static final RelationInfo<RecordPrivate, LocalVideo> parent = new RelationInfo<>(__INSTANCE, LocalVideo_.__INSTANCE, parentId,
            new ToOneGetter<RecordPrivate>() {
                @Override
                public ToOne<LocalVideo> getToOne(RecordPrivate entity) {
                    // Returns the entity's own parent field, not a new holder, so relation code
                    // works on the same ToOne the entity keeps.
                    return entity.parent;
                }
            }
    );

    @Override
    public Property<RecordPrivate>[] getAllProperties() {
        // Returns the shared static array itself, so writing into the result would change it for
        // every later caller.
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<RecordPrivate> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<RecordPrivate> getIdGetter() {
        // __ID_GETTER is declared further down. The getters only run after class initialization
        // has finished, so the constant is already set by then.
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<RecordPrivate> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Class<RecordPrivate> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        // __DB_NAME and __ENTITY_NAME are both RecordPrivate, so the stored name matches the
        // entity name.
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        // Returns the fixed value 7 declared below.
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the key straight from the entity's id field without touching the store, so an unsaved
     * entity reports whatever that field currently holds.
     */
    @Internal
    public static final class IdGetter implements io.objectbox.internal.IdGetter<RecordPrivate> {
        @Override
        public long getId(RecordPrivate entity) {
            return entity.id;
        }
    }

    /**
     * Stateless, so this one instance is shared by all callers of getIdGetter.
     */
    @Internal
    public static final IdGetter __ID_GETTER = new RecordPrivate_.IdGetter();

    public static final String __DB_NAME = "RecordPrivate";

    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "RecordPrivate";

    /**
     * Returned by getEntityClass as the Java type that this metadata describes.
     */
    public static final Class<RecordPrivate> __ENTITY_CLASS = RecordPrivate.class;

    /**
     * Returned by getCursorFactory. The store asks it for a RecordPrivateCursor whenever it opens
     * a cursor for this entity inside a transaction.
     */
    public static final CursorFactory<RecordPrivate> __CURSOR_FACTORY = new RecordPrivateCursor.CursorFactory();
}

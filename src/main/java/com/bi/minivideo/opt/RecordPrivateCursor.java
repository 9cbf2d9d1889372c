/*
 * Saves one RecordPrivate entity into ObjectBox through the native cursor. The cursor is created
 * by the nested factory for each transaction, bound to the entity info in RecordPrivate_. put
 * first stores the parent LocalVideo when that to-one needs it, then streams the columns in a
 * series of collect calls. The first call opens the put and only the last, flagged complete,
 * writes the row and returns its id. Pairs are positional: each property id goes with its value,
 * and an id of 0 marks the slot as unused.
 */
package com.bi.minivideo.opt;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;

/**
 * Writes RecordPrivate rows (as ObjectBox's annotation processor would generate it): the to-one
 * targets first, then every column, then the to-many changes.
 */
public final class RecordPrivateCursor extends Cursor<RecordPrivate> {

    /**
     * Handed to ObjectBox so it can open a RecordPrivateCursor with the native cursor handle of
     * each transaction.
     */
    @Internal
    public static final class CursorFactory implements io.objectbox.internal.CursorFactory<RecordPrivate> {
        @Override
        public Cursor<RecordPrivate> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new RecordPrivateCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public RecordPrivateCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // RecordPrivate_.__INSTANCE carries the entity's property ids that every collect call
        // below refers to.
        super(tx, cursor, RecordPrivate_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(RecordPrivate entity) {
        // Reads the id through the generated getter; a value of 0 is passed back into the final
        // collect as the key.
        return RecordPrivate_.__ID_GETTER.getId(entity);
    }

    @Override
    public final long put(RecordPrivate e) {
        // The parent target is put before any column because the parentId column further down
        // reads e.parent.getTargetId(). A target not yet stored would otherwise be written with a
        // missing id.
        if (e.parent.internalRequiresPutTarget()) {
            Cursor<LocalVideo> targetCursor = getRelationTargetCursor(LocalVideo.class);
            try {
                e.parent.internalPutTarget(targetCursor);
            } finally {
                // The relation cursor is closed even when putting the target throws, so a failed
                // put leaves no cursor open in the transaction.
                targetCursor.close();
            }
        }
        // PUT_FLAG_FIRST starts a new put on this cursor, so this call must stay first. A null
        // string gets property id 0 and is skipped, which leaves that column without a value
        // instead of writing an empty string.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                e.owner != null ? RecordPrivate_.owner.id : 0, e.owner,
                e.src != null ? RecordPrivate_.src.id : 0, e.src,
                e.videoName != null ? RecordPrivate_.videoName.id : 0, e.videoName,
                e.extendInfo != null ? RecordPrivate_.extendInfo.id : 0, e.extendInfo);
        collect400000(cursor, 0, 0,
                e.mTempBackMusicPath != null ? RecordPrivate_.mTempBackMusicPath.id : 0, e.mTempBackMusicPath,
                e.mBackMusicPath != null ? RecordPrivate_.mBackMusicPath.id : 0, e.mBackMusicPath,
                e.mMagicAudioPath != null ? RecordPrivate_.mMagicAudioPath.id : 0, e.mMagicAudioPath,
                e.mTopicNames != null ? RecordPrivate_.mTopicNames.id : 0, e.mTopicNames);
        collect400000(cursor, 0, 0,
                e.province != null ? RecordPrivate_.province.id : 0, e.province,
                e.city != null ? RecordPrivate_.city.id : 0, e.city,
                e.district != null ? RecordPrivate_.district.id : 0, e.district,
                e.street != null ? RecordPrivate_.street.id : 0, e.street);
        collect400000(cursor, 0, 0,
                e.location != null ? RecordPrivate_.location.id : 0, e.location,
                e.mExpressionPath != null ? RecordPrivate_.mExpressionPath.id : 0, e.mExpressionPath,
                e.mFilterId != null ? RecordPrivate_.mFilterId.id : 0, e.mFilterId,
                e.mFilterPath != null ? RecordPrivate_.mFilterPath.id : 0, e.mFilterPath);
        collect400000(cursor, 0, 0,
                e.mFilterName != null ? RecordPrivate_.mFilterName.id : 0, e.mFilterName,
                e.mMusicPath != null ? RecordPrivate_.mMusicPath.id : 0, e.mMusicPath,
                e.mMusicBtnIconUrl != null ? RecordPrivate_.mMusicBtnIconUrl.id : 0, e.mMusicBtnIconUrl,
                e.mBeatConfigPath != null ? RecordPrivate_.mBeatConfigPath.id : 0, e.mBeatConfigPath);
        collect400000(cursor, 0, 0,
                e.mMusicName != null ? RecordPrivate_.mMusicName.id : 0, e.mMusicName,
                e.mBreakPointTimes != null ? RecordPrivate_.mBreakPointTimes.id : 0, e.mBreakPointTimes,
                e.mGameDataList != null ? RecordPrivate_.mGameDataList.id : 0, e.mGameDataList,
                e.mSaveVideoPath != null ? RecordPrivate_.mSaveVideoPath.id : 0, e.mSaveVideoPath);
        collect400000(cursor, 0, 0,
                e.mSaveVideoFileName != null ? RecordPrivate_.mSaveVideoFileName.id : 0, e.mSaveVideoFileName,
                e.mExpressionId != null ? RecordPrivate_.mExpressionId.id : 0, e.mExpressionId,
                e.mMusicExpressionId != null ? RecordPrivate_.mMusicExpressionId.id : 0, e.mMusicExpressionId,
                e.mExpressionType != null ? RecordPrivate_.mExpressionType.id : 0, e.mExpressionType);
        collect400000(cursor, 0, 0,
                e.mResourceType != null ? RecordPrivate_.mResourceType.id : 0, e.mResourceType,
                e.mShadowPicturePaths != null ? RecordPrivate_.mShadowPicturePaths.id : 0, e.mShadowPicturePaths,
                e.mMagicAudioListJson != null ? RecordPrivate_.mMagicAudioListJson.id : 0, e.mMagicAudioListJson,
                e.mCoverPath != null ? RecordPrivate_.mCoverPath.id : 0, e.mCoverPath);
        collect400000(cursor, 0, 0,
                e.gameDetailMap != null ? RecordPrivate_.gameDetailMap.id : 0, e.gameDetailMap,
                e.ofDetailMap != null ? RecordPrivate_.ofDetailMap.id : 0, e.ofDetailMap,
                e.expressionExtendinfo != null ? RecordPrivate_.expressionExtendinfo.id : 0, e.expressionExtendinfo,
                e.gameDetail != null ? RecordPrivate_.gameDetail.id : 0, e.gameDetail);
        collect400000(cursor, 0, 0,
                e.materialType != null ? RecordPrivate_.materialType.id : 0, e.materialType,
                e.materialId != null ? RecordPrivate_.materialId.id : 0, e.materialId,
                e.inspirations != null ? RecordPrivate_.inspirations.id : 0, e.inspirations,
                e.inspirationsMap != null ? RecordPrivate_.inspirationsMap.id : 0, e.inspirationsMap);
        collect400000(cursor, 0, 0,
                e.mAudioBreakPointTimes != null ? RecordPrivate_.mAudioBreakPointTimes.id : 0, e.mAudioBreakPointTimes,
                e.mEnterRecordFrom != null ? RecordPrivate_.mEnterRecordFrom.id : 0, e.mEnterRecordFrom,
                e.musicHashTag != null ? RecordPrivate_.musicHashTag.id : 0, e.musicHashTag,
                0, null);
        // From here the calls fill numeric slots. The first four id/value pairs are left empty as
        // 0, null, and the trailing 0, 0 slot is unused. Each value must stay in the slot position
        // it occupies now, since the position decides how it is stored.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                RecordPrivate_.timestamp.id, e.timestamp,
                RecordPrivate_.modify.id, e.modify,
                RecordPrivate_.mMusicId.id, e.mMusicId,
                RecordPrivate_.videoType.id, e.videoType,
                RecordPrivate_.resourceType.id, e.resourceType,
                RecordPrivate_.width.id, e.width,
                RecordPrivate_.mBeautyIntensity.id, e.mBeautyIntensity,
                0, 0);
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                RecordPrivate_.mCaptureDuration.id, e.mCaptureDuration,
                RecordPrivate_.mLastTime.id, e.mLastTime,
                RecordPrivate_.mAudioLastTime.id, e.mAudioLastTime,
                RecordPrivate_.height.id, e.height,
                RecordPrivate_.mMagicAudioStartTime.id, e.mMagicAudioStartTime,
                RecordPrivate_.mCameraFacing.id, e.mCameraFacing,
                RecordPrivate_.mThinFace.id, e.mThinFace,
                0, 0);
        // Writes the to-one as its target id, which is valid only because the target was put at
        // the top of put.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                RecordPrivate_.mCoverTimeStamp.id, e.mCoverTimeStamp,
                RecordPrivate_.materialHashTag.id, e.materialHashTag,
                RecordPrivate_.parentId.id, e.parent.getTargetId(),
                RecordPrivate_.mMusicStartTime.id, e.mMusicStartTime,
                RecordPrivate_.mMusicSource.id, e.mMusicSource,
                RecordPrivate_.mLocalMusic.id, e.mLocalMusic,
                RecordPrivate_.mBigEye.id, e.mBigEye,
                0, 0);
        // Here and in the next calls, three more numeric slots are unused (0, 0), so only the
        // later slots carry columns.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                RecordPrivate_.mBreakPoints.id, e.mBreakPoints,
                RecordPrivate_.mCaptureMaxTimeMode.id, e.mCaptureMaxTimeMode,
                RecordPrivate_.mCaptureMaxTime.id, e.mCaptureMaxTime,
                RecordPrivate_.mVoiceVolume.id, e.mVoiceVolume,
                0, 0);
        // Booleans go in as 1 or 0 because these slots take numbers.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                RecordPrivate_.mSpeedMode.id, e.mSpeedMode,
                RecordPrivate_.isFacing.id, e.isFacing,
                RecordPrivate_.mHasGameExpression.id, e.mHasGameExpression ? 1 : 0,
                RecordPrivate_.mMusicVolume.id, e.mMusicVolume,
                0, 0);
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                RecordPrivate_.selectedTabInEP.id, e.selectedTabInEP,
                RecordPrivate_.mEnableAudioRecord.id, e.mEnableAudioRecord ? 1 : 0,
                RecordPrivate_.mCoverFrameIndex.id, e.mCoverFrameIndex,
                RecordPrivate_.mAudioVolume.id, e.mAudioVolume,
                0, 0);
        // Only this call carries PUT_FLAG_COMPLETE and the key e.id, so it must stay last. It
        // writes the row and returns the id, which is stored back into the entity so the same
        // object can later be updated under that id.
        long id = e.id = collect313311(cursor, e.id, PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                RecordPrivate_.waitSignal.id, e.waitSignal,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // Gives the entity the store it was saved in, so its relations can be resolved from it
        // later.
        e.__boxStore = boxStoreForEntities;
        return id;
    }
}

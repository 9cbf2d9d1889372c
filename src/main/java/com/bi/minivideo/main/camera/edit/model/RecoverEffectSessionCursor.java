/*
 * Writes RecoverEffectSession objects into ObjectBox. The column ids come from the
 * RecoverEffectSession_ property table. put pushes the three string columns and then the ten int
 * columns through a chain of native collect calls, and it ends with a completing call that returns
 * the row id. The Factory lets the store create this cursor for a transaction.
 */
package com.bi.minivideo.main.camera.edit.model;

import io.objectbox.annotation.apihint.Internal;

import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class RecoverEffectSessionCursor extends Cursor<RecoverEffectSession> {
    /**
     * Shared with RecoverEffectSession_, so getId reads the same inherited id field that the
     * property table marks as the primary key.
     */
    public static final RecoverEffectSession_.RecoverEffectSessionIdGetter idGetter = RecoverEffectSession_.__ID_GETTER;

    /**
     * Each constant resolves to the property id declared in RecoverEffectSession_, from 2 to 14. A
     * column can only be renamed or reordered there, not here.
     */
    public final static int __ID_mEffectSessionId = RecoverEffectSession_.mEffectSessionId.id;
    public final static int __ID_mEffectApplyId = RecoverEffectSession_.mEffectApplyId.id;
    public final static int __ID_mAudioPlayId = RecoverEffectSession_.mAudioPlayId.id;
    public final static int __ID_mParamId = RecoverEffectSession_.mParamId.id;
    public final static int __ID_mStartPoint = RecoverEffectSession_.mStartPoint.id;
    public final static int __ID_mEndPoint = RecoverEffectSession_.mEndPoint.id;
    public final static int __ID_mEffectType = RecoverEffectSession_.mEffectType.id;
    public final static int __ID_mIconId = RecoverEffectSession_.mIconId.id;
    public final static int __ID_signIconPath = RecoverEffectSession_.signIconPath.id;
    public final static int __ID_signColor = RecoverEffectSession_.signColor.id;
    public final static int __ID_exclusiveTag = RecoverEffectSession_.exclusiveTag.id;
    public final static int __ID_mEffectInfoId = RecoverEffectSession_.mEffectInfoId.id;
    public final static int __ID_resultJson = RecoverEffectSession_.resultJson.id;

    public RecoverEffectSessionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RecoverEffectSession_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(RecoverEffectSession entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(RecoverEffectSession entity) {
        String signIconPath = entity.signIconPath;
        // A null string is passed with property id 0, so that column is skipped in this put rather
        // than written as null.
        int __id8 = signIconPath != null ? __ID_signIconPath : 0;
        String exclusiveTag = entity.exclusiveTag;
        int __id11 = exclusiveTag != null ? __ID_exclusiveTag : 0;
        String resultJson = entity.resultJson;
        int __id13 = resultJson != null ? __ID_resultJson : 0;

        // Chained calls: the strings first (ObjectBox takes them before any scalar), then the int
        // columns; 0 marks an unused slot. The last call completes the put and returns the row id;
        // an entity id of 0 gets a newly assigned id.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id8, signIconPath,
                __id11, exclusiveTag,
                __id13, resultJson,
                0, null);
        // The first six int columns. The two unused trailing slots are filled with 0 so the native
        // call's fixed arity is met.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_mEffectSessionId, entity.mEffectSessionId,
                __ID_mEffectApplyId, entity.mEffectApplyId,
                __ID_mAudioPlayId, entity.mAudioPlayId,
                __ID_mParamId, entity.mParamId,
                __ID_mStartPoint, entity.mStartPoint,
                __ID_mEndPoint, entity.mEndPoint,
                0, 0,
                0, 0);
        // The next three int columns, including signColor, which is an int even though it sits
        // among the icon fields.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_mEffectType, entity.mEffectType,
                __ID_mIconId, entity.mIconId,
                __ID_signColor, entity.signColor,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // The tenth and last int column goes with the entity's current id and the complete flag.
        // The ten columns across the three calls match the ten int fields of the entity.
        long id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_mEffectInfoId, entity.mEffectInfoId,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // Writing the assigned id back makes a later put of the same object update this row
        // instead of inserting a new one.
        entity.id = id;

        return id;
    }

    @Internal
    public static final class Factory implements CursorFactory<RecoverEffectSession> {
        @Override
        public Cursor<RecoverEffectSession> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RecoverEffectSessionCursor(tx, cursor, boxStore);
        }
    }
}

package com.bi.minivideo.opt;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;

import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession;

/**
 * Writes EditPrivate rows (as ObjectBox's annotation processor would generate it): the to-one
 * targets first, then every column, then the to-many changes.
 */
public final class EditPrivateCursor extends Cursor<EditPrivate> {

    @Internal
    public static final class CursorFactory implements io.objectbox.internal.CursorFactory<EditPrivate> {
        @Override
        public Cursor<EditPrivate> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new EditPrivateCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public EditPrivateCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, EditPrivate_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(EditPrivate entity) {
        return EditPrivate_.__ID_GETTER.getId(entity);
    }

    @Override
    public final long put(EditPrivate e) {
        if (e.parent.internalRequiresPutTarget()) {
            Cursor<LocalVideo> targetCursor = getRelationTargetCursor(LocalVideo.class);
            try {
                e.parent.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                e.owner != null ? EditPrivate_.owner.id : 0, e.owner,
                e.musicPath != null ? EditPrivate_.musicPath.id : 0, e.musicPath,
                e.musicName != null ? EditPrivate_.musicName.id : 0, e.musicName,
                e.beatConfigPath != null ? EditPrivate_.beatConfigPath.id : 0, e.beatConfigPath);
        collect400000(cursor, 0, 0,
                e.mBackMusicPath != null ? EditPrivate_.mBackMusicPath.id : 0, e.mBackMusicPath,
                e.mMagicAudioPath != null ? EditPrivate_.mMagicAudioPath.id : 0, e.mMagicAudioPath,
                e.mMagicAudioPathList != null ? EditPrivate_.mMagicAudioPathList.id : 0, e.mMagicAudioPathList,
                e.effectName != null ? EditPrivate_.effectName.id : 0, e.effectName);
        collect400000(cursor, 0, 0,
                e.stickers != null ? EditPrivate_.stickers.id : 0, e.stickers,
                e.artistName != null ? EditPrivate_.artistName.id : 0, e.artistName,
                0, null,
                0, null);
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                EditPrivate_.timestamp.id, e.timestamp,
                EditPrivate_.modify.id, e.modify,
                EditPrivate_.musicId.id, e.musicId,
                EditPrivate_.source.id, e.source,
                EditPrivate_.mLocalMusic.id, e.mLocalMusic,
                EditPrivate_.mMusicStartTime.id, e.mMusicStartTime,
                EditPrivate_.mVideoRate.id, e.mVideoRate,
                0, 0);
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                EditPrivate_.parentId.id, e.parent.getTargetId(),
                0, 0,
                0, 0,
                EditPrivate_.mMusicSource.id, e.mMusicSource,
                EditPrivate_.mMagicAudioStartTime.id, e.mMagicAudioStartTime,
                EditPrivate_.mHasGameExpression.id, e.mHasGameExpression ? 1 : 0,
                EditPrivate_.mMusicRate.id, e.mMusicRate,
                0, 0);
        long id = e.id = collect313311(cursor, e.id, PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                EditPrivate_.mEditFilterId.id, e.mEditFilterId,
                0, 0,
                0, 0,
                EditPrivate_.mAudioRate.id, e.mAudioRate,
                0, 0);
        e.__boxStore = boxStoreForEntities;
        checkApplyToManyToDb(e.mAddedEffects, RecoverEffectSession.class);
        return id;
    }
}

/*
 * Stores one ExposePrivate. put first stores a pending parent LocalVideo, then pushes 38 string
 * columns through ten collect400000 calls and the numeric columns through six collect313311 calls,
 * all on one native cursor handle. Only the first call opens the row and only the last closes it
 * and yields the id, so every column must be collected in between. put ends by attaching the
 * store.
 */
package com.bi.minivideo.opt;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;

/**
 * Writes ExposePrivate rows (as ObjectBox's annotation processor would generate it): the to-one
 * targets first, then every column, then the to-many changes.
 */
public final class ExposePrivateCursor extends Cursor<ExposePrivate> {

    /**
     * Builds a new ExposePrivateCursor over each native cursor handle and transaction it is given.
     */
    @Internal
    public static final class CursorFactory implements io.objectbox.internal.CursorFactory<ExposePrivate> {
        @Override
        public Cursor<ExposePrivate> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ExposePrivateCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Uses ExposePrivate_.__INSTANCE as the metadata, which supplies the property ids read in put.
     */
    public ExposePrivateCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ExposePrivate_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ExposePrivate entity) {
        return ExposePrivate_.__ID_GETTER.getId(entity);
    }

    @Override
    public final long put(ExposePrivate e) {
        // A parent LocalVideo that still needs storing is put first, so getTargetId() in the third
        // collect313311 call returns its id. The finally block closes the target cursor even on
        // failure.
        if (e.parent.internalRequiresPutTarget()) {
            Cursor<LocalVideo> targetCursor = getRelationTargetCursor(LocalVideo.class);
            try {
                e.parent.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        // Strings go four to a call, and a null field sends id 0 so its slot is skipped. With
        // ExposePrivate's empty-string defaults, a null only appears when a field is set to null.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                e.owner != null ? ExposePrivate_.owner.id : 0, e.owner,
                e.upCoverFileName != null ? ExposePrivate_.upCoverFileName.id : 0, e.upCoverFileName,
                e.upCoverToken != null ? ExposePrivate_.upCoverToken.id : 0, e.upCoverToken,
                e.upSrcFileName != null ? ExposePrivate_.upSrcFileName.id : 0, e.upSrcFileName);
        collect400000(cursor, 0, 0,
                e.upSrcToken != null ? ExposePrivate_.upSrcToken.id : 0, e.upSrcToken,
                e.upResUrl != null ? ExposePrivate_.upResUrl.id : 0, e.upResUrl,
                e.upSnapshotUrl != null ? ExposePrivate_.upSnapshotUrl.id : 0, e.upSnapshotUrl,
                e.upVideoId != null ? ExposePrivate_.upVideoId.id : 0, e.upVideoId);
        collect400000(cursor, 0, 0,
                e.upExtendInfo != null ? ExposePrivate_.upExtendInfo.id : 0, e.upExtendInfo,
                e.upResDesc != null ? ExposePrivate_.upResDesc.id : 0, e.upResDesc,
                e.src != null ? ExposePrivate_.src.id : 0, e.src,
                e.config != null ? ExposePrivate_.config.id : 0, e.config);
        collect400000(cursor, 0, 0,
                e.music != null ? ExposePrivate_.music.id : 0, e.music,
                e.musicBeatConfig != null ? ExposePrivate_.musicBeatConfig.id : 0, e.musicBeatConfig,
                e.backMusicPath != null ? ExposePrivate_.backMusicPath.id : 0, e.backMusicPath,
                e.magicAudioPath != null ? ExposePrivate_.magicAudioPath.id : 0, e.magicAudioPath);
        collect400000(cursor, 0, 0,
                e.cover != null ? ExposePrivate_.cover.id : 0, e.cover,
                e.dst != null ? ExposePrivate_.dst.id : 0, e.dst,
                e.filter != null ? ExposePrivate_.filter.id : 0, e.filter,
                e.filterName != null ? ExposePrivate_.filterName.id : 0, e.filterName);
        collect400000(cursor, 0, 0,
                e.magicSound != null ? ExposePrivate_.magicSound.id : 0, e.magicSound,
                e.upDpi != null ? ExposePrivate_.upDpi.id : 0, e.upDpi,
                e.upVideoMd5 != null ? ExposePrivate_.upVideoMd5.id : 0, e.upVideoMd5,
                e.gameDetail != null ? ExposePrivate_.gameDetail.id : 0, e.gameDetail);
        collect400000(cursor, 0, 0,
                e.materialId != null ? ExposePrivate_.materialId.id : 0, e.materialId,
                e.materialType != null ? ExposePrivate_.materialType.id : 0, e.materialType,
                e.inspirations != null ? ExposePrivate_.inspirations.id : 0, e.inspirations,
                e.blurEffectPath != null ? ExposePrivate_.blurEffectPath.id : 0, e.blurEffectPath);
        collect400000(cursor, 0, 0,
                e.waterMarkNick != null ? ExposePrivate_.waterMarkNick.id : 0, e.waterMarkNick,
                e.uploadWay != null ? ExposePrivate_.uploadWay.id : 0, e.uploadWay,
                e.templateId != null ? ExposePrivate_.templateId.id : 0, e.templateId,
                e.materialInfo != null ? ExposePrivate_.materialInfo.id : 0, e.materialInfo);
        collect400000(cursor, 0, 0,
                e.locationLongitude != null ? ExposePrivate_.locationLongitude.id : 0, e.locationLongitude,
                e.locationLatitude != null ? ExposePrivate_.locationLatitude.id : 0, e.locationLatitude,
                e.materailInfos != null ? ExposePrivate_.materailInfos.id : 0, e.materailInfos,
                e.metaJson != null ? ExposePrivate_.metaJson.id : 0, e.metaJson);
        // Only two strings remain, so the last two slots are empty: ten calls cover 9 × 4 + 2 = 38
        // strings.
        collect400000(cursor, 0, 0,
                e.playInfoJson != null ? ExposePrivate_.playInfoJson.id : 0, e.playInfoJson,
                e.playId != null ? ExposePrivate_.playId.id : 0, e.playId,
                0, null,
                0, null);
        // After the four empty slots come three longs, three ints, one float and one double. Here
        // timestamp, modify and resId fill the longs, and videoRate and duration fill the float
        // and double.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                ExposePrivate_.timestamp.id, e.timestamp,
                ExposePrivate_.modify.id, e.modify,
                ExposePrivate_.resId.id, e.resId,
                ExposePrivate_.upVideoType.id, e.upVideoType,
                ExposePrivate_.upResourceType.id, e.upResourceType,
                ExposePrivate_.upVideoGifIndex.id, e.upVideoGifIndex,
                ExposePrivate_.videoRate.id, e.videoRate,
                ExposePrivate_.duration.id, e.duration);
        // The second float and double, musicRate and waterMarkDuration, are the reason for this
        // separate call.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                ExposePrivate_.bs2UploadTime.id, e.bs2UploadTime,
                ExposePrivate_.musicId.id, e.musicId,
                ExposePrivate_.exportTime.id, e.exportTime,
                ExposePrivate_.upHashWaterMark.id, e.upHashWaterMark,
                ExposePrivate_.width.id, e.width,
                ExposePrivate_.height.id, e.height,
                ExposePrivate_.musicRate.id, e.musicRate,
                ExposePrivate_.waterMarkDuration.id, e.waterMarkDuration);
        // parentId is read after the target put above. The last float, blurVideoRatio, is why a
        // third call is needed even with long slots to spare.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                ExposePrivate_.parentId.id, e.parent.getTargetId(),
                0, 0,
                0, 0,
                ExposePrivate_.musicStartTime.id, e.musicStartTime,
                ExposePrivate_.musicSource.id, e.musicSource,
                ExposePrivate_.magicAudioStartTime.id, e.magicAudioStartTime,
                ExposePrivate_.blurVideoRatio.id, e.blurVideoRatio,
                0, 0);
        // From here only int slots are filled: seven ints spread over three calls of up to three
        // each.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                ExposePrivate_.mLocalMusic.id, e.mLocalMusic,
                ExposePrivate_.upDuration.id, e.upDuration,
                ExposePrivate_.upSize.id, e.upSize,
                0, 0,
                0, 0);
        // The booleans highQuality and needSaveLocal are written as 1 or 0.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                ExposePrivate_.highQuality.id, e.highQuality ? 1 : 0,
                ExposePrivate_.localExport.id, e.localExport,
                ExposePrivate_.needSaveLocal.id, e.needSaveLocal ? 1 : 0,
                0, 0,
                0, 0);
        // PUT_FLAG_COMPLETE with e.id as key ends the row, and the id it returns is written back
        // to e.id and returned. Any added column must be collected before this call.
        long id = e.id = collect313311(cursor, e.id, PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                ExposePrivate_.miniAppCoverRotateAngle.id, e.miniAppCoverRotateAngle,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // Attaching the store after the put lets the parent ToOne be resolved from the saved
        // entity.
        e.__boxStore = boxStoreForEntities;
        return id;
    }
}

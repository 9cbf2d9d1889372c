/*
 * Writes VideoPlayStatus objects into ObjectBox through the native collect calls, mapping each
 * field to its column id from VideoPlayStatus_. The store gets cursors from the nested
 * CursorFactory, handing over the transaction and native handle. put sends the String and the
 * first three longs in one call, then the remaining longs in a second call that completes the row
 * and returns its id.
 */
package com.bi.minivideo.opt;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * @Description: 视频状态表的cursor
 */
public final class VideoPlayStatusCursor extends Cursor<VideoPlayStatus> {

    public static final VideoPlayStatus_.IdGetter idGetter = VideoPlayStatus_.__ID_GETTER;

    public static final int residColumn = VideoPlayStatus_.resid.id;
    public static final int modifyTimeColumn = VideoPlayStatus_.modifyTime.id;
    public static final int oncePlayTimeColumn = VideoPlayStatus_.oncePlayTime.id;
    public static final int totalPlayTimeColumn = VideoPlayStatus_.totalPlayTime.id;
    public static final int recommendPlayTimeColumn = VideoPlayStatus_.recommendPlayTime.id;
    public static final int totalPlayCountColumn = VideoPlayStatus_.totalPlayCount.id;
    public static final int recommendPlayCountColumn = VideoPlayStatus_.recommendPlayCount.id;


    public VideoPlayStatusCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, VideoPlayStatus_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(VideoPlayStatus entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(VideoPlayStatus entity) {
        String modifyTime = entity.modifyTime;
        // A null modifyTime gets column id 0, which marks an empty slot, so the column is left
        // unset rather than written.
        int modifyTimeIndex = modifyTime != null ? modifyTimeColumn : 0;

        // Flag 1 marks the first part of a multi-call put. The key argument is 0 here because only
        // the completing call uses it.
        collect313311(cursor,
                0, 1,
                modifyTimeIndex, modifyTime, 0, null, 0, null, 0, null,
                residColumn, entity.resid,
                oncePlayTimeColumn, entity.oncePlayTime,
                totalPlayTimeColumn, entity.totalPlayTime,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);//下列的并没有直接设置值，所以无需进行putLong等操作


        // Flag 2 completes the row using entity.id as its key. The store returns the key it used,
        // which is newly assigned when entity.id is 0, and that key is written back to the entity.
        entity.id = collect004000(cursor, entity.id, 2,
                recommendPlayTimeColumn, entity.recommendPlayTime,
                totalPlayCountColumn, entity.totalPlayCount,
                recommendPlayCountColumn, entity.recommendPlayCount,
                0, 0);// 下列的并没有直接设置值，所以无需进行putLong等操作

        return entity.id;
    }

    @Internal
    public static final class CursorFactory implements io.objectbox.internal.CursorFactory<VideoPlayStatus> {

        @Override
        public Cursor<VideoPlayStatus> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new VideoPlayStatusCursor(tx, cursor, boxStore);
        }

    }

}

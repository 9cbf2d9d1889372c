/*
 * Writes UploadedMusic entities to ObjectBox with two collect calls: the first passes the four
 * string properties with PUT_FLAG_FIRST, and the second passes the duration with PUT_FLAG_COMPLETE
 * and returns the stored id. Property ids come from UploadedMusic_, and Factory lets the store
 * create this cursor for a transaction.
 */
package com.bi.minivideo.main.music.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;

/** ObjectBox cursor of UploadedMusic, in the generator's form: the four strings, then the length. */
public final class UploadedMusicCursor extends Cursor<UploadedMusic> {

    private static final UploadedMusic_.IdGetter ID_GETTER = UploadedMusic_.__ID_GETTER;

    private static final int __ID_name = UploadedMusic_.name.id;
    private static final int __ID_resourceUrl = UploadedMusic_.resourceUrl.id;
    private static final int __ID_musicFilePath = UploadedMusic_.musicFilePath.id;
    private static final int __ID_coverPath = UploadedMusic_.coverPath.id;
    private static final int __ID_duration = UploadedMusic_.duration.id;

    public UploadedMusicCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UploadedMusic_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(UploadedMusic entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(UploadedMusic entity) {
        String name = entity.name;
        String resourceUrl = entity.resourceUrl;
        String musicFilePath = entity.musicFilePath;
        String coverPath = entity.coverPath;
        // A null string is passed with property id 0, so its slot names no property and that field
        // is left out of the record instead of being written.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                name != null ? __ID_name : 0, name,
                resourceUrl != null ? __ID_resourceUrl : 0, resourceUrl,
                musicFilePath != null ? __ID_musicFilePath : 0, musicFilePath,
                coverPath != null ? __ID_coverPath : 0, coverPath);
        // An entity.id of 0 makes the store assign a new id. The trailing zeros fill the unused
        // long slots of this call.
        long id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_duration, entity.duration, 0, 0, 0, 0, 0, 0);
        // The id is written back so that a later put of the same object updates this record
        // instead of adding another one.
        entity.id = id;
        return id;
    }

    @Internal
    static final class Factory implements io.objectbox.internal.CursorFactory<UploadedMusic> {
        @Override
        public Cursor<UploadedMusic> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UploadedMusicCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}

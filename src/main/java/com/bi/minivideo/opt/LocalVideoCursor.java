/*
 * Writes LocalVideo objects into the ObjectBox store. put first stores any of the three child
 * records whose relation needs it, so their ids exist. Then it sends the scalar fields and the
 * three relation ids in five collect calls on the native cursor, opened by PUT_FLAG_FIRST and
 * closed by PUT_FLAG_COMPLETE. The id from the last call is written back to the entity, which then
 * receives the store reference. Column numbers come from LocalVideo_'s property ids, and
 * CursorFactory is how the store creates this cursor inside a transaction.
 */
package com.bi.minivideo.opt;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

public final class LocalVideoCursor extends Cursor<LocalVideo> {
    /**
     * Shared id reader from LocalVideo_, used by getId.
     */
    public static final LocalVideo_.IdGetter idGetter = LocalVideo_.__ID_GETTER;

    /**
     * Each constant is the column id of a LocalVideo_ property, read once when the class loads.
     * The collect calls below pass these to say which column a value belongs to.
     */
    public final static int videoLocalDraftIdColumn = LocalVideo_.videoLocalDraftId.id;
    public final static int versionColumn = LocalVideo_.version.id;
    public final static int resIdColumn = LocalVideo_.resId.id;
    public final static int stageColumn = LocalVideo_.stage.id;
    public final static int statusColumn = LocalVideo_.status.id;
    public final static int refColumn = LocalVideo_.ref.id;
    public final static int fromColumn = LocalVideo_.from.id;
    public final static int timestampColumn = LocalVideo_.timestamp.id;
    public final static int modifyColumn = LocalVideo_.modify.id;
    public final static int draftDirColumn = LocalVideo_.draftDir.id;
    public final static int ownerColumn = LocalVideo_.owner.id;
    public final static int uploadWayColumn = LocalVideo_.uploadWay.id;
    public final static int templateIdColumn = LocalVideo_.templateId.id;
    public final static int materialInfoColumn = LocalVideo_.materialInfo.id;
    public final static int needSaveLocalColumn = LocalVideo_.needSaveLocal.id;
    public final static int autoSharePlatformColumn = LocalVideo_.autoSharePlatform.id;
    public final static int locationLongitudeColumn = LocalVideo_.locationLongitude.id;
    public final static int locationLatitudeColumn = LocalVideo_.locationLatitude.id;

    /**
     * Columns holding the ids of the record, edit and expose targets. put fills them from each
     * ToOne's target id, after those targets have been stored.
     */
    public final static int recordIdColumn = LocalVideo_.recordId.id;
    public final static int editIdColumn = LocalVideo_.editId.id;
    public final static int exposeIdColumn = LocalVideo_.exposeId.id;

    @Internal
    public static final class CursorFactory implements io.objectbox.internal.CursorFactory<LocalVideo> {
        @Override
        public Cursor<LocalVideo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LocalVideoCursor(tx, cursor, boxStore);
        }
    }

    public LocalVideoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LocalVideo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LocalVideo entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(LocalVideo entity) {
        // to-one relations
        ToOne<RecordPrivate> record = entity.record;
        // Stores the child first when the ToOne says it needs it, so that record.getTargetId() in
        // the fourth collect call returns a real id. The target cursor comes from the same
        // transaction.
        if (record != null && record.internalRequiresPutTarget()) {
            Cursor<RecordPrivate> targetCursor = getRelationTargetCursor(RecordPrivate.class);
            try {
                record.internalPutTarget(targetCursor);
            } finally {
                // Closes the borrowed cursor even if internalPutTarget throws, so a failed child
                // write does not leave it open.
                targetCursor.close();
            }
        }

        // to-one relations
        ToOne<EditPrivate> edit = entity.edit;
        if (edit != null && edit.internalRequiresPutTarget()) {
            Cursor<EditPrivate> targetCursor = getRelationTargetCursor(EditPrivate.class);
            try {
                edit.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        // Same step for the exposure child. Its id is read only in the final collect call, so this
        // put must run before that call.
        ToOne<ExposePrivate> expose = entity.expose;
        if (expose != null && expose.internalRequiresPutTarget()) {
            Cursor<ExposePrivate> targetCursor = getRelationTargetCursor(ExposePrivate.class);
            try {
                expose.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        String version = entity.version;
        // A null string gets column 0, which tells the collector to skip that pair. A null field
        // therefore writes nothing for that column instead of failing.
        int version1 = version != null ? versionColumn : 0;
        String draftDir = entity.draftDir;
        int draftDir1 = draftDir != null ? draftDirColumn : 0;
        String owner = entity.owner;
        int owner1 = owner != null ? ownerColumn : 0;
        String templateId = entity.templateId;
        int templateId1 = templateId != null ? templateIdColumn : 0;
        // The put opens with the strings (ObjectBox takes them before any scalar); the calls after
        // the first add more columns to the same row, and the last one completes it.

        String materialInfo = entity.materialInfo;
        int materialInfo1 = materialInfo != null ? materialInfoColumn : 0;
        String locationLongitude = entity.locationLongitude;
        int locationLongitude1 = locationLongitude != null ? locationLongitudeColumn : 0;
        String locationLatitude = entity.locationLatitude;
        int locationLatitude1 = locationLatitude != null ? locationLatitudeColumn : 0;



        // Opens the row with the first four strings; key 0 is passed because the id is not given
        // until the completing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                version1, version,
                draftDir1, draftDir,
                owner1, owner,
                templateId1, templateId);
        // Takes the remaining three strings; the unused fourth slot is filled with column 0 and
        // null.
        collect400000(cursor, 0, 0,
                materialInfo1, materialInfo,
                locationLongitude1, locationLongitude,
                locationLatitude1, locationLatitude,
                0, null);
        // Its first four pairs are left empty with column 0. It writes videoLocalDraftId, resId
        // and timestamp in the long slots and stage, status and ref in the int slots, with its
        // last two slots unused.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                videoLocalDraftIdColumn, entity.videoLocalDraftId,
                resIdColumn, entity.resId,
                timestampColumn, entity.timestamp,
                stageColumn, entity.stage,
                statusColumn, entity.status,
                refColumn, entity.ref,
                0, 0,
                0, 0);
        // Carries modify plus the record and edit target ids as longs, and from, uploadWay and
        // autoSharePlatform as ints. This is why the relation puts at the top have to come first.
        collect313311(cursor, 0, 0,
                0, null,
                0, null,
                0, null,
                0, null,
                modifyColumn, entity.modify,
                recordIdColumn, entity.record.getTargetId(),
                editIdColumn, entity.edit.getTargetId(),
                fromColumn, entity.from,
                uploadWayColumn, entity.uploadWay,
                autoSharePlatformColumn, entity.autoSharePlatform,
                0, 0,
                0, 0);
        // Finishes the row under entity.id, where 0 asks the store for a new id, and writes the
        // returned id back to the entity. needSaveLocal goes into a long slot as 1 or 0.
        long id = entity.id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                exposeIdColumn, entity.expose.getTargetId(),
                needSaveLocalColumn, entity.needSaveLocal ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);

        // Runs only after the put has returned, so an entity whose put throws is not given a store
        // reference.
        attachBoxStore(entity);

        return id;
    }

    /**
     * Copies this cursor's store reference into the entity's transient __boxStore field.
     */
    public final void attachBoxStore(LocalVideo entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}

/*
 * Holds ObjectBox's static metadata for LocalVideo: 22 Property descriptors, the id getter, the
 * cursor factory and three to-one relations to RecordPrivate, EditPrivate and ExposePrivate. Each
 * relation pairs a target-id column in this entity with a getter returning the matching ToOne
 * field. The overrides at the end simply return the static fields. EditPrivate_ refers back here,
 * so both static initializers depend on __INSTANCE being set first.
 */
package com.bi.minivideo.opt;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.relation.RelationInfo;

/**
 * Describes the LocalVideo entity to ObjectBox (as its annotation processor would generate it):
 * properties, id, cursor factory and relations.
 */
public final class LocalVideo_ implements EntityInfo<LocalVideo> {

    /**
     * Declared first, so its value is present when later initializers here read it. The same holds
     * for a class such as EditPrivate_ that is reached while this class is initializing.
     */
    public static final LocalVideo_ __INSTANCE = new LocalVideo_();

    /**
     * Ordinal 0 and id 1. As for every property here, the id is the ordinal plus one and the
     * ordinal is the index in __ALL_PROPERTIES. This one is also returned as __ID_PROPERTY.
     */
    public static final Property<LocalVideo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<LocalVideo> videoLocalDraftId = new Property<>(__INSTANCE, 1, 2, long.class, "videoLocalDraftId");
    public static final Property<LocalVideo> version = new Property<>(__INSTANCE, 2, 3, String.class, "version");
    public static final Property<LocalVideo> resId = new Property<>(__INSTANCE, 3, 4, long.class, "resId");
    public static final Property<LocalVideo> stage = new Property<>(__INSTANCE, 4, 5, int.class, "stage");
    public static final Property<LocalVideo> status = new Property<>(__INSTANCE, 5, 6, int.class, "status");
    public static final Property<LocalVideo> ref = new Property<>(__INSTANCE, 6, 7, int.class, "ref");
    public static final Property<LocalVideo> from = new Property<>(__INSTANCE, 7, 8, int.class, "from");
    public static final Property<LocalVideo> timestamp = new Property<>(__INSTANCE, 8, 9, long.class, "timestamp");
    public static final Property<LocalVideo> modify = new Property<>(__INSTANCE, 9, 10, long.class, "modify");
    public static final Property<LocalVideo> draftDir = new Property<>(__INSTANCE, 10, 11, String.class, "draftDir");
    public static final Property<LocalVideo> owner = new Property<>(__INSTANCE, 11, 12, String.class, "owner");
    public static final Property<LocalVideo> uploadWay = new Property<>(__INSTANCE, 12, 13, int.class, "uploadWay");
    public static final Property<LocalVideo> templateId = new Property<>(__INSTANCE, 13, 14, String.class, "templateId");
    public static final Property<LocalVideo> materialInfo = new Property<>(__INSTANCE, 14, 15, String.class, "materialInfo");
    public static final Property<LocalVideo> needSaveLocal = new Property<>(__INSTANCE, 15, 16, boolean.class, "needSaveLocal");
    public static final Property<LocalVideo> autoSharePlatform = new Property<>(__INSTANCE, 16, 17, int.class, "autoSharePlatform");
    public static final Property<LocalVideo> locationLongitude = new Property<>(__INSTANCE, 17, 18, String.class, "locationLongitude");
    public static final Property<LocalVideo> locationLatitude = new Property<>(__INSTANCE, 18, 19, String.class, "locationLatitude");
    /**
     * recordId, editId and exposeId hold the target ids of the record, edit and expose relations
     * below, at ordinals 19 to 21.
     */
    public static final Property<LocalVideo> recordId = new Property<>(__INSTANCE, 19, 20, long.class, "recordId", true);
    public static final Property<LocalVideo> editId = new Property<>(__INSTANCE, 20, 21, long.class, "editId", true);
    public static final Property<LocalVideo> exposeId = new Property<>(__INSTANCE, 21, 22, long.class, "exposeId", true);

    /**
     * Index n must be the property with ordinal n, from id at 0 through exposeId at 21, 22 entries
     * in all.
     */
    @SuppressWarnings("unchecked")
    public static final Property<LocalVideo>[] __ALL_PROPERTIES = new Property[]{
            id,
            videoLocalDraftId,
            version,
            resId,
            stage,
            status,
            ref,
            from,
            timestamp,
            modify,
            draftDir,
            owner,
            uploadWay,
            templateId,
            materialInfo,
            needSaveLocal,
            autoSharePlatform,
            locationLongitude,
            locationLatitude,
            recordId,
            editId,
            exposeId
    };

    public static final Property<LocalVideo> __ID_PROPERTY = id;

    /**
     * Links to RecordPrivate through the recordId column, and the getter hands back the entity's
     * own record ToOne.
     */
    public static final RelationInfo<LocalVideo, RecordPrivate> record = new RelationInfo<>(__INSTANCE, RecordPrivate_.__INSTANCE, recordId,
            new io.objectbox.internal.ToOneGetter<LocalVideo>() {
                @Override
                @SuppressWarnings("unchecked")
                public io.objectbox.relation.ToOne<RecordPrivate> getToOne(LocalVideo entity) {
                    return entity.record;
                }
            });

    /**
     * The link to EditPrivate is stored on both sides, editId here and parentId in EditPrivate_,
     * each written from its own ToOne.
     */
    public static final RelationInfo<LocalVideo, EditPrivate> edit = new RelationInfo<>(__INSTANCE, EditPrivate_.__INSTANCE, editId,
            new io.objectbox.internal.ToOneGetter<LocalVideo>() {
                @Override
                @SuppressWarnings("unchecked")
                public io.objectbox.relation.ToOne<EditPrivate> getToOne(LocalVideo entity) {
                    return entity.edit;
                }
            });

    /**
     * Same pattern for ExposePrivate, whose own parentId column points back to LocalVideo.
     */
    public static final RelationInfo<LocalVideo, ExposePrivate> expose = new RelationInfo<>(__INSTANCE, ExposePrivate_.__INSTANCE, exposeId,
            new io.objectbox.internal.ToOneGetter<LocalVideo>() {
                @Override
                @SuppressWarnings("unchecked")
                public io.objectbox.relation.ToOne<ExposePrivate> getToOne(LocalVideo entity) {
                    return entity.expose;
                }
            });

    /**
     * Returned by getEntityId; the entity and database names below are the same string.
     */
    public static final int __ENTITY_ID = 8;
    public static final Class<LocalVideo> __ENTITY_CLASS = LocalVideo.class;
    public static final String __ENTITY_NAME = "LocalVideo";
    public static final String __DB_NAME = "LocalVideo";
    /**
     * Shared factory returned by getCursorFactory for creating LocalVideo cursors.
     */
    public static final io.objectbox.internal.CursorFactory<LocalVideo> __CURSOR_FACTORY = new LocalVideoCursor.CursorFactory();

    @Internal
    public static final IdGetter __ID_GETTER = new IdGetter();

    /**
     * Reads the id field directly, and getIdGetter returns the single shared instance.
     */
    @Internal
    public static final class IdGetter implements io.objectbox.internal.IdGetter<LocalVideo> {
        @Override
        public long getId(LocalVideo object) {
            return object.id;
        }
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<LocalVideo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<LocalVideo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<LocalVideo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<LocalVideo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<LocalVideo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}

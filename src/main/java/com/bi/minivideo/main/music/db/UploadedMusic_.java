/*
 * Describes the UploadedMusic entity to ObjectBox: its entity id, names, class, cursor factory and
 * id getter, plus one Property per stored field. The store reads these through the EntityInfo
 * getters, while queries and UploadedMusicCursor use the Property fields to name properties by id.
 */
package com.bi.minivideo.main.music.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "UploadedMusic". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UploadedMusic_ implements EntityInfo<UploadedMusic> {

    public static final String __DB_NAME = "UploadedMusic";

    public static final int __ENTITY_ID = 12;

    public static final String __ENTITY_NAME = "UploadedMusic";

    public static final Class<UploadedMusic> __ENTITY_CLASS = UploadedMusic.class;

    public static final CursorFactory<UploadedMusic> __CURSOR_FACTORY = new UploadedMusicCursor.Factory();

    @Internal
    public static final IdGetter __ID_GETTER = new IdGetter();

    /**
     * __INSTANCE must come before the Property fields, which take it as their owner. Static fields
     * initialize in source order, so moving it below them would hand them null.
     */
    public final static UploadedMusic_ __INSTANCE = new UploadedMusic_();

    /**
     * The two numbers are the property's position in __ALL_PROPERTIES and its property id (here 0
     * and 1, up to 5 and 6 for duration). The true marks this field as the id property.
     */
    public final static Property<UploadedMusic> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<UploadedMusic> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<UploadedMusic> resourceUrl = new Property<>(__INSTANCE, 2, 3, String.class, "resourceUrl");

    public final static Property<UploadedMusic> musicFilePath = new Property<>(__INSTANCE, 3, 4, String.class, "musicFilePath");

    public final static Property<UploadedMusic> coverPath = new Property<>(__INSTANCE, 4, 5, String.class, "coverPath");

    public final static Property<UploadedMusic> duration = new Property<>(__INSTANCE, 5, 6, long.class, "duration");

    /**
     * Java cannot create a generic array, so a raw Property array is built and cast. Its order
     * follows the positions 0 to 5 given to each property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<UploadedMusic>[] __ALL_PROPERTIES = new Property[]{
        id,
        name,
        resourceUrl,
        musicFilePath,
        coverPath,
        duration
    };

    public final static Property<UploadedMusic> __ID_PROPERTY = id;

    @Override
    public Property<UploadedMusic>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UploadedMusic> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<UploadedMusic> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<UploadedMusic> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public io.objectbox.internal.IdGetter<UploadedMusic> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the id field directly; UploadedMusicCursor.getId goes through this getter via
     * ID_GETTER.
     */
    @Internal
    public static final class IdGetter implements io.objectbox.internal.IdGetter<UploadedMusic> {
        @Override
        public long getId(UploadedMusic object) {
            return object.id;
        }
    }
}

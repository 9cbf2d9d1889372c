/*
 * Describes the VideoPlayStatus entity to ObjectBox: its database name, numeric entity id, cursor
 * factory, id accessor and one Property per stored field. The static constants are built once when
 * the class loads. The interface getters return those same shared instances, so queries built from
 * the Property fields and the store's own lookups use one schema.
 */
package com.bi.minivideo.opt;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "VideoPlayStatus". Can be used for QueryBuilder and for referencing DB names.
 */
public final class VideoPlayStatus_ implements EntityInfo<VideoPlayStatus> {

    public static final String __DB_NAME = "VideoPlayStatus";

    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "VideoPlayStatus";

    public static final Class<VideoPlayStatus> __ENTITY_CLASS = VideoPlayStatus.class;

    /**
     * Cursors that read and write VideoPlayStatus rows come from the factory nested in
     * VideoPlayStatusCursor; getCursorFactory returns this one instance on every call.
     */
    public static final CursorFactory<VideoPlayStatus> __CURSOR_FACTORY = new VideoPlayStatusCursor.CursorFactory();

    @Internal
    public static final IdGetter __ID_GETTER = new IdGetter();
    /**
     * Must stay above the Property fields, which pass it as their owning entity, because static
     * fields initialize in textual order.
     */
    public final static VideoPlayStatus_ __INSTANCE = new VideoPlayStatus_();

    /**
     * Arguments are the owner, ordinal 0, property id 1, the Java type, the field name, the flag
     * that marks the id property, and the database name. The other properties omit the last two,
     * and each keeps its ordinal one below its property id.
     */
    public final static Property<VideoPlayStatus> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<VideoPlayStatus> resid = new Property<>(__INSTANCE, 1, 2, long.class, "resid");

    public final static Property<VideoPlayStatus> modifyTime = new Property<>(__INSTANCE, 2, 3, String.class, "modifyTime");

    public final static Property<VideoPlayStatus> oncePlayTime = new Property<>(__INSTANCE, 3, 4, long.class, "oncePlayTime");

    public final static Property<VideoPlayStatus> totalPlayTime = new Property<>(__INSTANCE, 4, 5, long.class, "totalPlayTime");

    public final static Property<VideoPlayStatus> recommendPlayTime = new Property<>(__INSTANCE, 5, 6, long.class, "recommendPlayTime");

    public final static Property<VideoPlayStatus> totalPlayCount = new Property<>(__INSTANCE, 6, 7, long.class, "totalPlayCount");

    public final static Property<VideoPlayStatus> recommendPlayCount = new Property<>(__INSTANCE, 7, 8, long.class, "recommendPlayCount");

    /**
     * Array order follows the ordinals 0 to 7 given above; id is also exposed on its own as
     * __ID_PROPERTY.
     */
    @SuppressWarnings("unchecked")
    public final static Property<VideoPlayStatus>[] __ALL_PROPERTIES = new Property[]{
        id,
        resid,
        modifyTime,
        oncePlayTime,
        totalPlayTime,
        recommendPlayTime,
        totalPlayCount,
        recommendPlayCount
    };

    public final static Property<VideoPlayStatus> __ID_PROPERTY = id;

    @Override
    public Property<VideoPlayStatus>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<VideoPlayStatus> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<VideoPlayStatus> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<VideoPlayStatus> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public io.objectbox.internal.IdGetter<VideoPlayStatus> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Internal
    public static final class IdGetter implements io.objectbox.internal.IdGetter<VideoPlayStatus> {
        /**
         * Reads the id field directly from the object, so a null object throws
         * NullPointerException.
         */
        @Override
        public long getId(VideoPlayStatus object) {
            return object.id;
        }
    }

}

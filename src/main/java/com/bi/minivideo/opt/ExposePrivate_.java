/*
 * Describes the ExposePrivate entity to the ObjectBox store. One shared instance lists every
 * stored property with its type, position and column id. It also names the id property and gives
 * the to-one link back to LocalVideo. It supplies the cursor factory and id reader the store uses
 * to read and write these records. Every Property below is built against __INSTANCE, and the
 * EntityInfo getters at the end hand out these same static objects instead of building new ones.
 * Cursors, such as LocalVideoCursor for LocalVideo, address columns by a Property's second number,
 * so those numbers must stay in step with the stored data.
 */
package com.bi.minivideo.opt;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import io.objectbox.EntityInfo;

/**
 * Has no instance state beyond what the static fields hold, so the single __INSTANCE is all the
 * store needs for this entity.
 */
public final class ExposePrivate_ implements EntityInfo<ExposePrivate> {

    /**
     * Must stay above every Property field, because each Property initializer passes __INSTANCE
     * and static fields are set up top to bottom. If this line moved below them, they would
     * receive null as their entity.
     */
    public final static ExposePrivate_ __INSTANCE = new ExposePrivate_();

    // region PROPERTIES
    public static final io.objectbox.Property<ExposePrivate> id
            = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Each Property takes the entity, an ordinal (its index in __ALL_PROPERTIES, counting from 0),
     * a column id, the Java type and the name. Here the column id is always the ordinal plus one:
     * timestamp is ordinal 1 and column 2. The id property above is ordinal 0 and column 1, and it
     * also carries the id flag and an explicit stored name.
     */
    public static final io.objectbox.Property<ExposePrivate> timestamp
            = new io.objectbox.Property<>(__INSTANCE, 1, 2, long.class, "timestamp");

    public static final io.objectbox.Property<ExposePrivate> modify
            = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "modify");

    /**
     * String column. LocalVideo.updateOwner writes the owner field of the linked ExposePrivate
     * whenever the parent's owner is changed through it, so the value stored here follows that
     * call.
     */
    public static final io.objectbox.Property<ExposePrivate> owner
            = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "owner");

    public static final io.objectbox.Property<ExposePrivate> resId
            = new io.objectbox.Property<>(__INSTANCE, 4, 5, long.class, "resId");

    public static final io.objectbox.Property<ExposePrivate> upCoverFileName
            = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "upCoverFileName");

    public static final io.objectbox.Property<ExposePrivate> upCoverToken
            = new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "upCoverToken");

    public static final io.objectbox.Property<ExposePrivate> upSrcFileName
            = new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "upSrcFileName");

    public static final io.objectbox.Property<ExposePrivate> upSrcToken
            = new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "upSrcToken");

    public static final io.objectbox.Property<ExposePrivate> upResUrl
            = new io.objectbox.Property<>(__INSTANCE, 9, 10, String.class, "upResUrl");

    public static final io.objectbox.Property<ExposePrivate> upSnapshotUrl
            = new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "upSnapshotUrl");

    public static final io.objectbox.Property<ExposePrivate> bs2UploadTime
            = new io.objectbox.Property<>(__INSTANCE, 11, 12, long.class, "bs2UploadTime");

    public static final io.objectbox.Property<ExposePrivate> upVideoId
            = new io.objectbox.Property<>(__INSTANCE, 12, 13, String.class, "upVideoId");

    /**
     * Int column at ordinal 13, column 14. Its Java type must match the entity field's type, or
     * the cursor would read the wrong width.
     */
    public static final io.objectbox.Property<ExposePrivate> upVideoType
            = new io.objectbox.Property<>(__INSTANCE, 13, 14, int.class, "upVideoType");

    public static final io.objectbox.Property<ExposePrivate> upResourceType
            = new io.objectbox.Property<>(__INSTANCE, 14, 15, int.class, "upResourceType");

    public static final io.objectbox.Property<ExposePrivate> upExtendInfo
            = new io.objectbox.Property<>(__INSTANCE, 15, 16, String.class, "upExtendInfo");

    public static final io.objectbox.Property<ExposePrivate> upResDesc
            = new io.objectbox.Property<>(__INSTANCE, 16, 17, String.class, "upResDesc");

    public static final io.objectbox.Property<ExposePrivate> upVideoGifIndex
            = new io.objectbox.Property<>(__INSTANCE, 17, 18, int.class, "upVideoGifIndex");

    public static final io.objectbox.Property<ExposePrivate> upHashWaterMark
            = new io.objectbox.Property<>(__INSTANCE, 18, 19, int.class, "upHashWaterMark");

    public static final io.objectbox.Property<ExposePrivate> width
            = new io.objectbox.Property<>(__INSTANCE, 19, 20, int.class, "width");

    public static final io.objectbox.Property<ExposePrivate> height
            = new io.objectbox.Property<>(__INSTANCE, 20, 21, int.class, "height");

    public static final io.objectbox.Property<ExposePrivate> src
            = new io.objectbox.Property<>(__INSTANCE, 21, 22, String.class, "src");

    public static final io.objectbox.Property<ExposePrivate> config
            = new io.objectbox.Property<>(__INSTANCE, 22, 23, String.class, "config");

    public static final io.objectbox.Property<ExposePrivate> musicId
            = new io.objectbox.Property<>(__INSTANCE, 23, 24, long.class, "musicId");

    public static final io.objectbox.Property<ExposePrivate> music
            = new io.objectbox.Property<>(__INSTANCE, 24, 25, String.class, "music");

    public static final io.objectbox.Property<ExposePrivate> musicBeatConfig
            = new io.objectbox.Property<>(__INSTANCE, 25, 26, String.class, "musicBeatConfig");

    /**
     * Float column. videoRate, musicRate and blurVideoRatio use float, while duration and
     * waterMarkDuration are declared as double, so each keeps its own Java type in the table.
     */
    public static final io.objectbox.Property<ExposePrivate> videoRate
            = new io.objectbox.Property<>(__INSTANCE, 26, 27, float.class, "videoRate");

    public static final io.objectbox.Property<ExposePrivate> musicRate
            = new io.objectbox.Property<>(__INSTANCE, 27, 28, float.class, "musicRate");

    public static final io.objectbox.Property<ExposePrivate> musicStartTime
            = new io.objectbox.Property<>(__INSTANCE, 28, 29, int.class, "musicStartTime");

    public static final io.objectbox.Property<ExposePrivate> musicSource
            = new io.objectbox.Property<>(__INSTANCE, 29, 30, int.class, "musicSource");

    public static final io.objectbox.Property<ExposePrivate> backMusicPath
            = new io.objectbox.Property<>(__INSTANCE, 30, 31, String.class, "backMusicPath");

    public static final io.objectbox.Property<ExposePrivate> magicAudioPath
            = new io.objectbox.Property<>(__INSTANCE, 31, 32, String.class, "magicAudioPath");

    public static final io.objectbox.Property<ExposePrivate> magicAudioStartTime
            = new io.objectbox.Property<>(__INSTANCE, 32, 33, int.class, "magicAudioStartTime");

    public static final io.objectbox.Property<ExposePrivate> mLocalMusic
            = new io.objectbox.Property<>(__INSTANCE, 33, 34, int.class, "mLocalMusic");

    public static final io.objectbox.Property<ExposePrivate> cover
            = new io.objectbox.Property<>(__INSTANCE, 34, 35, String.class, "cover");

    public static final io.objectbox.Property<ExposePrivate> dst
            = new io.objectbox.Property<>(__INSTANCE, 35, 36, String.class, "dst");

    /**
     * Double column at ordinal 36, column 37. It is one of two double properties here, the other
     * being waterMarkDuration.
     */
    public static final io.objectbox.Property<ExposePrivate> duration
            = new io.objectbox.Property<>(__INSTANCE, 36, 37, double.class, "duration");

    public static final io.objectbox.Property<ExposePrivate> filter
            = new io.objectbox.Property<>(__INSTANCE, 37, 38, String.class, "filter");

    public static final io.objectbox.Property<ExposePrivate> filterName
            = new io.objectbox.Property<>(__INSTANCE, 38, 39, String.class, "filterName");

    public static final io.objectbox.Property<ExposePrivate> magicSound
            = new io.objectbox.Property<>(__INSTANCE, 39, 40, String.class, "magicSound");

    public static final io.objectbox.Property<ExposePrivate> upDpi
            = new io.objectbox.Property<>(__INSTANCE, 40, 41, String.class, "upDpi");

    public static final io.objectbox.Property<ExposePrivate> upDuration
            = new io.objectbox.Property<>(__INSTANCE, 41, 42, int.class, "upDuration");

    public static final io.objectbox.Property<ExposePrivate> upSize
            = new io.objectbox.Property<>(__INSTANCE, 42, 43, int.class, "upSize");

    public static final io.objectbox.Property<ExposePrivate> upVideoMd5
            = new io.objectbox.Property<>(__INSTANCE, 43, 44, String.class, "upVideoMd5");

    public static final io.objectbox.Property<ExposePrivate> exportTime
            = new io.objectbox.Property<>(__INSTANCE, 44, 45, long.class, "exportTime");

    public static final io.objectbox.Property<ExposePrivate> gameDetail
            = new io.objectbox.Property<>(__INSTANCE, 45, 46, String.class, "gameDetail");

    public static final io.objectbox.Property<ExposePrivate> materialId
            = new io.objectbox.Property<>(__INSTANCE, 46, 47, String.class, "materialId");

    public static final io.objectbox.Property<ExposePrivate> materialType
            = new io.objectbox.Property<>(__INSTANCE, 47, 48, String.class, "materialType");

    /**
     * Boolean column. highQuality and needSaveLocal are the two boolean properties declared here.
     */
    public static final io.objectbox.Property<ExposePrivate> highQuality
            = new io.objectbox.Property<>(__INSTANCE, 48, 49, boolean.class, "highQuality");

    public static final io.objectbox.Property<ExposePrivate> inspirations
            = new io.objectbox.Property<>(__INSTANCE, 49, 50, String.class, "inspirations");

    public static final io.objectbox.Property<ExposePrivate> blurEffectPath
            = new io.objectbox.Property<>(__INSTANCE, 50, 51, String.class, "blurEffectPath");

    public static final io.objectbox.Property<ExposePrivate> blurVideoRatio
            = new io.objectbox.Property<>(__INSTANCE, 51, 52, float.class, "blurVideoRatio");

    public static final io.objectbox.Property<ExposePrivate> waterMarkDuration
            = new io.objectbox.Property<>(__INSTANCE, 52, 53, double.class, "waterMarkDuration");

    public static final io.objectbox.Property<ExposePrivate> waterMarkNick
            = new io.objectbox.Property<>(__INSTANCE, 53, 54, String.class, "waterMarkNick");

    public static final io.objectbox.Property<ExposePrivate> localExport
            = new io.objectbox.Property<>(__INSTANCE, 54, 55, int.class, "localExport");

    public static final io.objectbox.Property<ExposePrivate> uploadWay
            = new io.objectbox.Property<>(__INSTANCE, 55, 56, String.class, "uploadWay");

    public static final io.objectbox.Property<ExposePrivate> templateId
            = new io.objectbox.Property<>(__INSTANCE, 56, 57, String.class, "templateId");

    public static final io.objectbox.Property<ExposePrivate> materialInfo
            = new io.objectbox.Property<>(__INSTANCE, 57, 58, String.class, "materialInfo");

    public static final io.objectbox.Property<ExposePrivate> locationLongitude
            = new io.objectbox.Property<>(__INSTANCE, 58, 59, String.class, "locationLongitude");

    public static final io.objectbox.Property<ExposePrivate> locationLatitude
            = new io.objectbox.Property<>(__INSTANCE, 59, 60, String.class, "locationLatitude");

    public static final io.objectbox.Property<ExposePrivate> needSaveLocal
            = new io.objectbox.Property<>(__INSTANCE, 60, 61, boolean.class, "needSaveLocal");

    /**
     * Same constructor pattern on one line: ordinal 61 gives column 62, as with every property
     * above.
     */
    public static final io.objectbox.Property<ExposePrivate> miniAppCoverRotateAngle = new io.objectbox.Property<>(__INSTANCE, 61, 62, int.class, "miniAppCoverRotateAngle");

    public static final io.objectbox.Property<ExposePrivate> materailInfos = new io.objectbox.Property<>(__INSTANCE, 62, 63, String.class, "materailInfos");

    public static final io.objectbox.Property<ExposePrivate> metaJson = new io.objectbox.Property<>(__INSTANCE, 63, 64, String.class, "metaJson");

    public static final io.objectbox.Property<ExposePrivate> playInfoJson = new io.objectbox.Property<>(__INSTANCE, 64, 65, String.class, "playInfoJson");

    public static final io.objectbox.Property<ExposePrivate> playId = new io.objectbox.Property<>(__INSTANCE, 65, 66, String.class, "playId");

    /**
     * Column 67 holds the id of the LocalVideo that the parent relation points at. It passes a
     * true flag with no separate stored name, and the RelationInfo below names this property as
     * the key of that relation.
     */
    public static final io.objectbox.Property<ExposePrivate> parentId = new io.objectbox.Property<>(__INSTANCE, 66, 67, long.class, "parentId", true);

    /**
     * The suppression covers filling a generic array from a raw Property[]. Position n must hold
     * the property built with ordinal n; for example, upVideoId was built with ordinal 12 and sits
     * at index 12. Reordering or skipping an entry would break that match.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<ExposePrivate>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        timestamp,
        modify,
        owner,
        resId,
        upCoverFileName,
        upCoverToken,
        upSrcFileName,
        upSrcToken,
        upResUrl,
        upSnapshotUrl,
        bs2UploadTime,
        upVideoId,
        upVideoType,
        upResourceType,
        upExtendInfo,
        upResDesc,
        upVideoGifIndex,
        upHashWaterMark,
        width,
        height,
        src,
        config,
        musicId,
        music,
        musicBeatConfig,
        videoRate,
        musicRate,
        musicStartTime,
        musicSource,
        backMusicPath,
        magicAudioPath,
        magicAudioStartTime,
        mLocalMusic,
        cover,
        dst,
        duration,
        filter,
        filterName,
        magicSound,
        upDpi,
        upDuration,
        upSize,
        upVideoMd5,
        exportTime,
        gameDetail,
        materialId,
        materialType,
        highQuality,
        inspirations,
        blurEffectPath,
        blurVideoRatio,
        waterMarkDuration,
        waterMarkNick,
        localExport,
        uploadWay,
        templateId,
        materialInfo,
        locationLongitude,
        locationLatitude,
        needSaveLocal,
        miniAppCoverRotateAngle,
        materailInfos,
        metaJson,
        playInfoJson,
        playId,
        parentId
    };

    /**
     * An alias of id, so getIdProperty and index 0 of __ALL_PROPERTIES return the same object.
     */
    public static final io.objectbox.Property<ExposePrivate> __ID_PROPERTY = id;
    // endregion

    public static final io.objectbox.relation.RelationInfo<ExposePrivate, LocalVideo> parent = new io.objectbox.relation.RelationInfo<>(__INSTANCE, LocalVideo_.__INSTANCE,
            parentId,
            new io.objectbox.internal.ToOneGetter<ExposePrivate>() {
                // The RelationInfo pairs this getter with parentId and LocalVideo_ as the target.
                // This lets the store reach the ToOne field that carries the link on any
                // ExposePrivate. LocalVideo's copy constructor sets this same field to point back
                // at the new LocalVideo.
                @Override
                public io.objectbox.relation.ToOne<LocalVideo> getToOne(ExposePrivate entity) {
                    return entity.parent;
                }
            });

    /**
     * Returns 11 as its own literal, separate from __ENTITY_ID. Changing one without the other
     * would give this class two different entity ids.
     */
    @Override
    public int getEntityId() {
        return 11;
    }

    public static final int __ENTITY_ID = 11;

    public static final Class<ExposePrivate> __ENTITY_CLASS = ExposePrivate.class;

    public static final String __ENTITY_NAME = "ExposePrivate";

    public static final String __DB_NAME = "ExposePrivate";

    /**
     * The store calls this factory to open cursors for ExposePrivate, as
     * LocalVideoCursor.CursorFactory does for LocalVideo. LocalVideoCursor.put asks for such a
     * cursor when it writes a changed expose target.
     */
    public static final CursorFactory<ExposePrivate> __CURSOR_FACTORY = new ExposePrivateCursor.CursorFactory();

    /**
     * One shared, stateless reader, so every getIdGetter call returns the same object.
     */
    @Internal
    public static final IdGetter __ID_GETTER = new IdGetter();

    @Internal
    public static final class IdGetter implements io.objectbox.internal.IdGetter<ExposePrivate> {

        public IdGetter() {
        }

        /**
         * Reads the id field directly; a null object throws NullPointerException here.
         */
        @Override
        public long getId(ExposePrivate object) {
            return object.id;
        }
    }

    /**
     * Returns the shared static array itself, not a copy, so writing into the result changes the
     * property list for every caller.
     */
    @Override
    public io.objectbox.Property<ExposePrivate>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<ExposePrivate> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * Hands out the single factory created above; the factory holds no state of its own, only
     * creating a cursor per call.
     */
    @Override
    public CursorFactory<ExposePrivate> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public io.objectbox.internal.IdGetter<ExposePrivate> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Class<ExposePrivate> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * The entity name and the stored name are both "ExposePrivate" here, but they are kept as two
     * constants, so either can change without the other.
     */
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

}

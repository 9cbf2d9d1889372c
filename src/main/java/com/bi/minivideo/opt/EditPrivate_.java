package com.bi.minivideo.opt;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.relation.RelationInfo;

import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession;
import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession_;

import java.util.List;

/**
 * Describes the EditPrivate entity to ObjectBox (as its annotation processor would generate it):
 * properties, id, cursor factory and relations.
 */
public final class EditPrivate_ implements EntityInfo<EditPrivate> {

    public static final EditPrivate_ __INSTANCE = new EditPrivate_();

    public static final Property<EditPrivate> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<EditPrivate> timestamp = new Property<>(__INSTANCE, 1, 2, long.class, "timestamp");
    public static final Property<EditPrivate> modify = new Property<>(__INSTANCE, 2, 3, long.class, "modify");
    public static final Property<EditPrivate> owner = new Property<>(__INSTANCE, 3, 4, String.class, "owner");
    public static final Property<EditPrivate> source = new Property<>(__INSTANCE, 4, 5, int.class, "source");
    public static final Property<EditPrivate> musicPath = new Property<>(__INSTANCE, 5, 6, String.class, "musicPath");
    public static final Property<EditPrivate> musicName = new Property<>(__INSTANCE, 6, 7, String.class, "musicName");
    public static final Property<EditPrivate> musicId = new Property<>(__INSTANCE, 7, 8, long.class, "musicId");
    public static final Property<EditPrivate> beatConfigPath = new Property<>(__INSTANCE, 8, 9, String.class, "beatConfigPath");
    public static final Property<EditPrivate> mLocalMusic = new Property<>(__INSTANCE, 9, 10, int.class, "mLocalMusic");
    public static final Property<EditPrivate> mMusicStartTime = new Property<>(__INSTANCE, 10, 11, int.class, "mMusicStartTime");
    public static final Property<EditPrivate> mMusicSource = new Property<>(__INSTANCE, 11, 12, int.class, "mMusicSource");
    public static final Property<EditPrivate> mBackMusicPath = new Property<>(__INSTANCE, 12, 13, String.class, "mBackMusicPath");
    public static final Property<EditPrivate> mMagicAudioPath = new Property<>(__INSTANCE, 13, 14, String.class, "mMagicAudioPath");
    public static final Property<EditPrivate> mMagicAudioStartTime = new Property<>(__INSTANCE, 14, 15, int.class, "mMagicAudioStartTime");
    public static final Property<EditPrivate> mMagicAudioPathList = new Property<>(__INSTANCE, 15, 16, String.class, "mMagicAudioPathList");
    public static final Property<EditPrivate> mHasGameExpression = new Property<>(__INSTANCE, 16, 17, boolean.class, "mHasGameExpression");
    public static final Property<EditPrivate> mVideoRate = new Property<>(__INSTANCE, 17, 18, float.class, "mVideoRate");
    public static final Property<EditPrivate> mMusicRate = new Property<>(__INSTANCE, 18, 19, float.class, "mMusicRate");
    public static final Property<EditPrivate> effectName = new Property<>(__INSTANCE, 19, 20, String.class, "effectName");
    public static final Property<EditPrivate> mEditFilterId = new Property<>(__INSTANCE, 20, 21, int.class, "mEditFilterId");
    public static final Property<EditPrivate> stickers = new Property<>(__INSTANCE, 21, 22, String.class, "stickers");
    public static final Property<EditPrivate> parentId = new Property<>(__INSTANCE, 22, 23, long.class, "parentId", true);
    public static final Property<EditPrivate> mAudioRate = new Property<>(__INSTANCE, 23, 24, float.class, "mAudioRate");
    public static final Property<EditPrivate> artistName = new Property<>(__INSTANCE, 24, 25, String.class, "artistName");

    @SuppressWarnings("unchecked")
    public static final Property<EditPrivate>[] __ALL_PROPERTIES = new Property[]{
            id,
            timestamp,
            modify,
            owner,
            source,
            musicPath,
            musicName,
            musicId,
            beatConfigPath,
            mLocalMusic,
            mMusicStartTime,
            mMusicSource,
            mBackMusicPath,
            mMagicAudioPath,
            mMagicAudioStartTime,
            mMagicAudioPathList,
            mHasGameExpression,
            mVideoRate,
            mMusicRate,
            effectName,
            mEditFilterId,
            stickers,
            parentId,
            mAudioRate,
            artistName
    };

    public static final Property<EditPrivate> __ID_PROPERTY = id;

    public static final RelationInfo<EditPrivate, LocalVideo> parent = new RelationInfo<>(__INSTANCE, LocalVideo_.__INSTANCE, parentId,
            new io.objectbox.internal.ToOneGetter<EditPrivate>() {
                @Override
                @SuppressWarnings("unchecked")
                public io.objectbox.relation.ToOne<LocalVideo> getToOne(EditPrivate entity) {
                    return entity.parent;
                }
            });

    public static final RelationInfo<EditPrivate, RecoverEffectSession> mAddedEffects = new RelationInfo<>(__INSTANCE, RecoverEffectSession_.__INSTANCE,
            new io.objectbox.internal.ToManyGetter<EditPrivate>() {
                @Override
                @SuppressWarnings("unchecked")
                public List<RecoverEffectSession> getToMany(EditPrivate entity) {
                    return entity.mAddedEffects;
                }
            }, 1);

    public static final int __ENTITY_ID = 10;
    public static final Class<EditPrivate> __ENTITY_CLASS = EditPrivate.class;
    public static final String __ENTITY_NAME = "EditPrivate";
    public static final String __DB_NAME = "EditPrivate";
    public static final io.objectbox.internal.CursorFactory<EditPrivate> __CURSOR_FACTORY = new EditPrivateCursor.CursorFactory();

    @Internal
    public static final IdGetter __ID_GETTER = new IdGetter();

    @Internal
    public static final class IdGetter implements io.objectbox.internal.IdGetter<EditPrivate> {
        @Override
        public long getId(EditPrivate object) {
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
    public Class<EditPrivate> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<EditPrivate>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<EditPrivate> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<EditPrivate> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<EditPrivate> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}

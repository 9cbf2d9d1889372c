/*
 * Describes the RecoverEffectSession entity to ObjectBox: its name, entity id 2, its fourteen
 * properties, its id property, its cursor factory and its id getter. The EntityInfo getters return
 * the static fields declared here. The cursor class reads its column ids and its id getter from
 * these statics.
 */
package com.bi.minivideo.main.camera.edit.model;

import io.objectbox.annotation.apihint.Internal;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * ENTITY PROPERTIES
 */
public final class RecoverEffectSession_ implements EntityInfo<RecoverEffectSession> {

    public final static String __DB_NAME = "RecoverEffectSession";
    public final static int __ENTITY_ID = 2;
    public final static String __ENTITY_NAME = "RecoverEffectSession";
    public final static Class<RecoverEffectSession> __ENTITY_CLASS = RecoverEffectSession.class;
    public final static CursorFactory<RecoverEffectSession> __CURSOR_FACTORY = new RecoverEffectSessionCursor.Factory();
    @Internal
    public final static RecoverEffectSession_.RecoverEffectSessionIdGetter __ID_GETTER = new RecoverEffectSession_.RecoverEffectSessionIdGetter();
    /**
     * Must stay declared before the Property fields, because each of them receives __INSTANCE
     * during static initialisation and would otherwise get null.
     */
    public static final RecoverEffectSession_ __INSTANCE = new RecoverEffectSession_();
    /**
     * see RecoverEffectSession.id
     */
    public final static Property<RecoverEffectSession> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<RecoverEffectSession> mEffectSessionId = new Property<>(__INSTANCE, 1, 2, int.class, "mEffectSessionId");
    public final static Property<RecoverEffectSession> mEffectApplyId = new Property<>(__INSTANCE, 2, 3, int.class, "mEffectApplyId");
    public final static Property<RecoverEffectSession> mAudioPlayId = new Property<>(__INSTANCE, 3, 4, int.class, "mAudioPlayId");
    public final static Property<RecoverEffectSession> mParamId = new Property<>(__INSTANCE, 4, 5, int.class, "mParamId");
    public final static Property<RecoverEffectSession> mStartPoint = new Property<>(__INSTANCE, 5, 6, int.class, "mStartPoint");
    public final static Property<RecoverEffectSession> mEndPoint = new Property<>(__INSTANCE, 6, 7, int.class, "mEndPoint");
    public final static Property<RecoverEffectSession> mEffectType = new Property<>(__INSTANCE, 7, 8, int.class, "mEffectType");
    public final static Property<RecoverEffectSession> mIconId = new Property<>(__INSTANCE, 8, 9, int.class, "mIconId");
    public final static Property<RecoverEffectSession> signIconPath = new Property<>(__INSTANCE, 9, 10, String.class, "signIconPath");
    public final static Property<RecoverEffectSession> signColor = new Property<>(__INSTANCE, 10, 11, int.class, "signColor");
    public final static Property<RecoverEffectSession> exclusiveTag = new Property<>(__INSTANCE, 11, 12, String.class, "exclusiveTag");
    public final static Property<RecoverEffectSession> mEffectInfoId = new Property<>(__INSTANCE, 12, 13, int.class, "mEffectInfoId");
    public final static Property<RecoverEffectSession> resultJson = new Property<>(__INSTANCE, 13, 14, String.class, "resultJson");
    @SuppressWarnings("unchecked")
    public final static Property<RecoverEffectSession>[] __ALL_PROPERTIES = new Property[]{
            id,
            mEffectSessionId,
            mEffectApplyId,
            mAudioPlayId,
            mParamId,
            mStartPoint,
            mEndPoint,
            mEffectType,
            mIconId,
            signIconPath,
            signColor,
            exclusiveTag,
            mEffectInfoId,
            resultJson
    };
    public final static Property<RecoverEffectSession> __ID_PROPERTY = id;

    @Override
    public Property<RecoverEffectSession>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<RecoverEffectSession> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<RecoverEffectSession> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<RecoverEffectSession> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public IdGetter<RecoverEffectSession> getIdGetter() {
        return __ID_GETTER;
    }

    @Internal
    public static final class RecoverEffectSessionIdGetter implements IdGetter<RecoverEffectSession> {
        @Override
        public long getId(RecoverEffectSession object) {
            // Reads the id field inherited from IdentifiedEntity, which the cursor's put sets
            // after every write.
            return object.id;
        }
    }

}

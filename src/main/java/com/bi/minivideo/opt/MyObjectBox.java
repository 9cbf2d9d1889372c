package com.bi.minivideo.opt;

import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession_;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.EntityInfo;
import io.objectbox.ModelBuilder;
import io.objectbox.Property;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;
import io.objectbox.relation.RelationInfo;

/**
 * The app's ObjectBox model (what the ObjectBox build plugin generates as MyObjectBox): the draft
 * entities LocalVideo, RecordPrivate, EditPrivate, ExposePrivate and RecoverEffectSession
 * (VideoPlayStatus joins once its files compile). The model is built from each entity's EntityInfo (X_): entity ids,
 * property ids and types, to-one relations (their target-id properties, indexed) and standalone
 * to-many relations. Uids are derived from the ids, so they stay the same from run to run.
 */
public final class MyObjectBox {

    private MyObjectBox() {
    }

    private static EntityInfo<?>[] entities() {
        return new EntityInfo<?>[]{
                RecoverEffectSession_.__INSTANCE,
                RecordPrivate_.__INSTANCE,
                LocalVideo_.__INSTANCE,
                EditPrivate_.__INSTANCE,
                ExposePrivate_.__INSTANCE,
        };
    }

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        for (EntityInfo<?> info : entities()) {
            builder.entity(info);
        }
        return builder;
    }

    static long entityUid(int entityId) {
        return 0x4F42000000000000L | ((long) entityId << 24) | 0x1234L;
    }

    static long propertyUid(int entityId, int propertyId) {
        return 0x5052000000000000L | ((long) entityId << 24) | ((long) propertyId << 8) | 0x5AL;
    }

    static long indexUid(int indexId) {
        return 0x4958000000000000L | ((long) indexId << 8) | 0x3CL;
    }

    static long relationUid(int relationId) {
        return 0x524C000000000000L | ((long) relationId << 8) | 0x7EL;
    }

    private static int propertyType(Class<?> type) {
        if (type == long.class || type == Long.class) return PropertyType.Long;
        if (type == int.class || type == Integer.class) return PropertyType.Int;
        if (type == boolean.class || type == Boolean.class) return PropertyType.Bool;
        if (type == float.class || type == Float.class) return PropertyType.Float;
        if (type == double.class || type == Double.class) return PropertyType.Double;
        if (type == short.class || type == Short.class) return PropertyType.Short;
        if (type == byte.class || type == Byte.class) return PropertyType.Byte;
        if (type == char.class || type == Character.class) return PropertyType.Char;
        if (type == java.util.Date.class) return PropertyType.Date;
        if (type == byte[].class) return PropertyType.ByteVector;
        return PropertyType.String;
    }

    /** The RelationInfo constants an EntityInfo class declares. */
    private static List<RelationInfo<?, ?>> relationsOf(EntityInfo<?> info) {
        List<RelationInfo<?, ?>> result = new ArrayList<>();
        for (Field field : info.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && RelationInfo.class.isAssignableFrom(field.getType())) {
                try {
                    result.add((RelationInfo<?, ?>) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return result;
    }

    public static byte[] getModel() {
        ModelBuilder model = new ModelBuilder();
        int lastEntityId = 0;
        int lastIndexId = 0;
        int lastRelationId = 0;
        int indexId = 0;
        for (EntityInfo<?> info : entities()) {
            int entityId = info.getEntityId();
            lastEntityId = Math.max(lastEntityId, entityId);
            Map<Integer, EntityInfo<?>> toOneTargets = new LinkedHashMap<>();
            Map<Integer, String> toOneNames = new LinkedHashMap<>();
            List<RelationInfo<?, ?>> toMany = new ArrayList<>();
            for (RelationInfo<?, ?> relation : relationsOf(info)) {
                if (relation.targetIdProperty != null) {
                    toOneTargets.put(relation.targetIdProperty.id, relation.targetInfo);
                    toOneNames.put(relation.targetIdProperty.id, relationName(info, relation));
                } else if (relation.relationId != 0 && relation.backlinkToOneGetter == null
                        && relation.backlinkToManyGetter == null) {
                    toMany.add(relation);
                }
            }
            ModelBuilder.EntityBuilder entity = model.entity(info.getEntityName());
            entity.id(entityId, entityUid(entityId)).flags(io.objectbox.model.EntityFlags.USE_NO_ARG_CONSTRUCTOR);
            int lastPropertyId = 0;
            for (Property<?> property : info.getAllProperties()) {
                lastPropertyId = Math.max(lastPropertyId, property.id);
                EntityInfo<?> target = toOneTargets.get(property.id);
                ModelBuilder.PropertyBuilder builder;
                if (target != null) {
                    String name = property.dbName != null ? property.dbName : property.name;
                    builder = property.isVirtual
                            ? entity.property(name, target.getEntityName(), toOneNames.get(property.id), PropertyType.Relation)
                            : entity.property(name, target.getEntityName(), PropertyType.Relation);
                    int flags = PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO;
                    if (property.isVirtual) {
                        flags |= PropertyFlags.VIRTUAL;
                    }
                    indexId++;
                    builder.flags(flags).indexId(indexId, indexUid(indexId));
                    lastIndexId = indexId;
                } else {
                    builder = entity.property(property.dbName != null ? property.dbName : property.name,
                            propertyType(property.type));
                    int flags = 0;
                    if (property.isId) {
                        flags |= PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE;
                    }
                    if (property.type.isPrimitive() && !property.isId) {
                        flags |= PropertyFlags.NOT_NULL;
                    }
                    if (flags != 0) {
                        builder.flags(flags);
                    }
                }
                builder.id(property.id, propertyUid(entityId, property.id));
            }
            entity.lastPropertyId(lastPropertyId, propertyUid(entityId, lastPropertyId));
            for (RelationInfo<?, ?> relation : toMany) {
                int targetId = relation.targetInfo.getEntityId();
                entity.relation(relationName(info, relation), relation.relationId, relationUid(relation.relationId),
                        targetId, entityUid(targetId));
                lastRelationId = Math.max(lastRelationId, relation.relationId);
            }
            entity.entityDone();
        }
        model.lastEntityId(lastEntityId, entityUid(lastEntityId));
        if (lastIndexId > 0) {
            model.lastIndexId(lastIndexId, indexUid(lastIndexId));
        }
        if (lastRelationId > 0) {
            model.lastRelationId(lastRelationId, relationUid(lastRelationId));
        }
        return model.build();
    }

    private static String relationName(EntityInfo<?> info, RelationInfo<?, ?> relation) {
        for (Field field : info.getClass().getDeclaredFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.get(null) == relation) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return "relation" + relation.relationId;
    }
}

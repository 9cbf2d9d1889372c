/*
 * Backs ObjectBox with in-memory maps. ShadowBuilder.build makes a BoxStore without running its
 * constructor and hands the store's shadow the map for its directory from DATA. ShadowStore.boxFor
 * makes one Box per entity class, tied to that map's TreeMap and the class's id field.
 * ShadowMemoryBox keeps rows by id and stores and returns copies. Its query() returns a
 * QueryBuilder whose shadow collects predicates and one comparator, and the built Query's shadow
 * filters and sorts a snapshot of the rows. Stores built for the same directory share rows, so
 * every access to them holds the lock on DATA.
 */
package app.objectbox.base;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.Property;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The tests' ObjectBox store, for test classes that run the draft jobs (named in their @Config):
 * the native library exists for x86-64 Linux only, so these shadows keep each store's entities in
 * memory, by directory, for one test. Only what the app's accessors call is here: put, get and
 * remove by id, and queries of equal values ordered by one property. Entities are copied in and out,
 * as a store reads and writes them.
 */
public final class MemoryObjectBox {

    /** Entities by store directory, entity class and id; cleared after each test. */
    static final Map<String, Map<Class<?>, TreeMap<Long, Object>>> DATA = new HashMap<>();

    /**
     * Not instantiated; the class only holds static helpers and the shadow classes.
     */
    private MemoryObjectBox() {
    }

    /**
     * A copy as the store reads it back: plain fields copied, a to-one relation by its target id,
     * attached to the store so that its target is read from it; a to-many list is kept as it is.
     */
    static Object copy(Object entity, BoxStore store) {
        // Lets get() of an absent id return null through this method.
        if (entity == null) {
            return null;
        }
        // Needs a no-argument constructor on the entity class.
        Object copy = ReflectionHelpers.callConstructor(entity.getClass());
        // Walks up to Object, so inherited fields are copied as well.
        for (Class<?> c = entity.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields belong to the class, not the row, and are left alone.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // A ToOne is not shared. The copy's own ToOne, which the copy's constructor
                    // must have created, gets only the target id. __boxStore is pointed at the
                    // given store, and any other value is copied by reference.
                    Object value = field.get(entity);
                    if (value instanceof ToOne) {
                        ((ToOne<?>) field.get(copy)).setTargetId(((ToOne<?>) value).getTargetId());
                    } else if (field.getName().equals("__boxStore")) {
                        field.set(copy, store);
                    } else {
                        field.set(copy, value);
                    }
                } catch (IllegalAccessException e) {
                    // Reflective access failures surface as unchecked exceptions, in every helper
                    // here.
                    throw new IllegalStateException(e);
                }
            }
        }
        return copy;
    }

    /** Puts new to-one targets first, as the store does, and gives to-many lists of a new entity their empty list. */
    static void prepareRelations(Object entity, BoxStore store) {
        // Called by put only for an entity whose id is still 0.
        for (Class<?> c = entity.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // __boxStore is set to this store. A ToOne holding an unsaved cached target
                    // has that target put through its own box first and keeps the new id. A ToMany
                    // is only sized, which through the shadow's ensureEntities gives it a list
                    // when it has none.
                    Object value = field.get(entity);
                    if (field.getName().equals("__boxStore")) {
                        field.set(entity, store);
                    } else if (value instanceof ToOne && ((ToOne<?>) value).internalRequiresPutTarget()) {
                        // The target is put before the entity, so the entity's row holds a target
                        // id that is not 0.
                        Object target = ((ToOne<?>) value).getCachedTarget();
                        @SuppressWarnings("unchecked")
                        Box<Object> box = (Box<Object>) store.boxFor(target.getClass());
                        // Cleared first, as the store's internalPutTarget does: a target linking back is put once.
                        ReflectionHelpers.setField(value, "checkIdOfTargetForPut", false);
                        ((ToOne<?>) value).setTargetId(box.put(target));
                    } else if (value instanceof ToMany) {
                        ((ToMany<?>) value).size();
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The entity's id field, named by the id property of its generated X_ class. */
    static Field idField(Class<?> entityClass) {
        // Reads the static __ID_PROPERTY of the generated class named after the entity plus an
        // underscore; for a class Foo that is Foo_.
        try {
            Property<?> id = (Property<?>) Class.forName(entityClass.getName() + "_").getField("__ID_PROPERTY").get(null);
            for (Class<?> c = entityClass; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // The field whose name equals the id property's name, searched from the class
                    // up through its superclasses.
                    if (field.getName().equals(id.name)) {
                        field.setAccessible(true);
                        return field;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // Thrown when the generated class or its __ID_PROPERTY field cannot be read.
            throw new IllegalArgumentException("no id property for " + entityClass, e);
        }
        // The property exists, but no field carries its name.
        throw new IllegalArgumentException("no id field in " + entityClass);
    }

    /**
     * Reads a field by name, searching from the entity's class upward, so the first class that
     * declares the name wins; used by the query conditions and ordering.
     */
    static Object value(Object entity, String name) {
        for (Class<?> c = entity.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(entity);
            } catch (NoSuchFieldException e) {
                // in a superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached when no class up to Object declares the name.
        throw new IllegalArgumentException("no field " + name + " in " + entity.getClass());
    }

    /**
     * Replaces BoxStoreBuilder.build for test classes that name these shadows.
     */
    @Implements(BoxStoreBuilder.class)
    public static class ShadowBuilder {
        @RealObject
        BoxStoreBuilder realBuilder;

        @Implementation
        protected BoxStore build() {
            // The builder's private directory; its absolute path keys DATA, so two builds for one
            // directory share the same rows.
            File directory = ReflectionHelpers.getField(realBuilder, "directory");
            // The real BoxStore constructor body does not run, because ShadowStore replaces it
            // with an empty one; the store's state lives in its shadow.
            BoxStore store = ReflectionHelpers.callConstructor(BoxStore.class,
                    ClassParameter.from(BoxStoreBuilder.class, realBuilder));
            ShadowStore shadow = Shadow.extract(store);
            synchronized (DATA) {
                // Created on first use and held under DATA's lock, like every other access to the
                // shared maps.
                shadow.entities = DATA.computeIfAbsent(directory.getAbsolutePath(), k -> new HashMap<>());
            }
            return store;
        }

        /**
         * Robolectric runs resetters between tests, so each test starts with empty stores.
         */
        @Resetter
        public static void reset() {
            synchronized (DATA) {
                DATA.clear();
            }
        }
    }

    @Implements(BoxStore.class)
    public static class ShadowStore {
        @RealObject
        BoxStore realStore;
        /**
         * This store's directory map from DATA, set by ShadowBuilder.build.
         */
        Map<Class<?>, TreeMap<Long, Object>> entities;
        /**
         * One Box per entity class, so repeated boxFor calls return the same box and the same
         * rows.
         */
        private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
        /**
         * Only a flag: close() sets it, isClosed() reports it, and nothing else reads it.
         */
        private boolean closed;

        @Implementation
        protected void __constructor__(BoxStoreBuilder builder) {
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected synchronized <T> Box<T> boxFor(Class<T> entityClass) {
            Box<T> box = (Box<T>) boxes.get(entityClass);
            if (box == null) {
                // The Box constructor is shadowed and only records the store, which copy and
                // prepareRelations use later.
                box = ReflectionHelpers.callConstructor(Box.class,
                        ClassParameter.from(BoxStore.class, realStore), ClassParameter.from(Class.class, entityClass));
                ShadowMemoryBox shadow = Shadow.extract(box);
                synchronized (DATA) {
                    // Rows are shared with every other store built for this directory.
                    shadow.rows = entities.computeIfAbsent(entityClass, k -> new TreeMap<>());
                }
                shadow.idField = idField(entityClass);
                boxes.put(entityClass, box);
            }
            return box;
        }

        @Implementation
        protected boolean isClosed() {
            return closed;
        }

        @Implementation
        protected void close() {
            closed = true;
        }
    }

    @Implements(Box.class)
    public static class ShadowMemoryBox {
        @RealObject
        Box<Object> realBox;
        /**
         * The rows for this entity class in this directory, ordered by id.
         */
        TreeMap<Long, Object> rows;
        Field idField;
        BoxStore store;

        @Implementation
        protected void __constructor__(BoxStore store, Class<?> entityClass) {
            this.store = store;
        }

        /**
         * An entity with id 0 is new: its relations are prepared, it gets the next id, and that id
         * is written back into the caller's object. A put with an existing id replaces that row.
         */
        @Implementation
        protected long put(Object entity) {
            try {
                if (idField.getLong(entity) == 0) {
                    prepareRelations(entity, store);
                }
                long id = idField.getLong(entity);
                synchronized (DATA) {
                    if (id == 0) {
                        // One past the highest id. Ids 1, 2 and 5 give 6, and no rows gives 1.
                        // After removing id 2 from ids 1 and 2, the next new entity gets 2 again.
                        id = rows.isEmpty() ? 1 : rows.lastKey() + 1;
                        idField.setLong(entity, id);
                    }
                    // Stored as a copy, so later changes to the caller's object are not seen until
                    // it is put again.
                    rows.put(id, copy(entity, store));
                }
                return id;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected Object get(long id) {
            synchronized (DATA) {
                // A fresh copy on each get; an absent id gives null.
                return copy(rows.get(id), store);
            }
        }

        @Implementation
        protected boolean remove(long id) {
            synchronized (DATA) {
                // True only when a row with that id existed.
                return rows.remove(id) != null;
            }
        }

        @Implementation
        protected boolean remove(Object entity) {
            try {
                // Removes by the id read from the entity's id field; an unsaved entity has id 0
                // and removes nothing.
                return remove(idField.getLong(entity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected QueryBuilder<Object> query() {
            // The QueryBuilder constructor is shadowed and ignores its arguments.
            QueryBuilder<Object> builder = ReflectionHelpers.callConstructor(QueryBuilder.class,
                    ClassParameter.from(Box.class, realBox), ClassParameter.from(long.class, 0L),
                    ClassParameter.from(String.class, ""));
            ShadowMemoryQueryBuilder shadow = Shadow.extract(builder);
            // Links the builder's shadow to this box, so queries read these rows.
            shadow.box = this;
            return builder;
        }

        /**
         * A snapshot of copies in ascending id order; queries without order() return rows in this
         * order.
         */
        List<Object> all() {
            List<Object> list = new ArrayList<>();
            synchronized (DATA) {
                for (Object entity : rows.values()) {
                    list.add(copy(entity, store));
                }
            }
            return list;
        }
    }

    @Implements(QueryBuilder.class)
    public static class ShadowMemoryQueryBuilder {
        @RealObject
        QueryBuilder<Object> realBuilder;
        ShadowMemoryBox box;
        /**
         * Every condition must hold for a row to be found; later conditions add to earlier ones.
         */
        final List<Predicate<Object>> conditions = new ArrayList<>();
        /**
         * Null until order() is called; a later call replaces an earlier one, so only one property
         * orders.
         */
        Comparator<Object> order;

        @Implementation
        protected void __constructor__(Box<?> box, long storeHandle, String entityName) {
        }

        @Implementation
        protected QueryBuilder<Object> equal(Property<Object> property, long value) {
            // Booleans compare as 1 or 0 and numbers by their long value, so equal(flag, 1)
            // matches true; a field of any other type never matches.
            conditions.add(entity -> {
                Object v = value(entity, property.name);
                return v instanceof Boolean ? ((Boolean) v ? 1 : 0) == value
                        : v instanceof Number && ((Number) v).longValue() == value;
            });
            return realBuilder;
        }

        @Implementation
        protected QueryBuilder<Object> equal(Property<Object> property, String value) {
            // Compared through toString without regard to case; a null field never matches.
            conditions.add(entity -> {
                Object v = value(entity, property.name);
                return v != null && v.toString().equalsIgnoreCase(value);
            });
            return realBuilder;
        }

        @Implementation
        protected QueryBuilder<Object> order(Property<Object> property) {
            // Flags 0 means ascending.
            return order(property, 0);
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected QueryBuilder<Object> order(Property<Object> property, int flags) {
            // Natural order with nulls first when ascending. DESCENDING reverses the whole
            // comparator, so nulls come last. The field's value must be Comparable.
            Comparator<Object> byValue = Comparator.comparing(entity -> (Comparable<Object>) value(entity, property.name),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = (flags & QueryBuilder.DESCENDING) != 0 ? byValue.reversed() : byValue;
            return realBuilder;
        }

        @Implementation
        protected Query<Object> build() {
            // The Query constructor is shadowed; its arguments are not used.
            Query<Object> query = ReflectionHelpers.callConstructor(Query.class,
                    ClassParameter.from(Box.class, box.realBox), ClassParameter.from(long.class, 0L),
                    ClassParameter.from(List.class, null),
                    ClassParameter.from(io.objectbox.query.QueryFilter.class, null),
                    ClassParameter.from(Comparator.class, null));
            ShadowMemoryQuery shadow = Shadow.extract(query);
            // The query reads its box, conditions and order through this builder at each find.
            shadow.builder = this;
            return query;
        }
    }

    @Implements(Query.class)
    public static class ShadowMemoryQuery {
        ShadowMemoryQueryBuilder builder;

        @Implementation
        protected void __constructor__(Box<?> box, long queryHandle, List<?> eagerRelations,
                                       io.objectbox.query.QueryFilter<?> filter, Comparator<?> comparator) {
        }

        @Implementation
        protected List<Object> find() {
            List<Object> found = new ArrayList<>();
            for (Object entity : builder.box.all()) {
                if (builder.conditions.stream().allMatch(c -> c.test(entity))) {
                    found.add(entity);
                }
            }
            if (builder.order != null) {
                found.sort(builder.order);
            }
            return found;
        }

        @Implementation
        protected Object findFirst() {
            // The first row after filtering and ordering, or null when nothing matches.
            List<Object> found = find();
            return found.isEmpty() ? null : found.get(0);
        }
    }

    /** A to-many list is kept with its entity in memory: applying its changes has nothing more to write. */
    @Implements(ToMany.class)
    public static class ShadowMemoryToMany {
        @RealObject
        private ToMany<?> realToMany;

        /**
         * Changes to a ToMany are not written anywhere, because its list lives on the stored
         * entity.
         */
        @Implementation
        protected void applyChangesToDb() {
        }

        /** The list is the one kept with its entity: a new entity's list starts empty (no store to read it from). */
        @Implementation
        protected void ensureEntities() throws ReflectiveOperationException {
            // The ToMany's private entities list.
            java.lang.reflect.Field entities = ToMany.class.getDeclaredField("entities");
            entities.setAccessible(true);
            // Only a missing list is replaced; an existing one is kept with its contents.
            if (entities.get(realToMany) == null) {
                entities.set(realToMany, new java.util.ArrayList<>());
            }
        }
    }
}

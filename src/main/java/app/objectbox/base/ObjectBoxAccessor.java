/*
 * Generic base for per-entity ObjectBox access. Each subclass names its entity type; the
 * constructor then looks up the current store through IObjectBoxService, binds a Box for that type
 * and registers for store switches. Reads check a ConcurrentHashMap cache keyed by id before the
 * box, and inserts and updates also fill that cache. Every box call first checks for a null box,
 * which is what remains when the service is missing, and logs a DbException instead of throwing
 * it.
 */
package app.objectbox.base;

import com.bi.baseapi.service.objectbox.IObjectBoxService;
import com.bi.basesdk.service.ServiceManager;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.CallSuper;

import io.objectbox.Box;

import app.objectbox.store.IdentifiedEntity;
import tv.athena.klog.api.KLog;

import io.objectbox.BoxStore;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ObjectBoxAccessor<T extends IdentifiedEntity> {

    public static final String TAG = "ObjectBoxAssessor";
    public Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Holds only entities that were found, inserted or updated, and is cleared on every store
     * switch.
     */
    public Map<Long, T> cache = new ConcurrentHashMap<>();

    public Box<T> box;

    // 当前实体打开的 box store 名称
    public String boxStoreName;

    /**
     * Starts false and decides whether the base onNewBoxStore rebinds the box; while it is false,
     * a switch only clears the cache.
     */
    public AtomicBoolean reattachOnStore = new AtomicBoolean(false);
    public final Class<T> entityClass;

    public final IObjectBoxService objectBoxService;

    @SuppressWarnings("unchecked")
    public ObjectBoxAccessor() {
        objectBoxService = ServiceManager.getInstance().getService(IObjectBoxService.class);
        // Resolved outside the try, so a subclass without a concrete type argument fails
        // construction even when the service is missing.
        entityClass = resolveEntityClass();
        try {
            if (objectBoxService == null) {
                // Thrown only to reach the catch below, which leaves box null; a RuntimeException
                // from getBox also lands there, and in both cases no store-switch listener is
                // registered.
                throw new RuntimeException("objectbox service is not available.");
            }
            boxStoreName = objectBoxService.getBoxStoreName();
            box = objectBoxService.getBox(boxStoreName, entityClass);
            // 监听新的 box store
            objectBoxService.addOnNewBoxStoreListener(this::onNewBoxStore);
        } catch (RuntimeException e) {
            // 服务不可用时不绑定 box
        }
    }

    /**
     * box store 切换通知
     *
     * @param boxStore
     * @param clearCache
     * @return true 表示 box 已重新绑定
     */
    @CallSuper
    public boolean onNewBoxStore(BoxStore boxStore, String clearCache) {
        MLog.info("ObjectBox", this + " ObjectBoxAssessor.onNewBoxStore()" + clearCache);
        cache.clear();
        if (reattachOnStore.get()) {

            box = boxStore.boxFor(entityClass);
            // The second argument is stored as the current store name, which the subclasses
            // compare entity owners against.
            boxStoreName = clearCache;

            return true;
        }
        return false;
    }

    public QueryBuilder<T> query() {
        try {
            if (box == null) {
                // Callers get null when no box is bound or the query fails, so they must check
                // before calling build().
                return null;
            }
            return box.query();
        } catch (DbException e) {
            MLog.error(TAG, e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public final Class<T> resolveEntityClass() {
        // Reads the type argument of the direct superclass, so LocalVideoAccessor extends
        // ObjectBoxAccessor<LocalVideo> yields LocalVideo; a deeper subclass whose superclass is
        // not parameterized throws ClassCastException.
        ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
        Class<T> entityClass = (Class<T>) superClass.getActualTypeArguments()[0];
        MLog.debug(TAG, "ParameterizedType:" + entityClass);
        return entityClass;
    }

    public T getById(long id) {
        T result = cache.get(id);
        if (result != null) {
            return result;
        }

        try {
            if (box == null) {
                return result;
            }
            result = box.get(id);
        } catch (DbException e) {
            MLog.error(TAG, e);
        }

        // Null results are not cached, so a missing id is looked up in the box again on every
        // call.
        if (result != null) {
            cache.put(id, result);
        }
        return result;
    }


    public void updateEntity(T entity) {
        // The cache is updated before the write, so it holds the entity even when the box write
        // fails or no box is bound.
        cache.put(entity.id, entity);
        saveEntity(entity);
    }

    public long insertEntity(T entity) {
        long key = -1;
        try {
            if (box == null) {
                return key;
            }
            // put returns the id the entity was stored under; the key stays -1 without a box or on
            // DbException, and only positive keys are cached.
            key = box.put(entity);
        } catch (DbException e) {
            MLog.error(TAG, e);
        }
        if (key > 0) {
            cache.put(key, entity);
        }

        return key;
    }

    public final void saveEntity(T entity) {
        try {
            if (box != null) {
                box.put(entity);
            }
        } catch (DbException e) {
            MLog.error(TAG, e);
        }
    }

    public void deleteEntity(T entity) {
        // The cache entry is dropped first, even when no box is bound.
        cache.remove(entity.id);
        try {
            if (box == null) {
                return;
            }
            box.remove(entity);
        } catch (DbException e) {
            MLog.error(TAG, e);
        }
    }

    public void deleteById(long id) {
        // Id 0 is ObjectBox's id for an unstored entity, so it is rejected with a warning and
        // nothing is removed.
        if (id == 0) {
            KLog.w(TAG, "delete by illegal id 0");
            return;
        }
        cache.remove(id);
        try {
            if (box == null) {
                return;
            }
            box.remove(id);
        } catch (DbException e) {
            MLog.error(TAG, e);
        }
    }

}

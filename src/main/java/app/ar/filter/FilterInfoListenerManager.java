/*
 * Routes filter events from the FilterManager singleton to FilterInfoListener objects kept in a
 * map. The constructor subscribes this object as both listener and handler for one filter id, and
 * release undoes both registrations for that id. Add, update and config events find the listener
 * directly by the event's id or index. Removal events first search the map for a listener whose
 * current filter info carries the given handle. The map is created lazily by registerListener, so
 * each dispatching method returns early until a listener has been registered.
 */
package app.ar.filter;

import android.os.Looper;

import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;

import app.video.decode.FilterInfo;
import app.video.decode.FilterParamUpdater;
import app.video.decode.FilterParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FilterInfoListenerManager extends FilterParamUpdater implements FilterManager.FilterListener {
    /**
     * Keyed by the id passed to registerListener; stays null until the first registration.
     */
    public HashMap<Integer, FilterInfoListener> listeners = null;
    /**
     * The constructor always sets this; release does no teardown while it is -1.
     */
    public int filterId = -1;

    public FilterInfoListenerManager(Looper looper, Integer inFilterId) {
        // Both registrations use the same id, and release later removes them using the stored
        // filterId.
        FilterManager.getInstance().addListener(this, looper, inFilterId);
        FilterManager.getInstance().registerHandler(inFilterId, this);
        filterId = inFilterId;
    }

    @Override
    public void onFiltersAdded(ArrayList<FilterInfo> arrayList, long timestamp) {
        if (listeners == null) return;
        for (FilterInfo item : arrayList) {
            // Items with no listener under their id are skipped without any error.
            if (listeners.get(item.id) != null)
                listeners.get(item.id).onAdd(item);
        }
    }

    @Override
    public void onFilterAdded(FilterInfo item, long timestamp) {
        if (listeners != null && listeners.get(item.id) != null)
            listeners.get(item.id).onAdd(item);
    }

    @Override
    public void onFilterUpdated(FilterInfo arrayList, long timestamp, boolean isBuild) {
        if (listeners == null) return;

        if (listeners.get(arrayList.id) != null)
            listeners.get(arrayList.id).onModify(arrayList);
    }

    @Override
    public void onIdChanged(Integer id, long timestamp) {
        if (listeners == null) return;
        // The map key of the listener whose filter info has this handle is used for the lookup.
        Integer filterId = findListenerKey(id);
        // If handle 7 is matched by a listener stored under key 3, listener 3 gets onRemove(7) and
        // is then dropped from the map.
        if (filterId != -1 && listeners.get(filterId) != null) {
            listeners.get(filterId).onRemove(id);
            listeners.remove(filterId);
        }
    }

    @Override
    public void onCleared(long timestamp) {
        // not implemented
    }

    @Override
    public void onPaused(long timestamp) {
        // not implemented
    }

    @Override
    public void onStopped(Integer id, long timestamp) {

    }

    @Override
    public void onFinished() {
        // not implemented
    }

    @Override
    public void onFilterWithParam(FilterInfo info, long delay, FilterParams params) {
        // not implemented
    }

    @Override
    public void applyParam(int index, Integer id, Object obj, BaseFilterParameter param) {
        // Here the map is keyed by the index argument rather than by id; id is only passed through
        // to the listener.
        if (listeners != null && listeners.get(index) != null)
            listeners.get(index).onFilterConfUpdate(id, obj, param);
    }

    @Override
    public void onFiltersRemoved(ArrayList<Integer> arrayList, long timestamp) {
        if (listeners == null) return;
        for (Integer id : arrayList) {
            Integer filterId = findListenerKey(id);
            // Unlike onIdChanged, the entry stays in the map, and the listener receives the map
            // key rather than the handle.
            if (filterId != -1 && listeners.get(filterId) != null) listeners.get(filterId).onRemove(filterId);
        }
    }

    @Override
    public void onFiltersUpdated(ArrayList<FilterInfo> arrayList, long timestamp) {
        // not implemented
    }

    public void registerListener(Integer id, FilterInfoListener listener) {
        // Registering a second listener under an existing id replaces the first one.
        if (listeners == null) listeners = new HashMap<>();
        listeners.put(id, listener);
    }

    public void release() {
        if (filterId != -1) {
            if (listeners != null) {
                // Each listener is cleared before the map is emptied, and only then are both
                // FilterManager registrations undone.
                for (FilterInfoListener inner : listeners.values())
                    inner.clear();
                listeners.clear();
            }
            FilterManager.getInstance().removeListener(this, filterId);
            FilterManager.getInstance().unregisterHandler(filterId);
        }
    }

    // Returns the map key of the listener whose filter info has the given handle, or -1.
    public final Integer findListenerKey(Integer id) {
        // Linear scan over all entries. Callers check that listeners is not null before calling,
        // because a null map is not handled here. Entries whose getFilterInfo returns null never
        // match.
        for (Iterator<Map.Entry<Integer, FilterInfoListener>> it = listeners.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, FilterInfoListener> tmp = it.next();
            Integer index = tmp.getKey();
            FilterInfoListener filter = tmp.getValue();
            // Returns the matching listener's map key.
            if (filter.getFilterInfo() != null && filter.getFilterInfo().handle == id)
                return index;
        }
        return -1;
    }

    /**
     * Implemented per filter; getFilterInfo supplies the handle that removal lookups are matched
     * against.
     */
    public interface FilterInfoListener {
        void onModify(FilterInfo filter);

        void onAdd(FilterInfo filter);

        void onRemove(Integer id);

        void clear();

        FilterInfo getFilterInfo();

        void onFilterConfUpdate(Integer id, Object obj, BaseFilterParameter param);
    }
}

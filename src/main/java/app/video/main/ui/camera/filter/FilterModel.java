package app.video.main.ui.camera.filter;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's list of colour filters, shared by the record and edit screens: the filter loader
 * sets it, the beauty/filter panels show a copy of it.
 */
public final class FilterModel {

    private static final FilterModel INSTANCE = new FilterModel();

    private final List<LocalEffectItem> filterItems = new ArrayList<>();

    private FilterModel() {
    }

    public static FilterModel instance() {
        return INSTANCE;
    }

    public void setFilterItems(List<LocalEffectItem> items) {
        synchronized (filterItems) {
            filterItems.clear();
            if (items != null) {
                filterItems.addAll(items);
            }
        }
    }

    public void addFilterItem(LocalEffectItem item) {
        if (item == null) {
            return;
        }
        synchronized (filterItems) {
            if (!filterItems.contains(item)) {
                filterItems.add(item);
            }
        }
    }

    /** A snapshot of the list, safe to hand to an adapter. */
    public List<LocalEffectItem> getFilterItemsCopy() {
        synchronized (filterItems) {
            return new ArrayList<>(filterItems);
        }
    }
}

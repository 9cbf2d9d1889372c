package app.camera.filter.presenter;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.record.model.RecordModel;

import java.util.List;

import app.video.main.ui.camera.filter.FilterModel;
import tv.athena.util.RuntimeInfo;

/**
 * Carries the camera session from the record screen to the edit screen: the record state handed
 * over when recording stops, the recorder callback to put back when the record screen restarts,
 * and the colour filter list, which the registered filter listener receives as soon as it
 * registers.
 */
public class EditSessionManager {
    private static final EditSessionManager INSTANCE = new EditSessionManager();

    /** Hears the colour filter list of the session. */
    public interface FilterListener {
        void onReceiveFilterList(List<LocalEffectItem> items);
    }

    private RecordModel recordInfo;
    private Object callback;
    private FilterListener filterListener;

    public static EditSessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setRecordInfo(RecordModel recordInfo) {
        this.recordInfo = recordInfo;
    }

    public synchronized void setCallback(Object callback) {
        this.callback = callback;
    }

    /** The recorder callback stored last, typed as the caller expects it. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getCallback() {
        return (T) callback;
    }

    /**
     * Replaces the listener and hands it the current filter list right away; while the list is
     * empty the bundled filters are loaded, and the listener gets them once they are ready.
     */
    public void registerFilterListener(FilterListener listener) {
        synchronized (this) {
            filterListener = listener;
        }
        if (listener != null) {
            listener.onReceiveFilterList(FilterModel.instance().getFilterItemsCopy());
            FilterModel.instance().loadFilters(RuntimeInfo.INSTANCE.getAppContext());
        }
    }

    /** Hands the (newly loaded) filter list to the registered listener. */
    public void deliverFilterList() {
        FilterListener listener;
        synchronized (this) {
            listener = filterListener;
        }
        if (listener != null) {
            listener.onReceiveFilterList(FilterModel.instance().getFilterItemsCopy());
        }
    }

    public synchronized void unregisterFilterListener() {
        filterListener = null;
    }
}

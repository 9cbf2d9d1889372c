// Stand-in for the maker's list-exposure library (ExposureTracker), which no registry serves: when a
// list stops scrolling, the positions it shows that were not shown since the last reset are handed
// to the listener once each.
package lib.common.maker.exposure;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.Set;

public class ExposureTracker extends RecyclerView.OnScrollListener {

    public interface OnExposureListener {
        void onExposure(Set<Integer> newPositions);
    }

    private final VisibleRangeProvider provider;
    private final Set<Integer> exposed = new LinkedHashSet<>();
    private OnExposureListener listener;

    public ExposureTracker(VisibleRangeProvider provider) {
        this.provider = provider;
    }

    public void setOnExposureListener(OnExposureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            check();
        }
    }

    /** Hands the shown positions not yet reported to the listener. */
    public void check() {
        if (listener == null || provider.isDataEmpty()) {
            return;
        }
        int first = provider.firstVisiblePosition();
        int last = provider.lastVisiblePosition();
        if (first < 0 || last < first) {
            return;
        }
        Set<Integer> fresh = new LinkedHashSet<>();
        for (int i = first; i <= last; i++) {
            if (exposed.add(i)) {
                fresh.add(i);
            }
        }
        if (!fresh.isEmpty()) {
            listener.onExposure(fresh);
        }
    }

    /** Every position counts as new again (a new first page). */
    public void reset() {
        exposed.clear();
    }

    public void release() {
        listener = null;
        exposed.clear();
    }
}

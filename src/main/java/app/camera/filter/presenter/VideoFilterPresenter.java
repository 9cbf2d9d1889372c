/*
 * Keeps a list of colour filters that EditSessionManager delivers and lets the user swipe between
 * neighbouring filters. The effect work is left to subclass methods such as applyFilter,
 * applyBlend and setFilter. A swipe sets currentFilter and nextFilter and applies both paths with
 * a blend. onShowChanged then posts fadeInTask or fadeOutTask on a Handler. These tasks step the
 * shared progress field every 50 ms until it reaches 1 or 0, and hideIndicatorTask hides the name
 * indicator 2 s later. The slide callbacks and fade tasks share currentIndex, secondIndex,
 * progress, forward and animating, and filterItems is guarded by locking on the list itself. After
 * release() the handler and layout are null.
 */
package app.camera.filter.presenter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.filter.VideoFilterLayout;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.video.decode.IdGenerator;

import app.log.Logger;

/**
 * 滤镜控制
 */

public abstract class VideoFilterPresenter<T> implements FilterPresenter {

    protected VideoFilterLayout layout;
    /**
     * Index in filterItems of the selected filter; moves to secondIndex only when a fade-in
     * completes, or through markSelected.
     */
    private int currentIndex = 0;
    /**
     * Index of the neighbouring filter being blended in during a slide.
     */
    private int secondIndex = 0;

    private LocalEffectItem currentFilter;
    private LocalEffectItem nextFilter;
    /**
     * Item kept by a subclass when it could not be applied yet.
     */
    protected LocalEffectItem pendingFilter;

    /** The colour filter in use, or null. */
    public LocalEffectItem getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Returns the same field as getCurrentFilter.
     */
    public LocalEffectItem getCurrentFilter2() {
        return currentFilter;
    }

    public int getFilterIndex() {
        return currentIndex;
    }

    /**
     * Filter name to select once a list arrives; reset to an empty string only after a matching
     * item is found.
     */
    private String pendingFilterName;
    /**
     * Names the subclass records when a blend reaches 1 (primary) or 0 (secondary).
     */
    protected String primaryFilterName;
    protected String secondaryFilterName;
    protected final List<LocalEffectItem> filterItems = new ArrayList<>();
    private boolean swapped = false;
    /**
     * Direction of the last slide; decides whether the fade tasks pass progress or 1 - progress to
     * applyBlend.
     */
    private boolean forward = false;

    /**
     * Blend position from 0 to 1 shared by the slide callbacks and fade tasks, clamped at both
     * ends by the fades.
     */
    private float progress;
    private Handler handler = new Handler();
    private boolean animating = false;

    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * defaultIndex means no engine effect has been added.
     */
    protected int engineHandle = IdGenerator.defaultIndex;

    protected Map<Integer, Object> extraParams = new androidx.collection.ArrayMap<>();
    protected Map<String, Object> stringParams = new androidx.collection.ArrayMap<>();

    /**
     * Element 0 holds the primary effect path and element 1 the secondary, or null; kept so
     * intensity changes can replay them.
     */
    protected String[] filterArgs = new String[2];
    protected float blend = 1.0F;
    protected boolean invert = false;

    protected float intensity = 1.0F;

    /**
     * Replaces the list under its lock, then schedules the indicator dots 100 ms later. A pending
     * name is looked up next. If there is none and nothing is selected, the default is chosen from
     * the first two items; a one-item list passes that item as both arguments.
     */
    EditSessionManager.FilterListener filterListener = new EditSessionManager.FilterListener() {
        @Override
        public void onReceiveFilterList(List<LocalEffectItem> items) {
            MLog.debug("VideoFilterPresenter", "onReceiveFilterList mFilterItems=" + items);
            synchronized (filterItems) {
                filterItems.clear();
                filterItems.addAll(items);
            }

            if (layout != null) {
                layout.postDelayed(updateIndicatorTask, 100L);
            }

            if (!TextUtils.isEmpty(pendingFilterName)) {
                LocalEffectItem filterInfo = VideoFilterPresenter.this.findFilterByName(pendingFilterName);
                if (filterInfo != null) {
                    Logger.infoFormat("VideoFilterPresenter", "onReceiveFilterList->findEffect, LocalEffectItem = %s", filterInfo.toString());
                    VideoFilterPresenter.this.setFilter(filterInfo);
                    // Cleared only on a match, so an unknown name is tried again on the next list
                    // delivery.
                    pendingFilterName = "";
                } else {
                    Logger.infoFormat("VideoFilterPresenter", "onReceiveFilterList->findEffect, LocalEffectItem = null, filterName = %s", pendingFilterName);
                }
            } else {
                if (VideoFilterPresenter.this.getCurrentFilter2() == null) {
                    Logger.info("VideoFilterPresenter", "onReceiveFilterList->mFilterName is empty or null, and getCurrentFilter() == null");
                    if (filterItems.size() > 0) {
                        applyDefaultFilter(filterItems.get(0), filterItems.size() > 1 ? filterItems.get(1) : filterItems.get(0));
                    }
                } else {
                    Logger.info("VideoFilterPresenter", "onReceiveFilterList->mFilterName is empty or null, and getCurrentFilter() != null");
                }
            }

        }
    };

    VideoFilterLayout.DoubleColorListener doubleColorListener = new VideoFilterLayout.DoubleColorListener() {

        @Override
        public void onSlideStart() {
            // While animating is set, fades step by 0.8 rather than 0.1; each slide callback
            // clears it again.
            animating = true;
            onShowChanged(true);
        }

        @Override
        public void onSlideForward(float progress) {
            animating = false;
            // Stops any fade or hide still running from an earlier gesture before the indices
            // change.
            cancelCallbacks();
            // Forward picks the previous index, wrapping from 0 to the last item.
            selectAdjacentFilter(true);
            forward = true;
            VideoFilterPresenter.this.progress = progress;
            synchronized (filterItems) {
                // Both indices must be inside the current list, since the list can be replaced
                // between gestures.
                if (filterItems.size() > currentIndex && filterItems.size() > secondIndex) {
                    currentFilter = filterItems.get(currentIndex);
                    nextFilter = filterItems.get(secondIndex);
                    // Forward blends the incoming filter as primary with weight progress; backward
                    // applies the current filter as primary with 1 - progress.
                    applyFilter(nextFilter.effectPath, currentFilter.effectPath, progress, swapped);
                    VideoFilterPresenter.this.setFilterNames(nextFilter.info.name, currentFilter.info.name);
                    if (layout != null) {
                        layout.setText(currentFilter.info.name);
                        layout.setPosition(currentIndex);
                        layout.setVisible(true);
                    }
                }
            }
        }

        @Override
        public void onSlideBackward(float progress) {
            animating = false;
            cancelCallbacks();
            selectAdjacentFilter(false);
            forward = false;
            VideoFilterPresenter.this.progress = progress;
            synchronized (filterItems) {
                if (filterItems.size() > currentIndex && filterItems.size() > secondIndex) {
                    currentFilter = filterItems.get(currentIndex);
                    nextFilter = filterItems.get(secondIndex);
                    applyFilter(currentFilter.effectPath, nextFilter.effectPath, 1 - progress, swapped);
                    VideoFilterPresenter.this.setFilterNames(currentFilter.info.name, nextFilter.info.name);
                    if (layout != null) {
                        layout.setText(currentFilter.info.name);
                        layout.setPosition(currentIndex);
                        layout.setVisible(true);
                    }
                }
            }
        }

        @Override
        public void onShowChanged(boolean show) {
            if (show) {
                // 50 ms delay before the first fade-in step; onFilterShow lets subclasses react
                // when the panel is shown.
                handler.postDelayed(fadeInTask, 50L);

				onFilterShow();
            } else {
                // Fading out keeps currentIndex, so the blend moves back to the filter selected
                // before the slide.
                handler.postDelayed(fadeOutTask, 50L);
            }
        }
    };

    /**
     * Only adds dots, one per list item, until the counts match; it never removes any.
     */
    private Runnable updateIndicatorTask = new Runnable() {
        @Override
        public void run() {
            MLog.debug("VideoFilterPresenter", "mFilterItems.addPoint");
            if (layout != null) {
                while (layout.getChildCounts() < filterItems.size()) {
                    layout.addPoint();
                }
            }
        }
    };

    /**
     * Each run adds 0.1, or 0.8 while animating, and posts itself again after 50 ms. Starting from
     * 0.3 while animating gives 1.1, which is clamped to 1. At 1 the neighbour becomes the current
     * filter, is marked selected, and the indicator is hidden 2 s later.
     */
    private Runnable fadeInTask = new Runnable() {
        @Override
        public void run() {
            if (animating) {
                progress += 0.8F;
            } else {
                progress += 0.1F;
            }

            if (progress >= 1) {
                progress = 1;
                currentIndex = secondIndex;
                synchronized (filterItems) {
                    if (filterItems.size() > currentIndex) {
                        currentFilter = filterItems.get(currentIndex);
                        markSelected(currentFilter);
                        layout.setText(currentFilter.info.name);
                        layout.setPosition(currentIndex);
                        handler.postDelayed(hideIndicatorTask, 2000);
                    }
                }
            } else {
                handler.postDelayed(fadeInTask, 50);
            }

            // The blend is sent even on the final step, so the subclass sees the exact endpoint
            // value.
            applyBlend(forward ? progress : 1 - progress);
        }
    };


    /**
     * Mirrors fadeInTask towards 0; reaching 0 only schedules the hide and changes no selection.
     */
    private Runnable fadeOutTask = new Runnable() {
        @Override
        public void run() {
            if (animating) {
                progress -= 0.8F;
            } else {
                progress -= 0.1F;
            }

            if (progress <= 0) {
                progress = 0;
                handler.postDelayed(hideIndicatorTask, 2000);
            } else {
                handler.postDelayed(fadeOutTask, 50);
            }

            applyBlend(forward ? progress : 1 - progress);
        }
    };

    private Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            // Posted on the handler, not the layout, so cancelCallbacks removes it.
            layout.setVisible(false);
        }
    };


    /**
     * The layout must not be null because it is dereferenced here; release() undoes both
     * registrations.
     */
    public VideoFilterPresenter(VideoFilterLayout layout) {
        this.layout = layout;
        EditSessionManager.getInstance().registerFilterListener(filterListener);

        this.layout.setDoubleColorListener(this.doubleColorListener);
    }

    /**
     * Returns the first item whose name equals the given one, case-sensitively; null or empty
     * names and items without info never match.
     */
    public LocalEffectItem findFilterByName(String name) {

        if (StringUtils.isNullOrEmpty(name))
            return null;

        synchronized (filterItems) {
            for (int i = 0; i < filterItems.size(); i++) {
                LocalEffectItem item = filterItems.get(i);
                if (item != null && item.info != null) {
                    if (name.equals(item.info.name))
                        return item;
                }
            }
        }

        return null;
    }

    public void release() {
        // Must run before handler and layout are set to null, since cancelCallbacks uses both.
        cancelCallbacks();
        handler = null;

        doubleColorListener = null;
        layout.setDoubleColorListener(null);
        layout = null;

        EditSessionManager.getInstance().unregisterFilterListener();

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    protected void onFilterShow() {


    }

    /**
     * Adds dots only while the layout has none, so the indicator is filled once.
     */
    public void fillIndicatorPoints() {
        if (layout != null && layout.getChildCounts() == 0) {
            while (layout.getChildCounts() < filterItems.size()) {
                layout.addPoint();
            }
        }
    }

    private void cancelCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(fadeOutTask);
            handler.removeCallbacks(fadeInTask);
            handler.removeCallbacks(hideIndicatorTask);
        }

        if (layout != null) {
            layout.removeCallbacks(updateIndicatorTask);
        }

    }

    /**
     * Sets currentFilter even if the item is not in the list. In that case currentIndex is
     * unchanged and every listed item with info is unchecked. Items are compared by info id, so a
     * different instance with the same id is selected.
     */
    protected void markSelected(LocalEffectItem item) {
        synchronized (filterItems) {
            currentFilter = item;
            for (int i = 0; i < filterItems.size(); i++) {
                LocalEffectItem newItem = filterItems.get(i);
                if (newItem != null && newItem.info != null) {
                    if (currentFilter.info.id == newItem.info.id) {
                        currentIndex = i;
                        if (!currentFilter.isChecked.get()) currentFilter.isChecked.set(true);
                    } else {
                        if (newItem.isChecked.get()) newItem.isChecked.set(false);
                    }
                }
            }
        }
    }


    public abstract void applyDefaultFilter(LocalEffectItem filterForward, LocalEffectItem filterBackFront);

    public void setFilterNames(String primaryName, String secondaryName) {
        this.primaryFilterName = primaryName;
        this.secondaryFilterName = secondaryName;
    }

    public void setPendingFilterName(String pendingFilterName) {
        this.pendingFilterName = pendingFilterName;
    }

    public void setTouchListener(View.OnTouchListener listener) {
        if (layout != null) {
            layout.setVideoFilterTouchListener(listener);
        }
    }

    public abstract void setFilter(LocalEffectItem item);

    public abstract void applyBlend(float progress);

    /**
     * Wraps at both ends. With 5 items, next from index 0 gives 4, and backward from index 4 gives
     * 0. An empty list leaves secondIndex unchanged.
     */
    private void selectAdjacentFilter(boolean next) {
        int count = filterItems.size();

        if (count <= 0) {
            return;
        }
        if (next) {
            if (currentIndex == 0) {
                secondIndex = count - 1;
            } else {
                secondIndex = currentIndex - 1;
            }
        } else {
            if (currentIndex == count - 1) {
                secondIndex = 0;
            } else {
                secondIndex = currentIndex + 1;
            }
        }
    }

    /**
     *
     * @param progress 0.0f - 1.0f
     */
    public abstract void setIntensity(float progress);

    public abstract float getIntensity();

    public abstract void applyFilter(String primaryName, String secondaryName, float blend, boolean invert);
}

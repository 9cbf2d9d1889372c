/*
 * Works out which adapter positions of a two-span staggered grid have newly come into view during
 * scrolling, and builds the statistics events for those items. attach installs the callback and a
 * scroll listener. On each scroll step outside a fling, and again when scrolling stops,
 * dispatchExposure computes the visible window, diffs it against the window from the previous
 * pass, stores the new window as shownRange and hands the difference to the callback. The set
 * passed on is the reused pendingPositions field, cleared on every pass, so a callback that keeps
 * the indices must copy them.
 */
package app.video.list;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ai.fly.base.service.ReportService;

import analytics.EventParams;
import analytics.MomentReportHelper;
import analytics.StatisticsReporter;
import app.log.Logger2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;

/**
 * 视频的曝光评估
 * <ul>
 *     <li>检测{@link #recyclerView}中可见的视频item</li>
 *     <li>通过放光监听{@link ExposureCallback}，回调新曝光的items</li>
 * </ul>
 */
public class VideoShowEvaluator {

    public interface ExposureCallback {
        void onExposed(Set<Integer> newIndices);
    }

    /**
     * 已曝光的{@link RecyclerView}视频项索引
     */
    public IndexRange shownRange = new IndexRange();
    /**
     * {@link RecyclerView}中的可见视频项索引
     */
    public IndexRange visibleRange = new IndexRange();

    /**
     * 收集到的可见新item的索引
     */
    public Set<Integer> pendingPositions = new HashSet<>();

    public ExposureCallback callback;

    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager layoutManager;

    /**
     * Sized for two spans; StaggeredGridLayoutManager rejects an array shorter than its span
     * count, so a grid with more spans would make the position lookups throw.
     */
    public int[] firstItemPositions = new int[2];
    public int[] lastItemPositions = new int[2];

    public VideoShowEvaluator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The RecyclerView must already have a StaggeredGridLayoutManager when this runs; any
        // other layout manager fails the cast, and a missing one leaves layoutManager null.
        layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
            // Reaching idle runs one final pass, which catches the resting position after a fling
            // whose steps were skipped below.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    dispatchExposure();
                    break;
            }
        }

        @Override
        public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
            // Steps made while settling, the momentum after a fling, are skipped, so only drags
            // and other non-settling scrolls are evaluated here.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                dispatchExposure();
            }
        }
    };

    /**
     * Comma-joins the ids without spaces: [3, 7, 9] gives "3,7,9" and an empty list gives an empty
     * string. Callers reject null and empty lists first.
     */
    public final String join(List<Long> list) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Long item : list) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * 分发曝光
     */
    public final void dispatchExposure() {
        // shownRange is updated even when no callback is attached, so positions that came into
        // view while detached are not reported after a later attach.
        Set<Integer> newIndices = collectVisiblePositions();
        if (!newIndices.isEmpty() && callback != null) {
            callback.onExposed(newIndices);
        }
    }

    /**
     * 收集可见item的索引{@link #pendingPositions}
     *
     * @return 新视频list的可见item的位置索引
     */
    public final Set<Integer> collectVisiblePositions() {

        layoutManager.findFirstVisibleItemPositions(firstItemPositions);
        layoutManager.findLastVisibleItemPositions(lastItemPositions);

        // Staggered columns do not keep first and last positions in order, so the range spans the
        // min and max of all four, ignoring -1 for an empty column. For example first {4, 5} and
        // last {9, 10} give 4..10.
        int minFirst = minValid(firstItemPositions[0], firstItemPositions[1]);
        minFirst = minValid(minFirst, lastItemPositions[0]);
        minFirst = minValid(minFirst, lastItemPositions[1]);

        int maxLast = Math.max(firstItemPositions[0], firstItemPositions[1]);
        maxLast = Math.max(maxLast, lastItemPositions[0]);
        maxLast = Math.max(maxLast, lastItemPositions[1]);

        // If every column reports -1 (no visible items), both bounds stay -1, the range counts as
        // unset and no indices are collected.
        visibleRange.setRange(minFirst, maxLast);
        // Only the previous pass's window is remembered, not every position ever shown. Windows
        // 4..10 then 6..13 give the new set {11, 12, 13}, and scrolling from 12..18 back to 4..10
        // reports 4..10 again.
        visibleRange.collectNewIndices(shownRange, pendingPositions);
        shownRange.copyFrom(visibleRange);
        return pendingPositions;
    }

    /**
     * Returns the smaller position and treats a negative one as absent: (-1, 5) gives 5 and (-1,
     * -1) gives -1.
     */
    private static int minValid(int a, int b) {
        return a < 0 ? b : b < 0 ? a : Math.min(a, b);
    }

    /**
     * 视频item点击&滑动事件上报
     * <br> id：VideoStatusOperationVV
     * <br> v1：mediaIds，逗号隔开
     * <br> v2：videoList类型
     * <br> v4：点击视频时或滑动时的item position index int
     *
     * @param mediaIdList       videoList的mediaId
     * @param videoListType     videoList类型
     * @param fromIndex         点击视频时或滑动时的item position index
     */
    public void reportOperationVV(List<Long> mediaIdList, int videoListType, int fromIndex) {
        // Null or empty lists send no event; otherwise one event carries every id in a single v1
        // value, along with the list type name and the index.
        if (mediaIdList == null || mediaIdList.isEmpty()) {
            return;
        }
        String params = EventParams.build("v1", join(mediaIdList), "v2", MomentReportHelper.listTypeName(videoListType), "v4", String.valueOf(fromIndex));
        StatisticsReporter.getInstance().report(RuntimeInfo.getAppContext(), "VideoStatusOperationVV", params);
    }

    /**
     * 视频曝光上报
     * <br> id：VideoStatusItemVideoVV
     * <br> v1：mediaIds，逗号隔开
     * <br> v2：videoList类型
     * <br> v3：视频跳转来源
     * <br> v4：点击视频时或滑动时的item position index int
     *
     * @param mediaIdList   videoList的mediaId
     * @param videoListType videoList类型，为1时同时上报视频浏览
     * @param fromIndex     点击视频时或滑动时的item position index
     * @param source        视频跳转来源
     */
    @SuppressLint("CheckResult")
    public void reportItemVideoVV(List<Long> mediaIdList, int videoListType, int fromIndex, String source) {
        if (mediaIdList == null || mediaIdList.isEmpty()) {
            return;
        }
        String params = EventParams.build("v1", join(mediaIdList), "v2", MomentReportHelper.listTypeName(videoListType), "v4", String.valueOf(fromIndex), "v3", source);
        StatisticsReporter.getInstance().report(RuntimeInfo.getAppContext(), "VideoStatusItemVideoVV", params);

        // Only list type 1 also sends a browse report, subscribed and observed on the io
        // scheduler. Success is ignored, a failure is only logged, and the returned Disposable is
        // discarded, which the CheckResult suppression permits.
        if (videoListType == 1) {
            Axis.Companion.getService(ReportService.class).reportVideoBrowse(mediaIdList)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(integer -> {
                    }, throwable -> Logger2.error("VideoShowEvaluator", throwable, "上报视频曝光失败"));
        }
    }

    /**
     * 清空已曝光与可见的记录
     */
    public void resetRanges() {
        shownRange.reset();
        visibleRange.reset();
    }

    /**
     * detach clears the callback and removes this same listener instance, so no positions are
     * evaluated until attach runs again.
     */
    public void attach(ExposureCallback exposureCallback) {
        callback = exposureCallback;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void detach() {
        callback = null;
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * 记录索引的范围，首尾均闭区间描述
     */
    public static class IndexRange {
        /**
         * -1 marks an unset bound. An unset range contains only index -1, so against it every real
         * position counts as new, and after resetRanges the next pass reports the whole visible
         * window.
         */
        public int start = -1;
        public int end = -1;

        /**
         * 设置范围的起始索引
         */
        public void setRange(int startIndex, int endIndex) {
            start = startIndex;
            end = endIndex;
        }

        /**
         * 取得相同值
         */
        public void copyFrom(IndexRange other) {
            start = other.start;
            end = other.end;
        }

        public final boolean isSet() {
            return start != -1 && end != -1;
        }

        /**
         * 索引是否在本范围内
         *
         * @param index 索引
         * @return 是否包含
         */
        public final boolean containsIndex(int index) {
            return start <= index && index <= end;
        }

        /**
         * 收集本范围在另一个范围中不存在的数据
         *
         * @param another      数据的比较范围
         * @param collectedSet 不存在数据的装载集合
         */
        public void collectNewIndices(IndexRange another, Set<Integer> collectedSet) {
            // The target set is cleared first, so it holds only this pass's result even when
            // nothing is collected.
            collectedSet.clear();
            if (!isSet()) { // 如果偶然把其他的未初始化范围传了进来，故此做检查
                return;
            }
            for (int i = start; i <= end; i++) {
                if (!another.containsIndex(i)) {
                    collectedSet.add(i);
                }
            }
        }

        public void reset() {
            start = -1;
            end = -1;
        }
    }
}

/*
 * Watches a RecyclerView that has a LinearLayoutManager and works out which completely visible
 * positions are new since the last check. It passes those positions to an ExposureListener. Two
 * VisibleRange objects hold the previous and the current visible span, and their difference is
 * gathered into one set that is reused. setListener has to be called before any scroll is tracked,
 * and release detaches the scroll listener and disposes the shared disposable. reportShow joins
 * positions into one comma-separated MaterialShowReport event. mPublishSub and disposable are
 * public so ShowReportObserver can complete and dispose them.
 */
package app.material.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.ixrino.PhpStatisticsService
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.ReplaySubject
import java.util.HashMap
import java.util.HashSet
import tv.athena.core.axis.Axis

class MaterialExposureTracker(recyclerView: RecyclerView) {
    private var firstVisiblePosition: Int = 0
    private var lastVisiblePosition: Int = 0
    private var listener: ExposureListener? = null

    private var recyclerView: RecyclerView? = null;
    /**
     * Set in init by a cast, so construction throws unless the RecyclerView already has a
     * LinearLayoutManager.
     */
    private var layoutManager: androidx.recyclerview.widget.LinearLayoutManager;
    var disposable: Disposable? = null
    private val shownRange: VisibleRange = VisibleRange()
    private val reportedRange: VisibleRange = VisibleRange()
    /**
     * This one set is cleared and refilled on every check and handed out as is. A listener that
     * keeps the reference sees it overwritten by the next scroll.
     */
    private val visibleIds: MutableSet<Int> = HashSet()

    /**
     * lateinit: reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mPublishSub: ReplaySubject<MutableList<Int>>

    init {
        this.recyclerView = recyclerView;
        layoutManager = recyclerView.layoutManager as LinearLayoutManager
    }

    fun setListener(onExposureListener: ExposureListener) {
        this.listener = onExposureListener;

        this.recyclerView?.addOnScrollListener(scrollListener)
    }

    fun release() {
        listener = null;
        this.recyclerView?.removeOnScrollListener(scrollListener)
        disposable?.dispose()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Checks are skipped while a fling settles. The idle state change below runs one check
            // once the fling stops.
            if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                checkExposure()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                checkExposure()
            }
        }
    }

    fun checkExposure() {
        val ids = computeVisibleIds()
        if (ids.isNotEmpty()) {
            ids.forEach {

            }

            listener?.onVisibleItemsChanged(ids = ids)
        }
    }

    /**
     * Takes the fully visible span, reports the positions not in the previous span, then stores
     * the new span. Example: previous 2..5 and now 4..8 yields {6, 7, 8}. If nothing is completely
     * visible, the layout manager returns -1 (NO_POSITION), the range is invalid and the set comes
     * back empty.
     */
    private fun computeVisibleIds(): MutableSet<Int> {

        firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()

        // Ordering the two positions with min and max keeps start <= end whatever the layout
        // manager returns.
        val start = minOf(firstVisiblePosition, lastVisiblePosition);
        val end = maxOf(firstVisiblePosition, lastVisiblePosition);

        reportedRange.set(start, end)

        reportedRange.collectMissing(shownRange, visibleIds)

        // Copied only after collecting, so the next check is compared against this span and not
        // the one before it.
        shownRange.copyFrom(reportedRange)

        return visibleIds;
    }

    /**
     * An inclusive span of adapter positions, where -1 in either bound means unset.
     */
    class VisibleRange {
        var start = -1
        var end = -1

        fun isValid(): Boolean {
            return start != -1 && end != -1
        }

        /**
         * Both ends are inclusive. An unset range (-1..-1) contains no valid position, so after a
         * reset every visible position counts as new.
         */
        fun contains(index: Int): Boolean {
            return (index >= start && index <= end)
        }

        fun reset() {
            start = -1;
            end = -1;
        }

        fun set(start: Int, end: Int) {
            this.start = start
            this.end = end
        }

        fun copyFrom(other: VisibleRange) {
            start = other.start
            end = other.end
        }

        //收集this中有而other中没有的位置，放到收集器中
        fun collectMissing(other: VisibleRange, collector: MutableSet<Int>) {
            // The collector is cleared even when this range is invalid, so callers never see
            // positions left over from an earlier check.
            collector.clear()
            if (!this.isValid()) {
                return
            }

            (start..end).forEach {
                if (!other.contains(it)) {
                    collector.add(it)
                }
            }
        }

    }


    /**
     * Null and empty lists are dropped here. reportShow also guards against an empty list itself.
     */
    fun reportIfNotEmpty(ids: MutableList<Int>?) {
        if (ids.isNullOrEmpty()) {
            return
        }

        reportShow(ids)
    }

    /**
     * After this, the next check treats every completely visible position as newly shown.
     */
    fun resetRanges() {
        shownRange.reset()
        reportedRange.reset()
    }

    private fun joinIds(ids:List<Int>): String {
        //将id数组用逗号连接起来
        val sb = StringBuffer()
        var first = true
        // Example: [3, 4, 7] becomes "3,4,7", with a comma only before the second and later ids.
        ids.forEach { id ->
            if (first) {
                first = false
            } else {
                sb.append(",")
            }
            sb.append(id)
        }
        return sb.toString()
    }

    fun reportShow(ids: List<Int>) {
        if(ids.isEmpty()) {
            return
        }

        val param = HashMap<String,String>()
        param["Ids"] = joinIds(ids);

        // If the statistics service cannot be resolved, the safe call skips the event and nothing
        // is sent.
        Axis.getService(PhpStatisticsService::class.java)?.onEvent("MaterialShowReport", param)
    }

    /**
     * 曝光Listener
     */
    interface ExposureListener {
        /**
         * 在显示条目改变时回调
         * @param ids 新出现的条目位置
         */
        fun onVisibleItemsChanged(ids: MutableSet<Int>?)
    }
}

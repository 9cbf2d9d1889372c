/*
 * Tracks which adapter positions of a staggered grid newly came into view, and reports exposed ids
 * as a statistic event. On each scroll step outside settling, and when scrolling goes idle, it
 * reads the first and last visible positions of two spans and forms a range from them. It then
 * hands the listener the positions in that range that were not in the previous one. setListener
 * attaches the scroll listener and clearListener detaches it; reset forgets the previous range, so
 * everything visible counts as new again.
 */
package f.s.layout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import f.s.channel.ChannelManager
import kotlin.math.max
import kotlin.math.min

class VisibleRangeTracker(var recyclerView: RecyclerView? = null) {
    class Range2 {
        var start = -1
        var end = -1

        constructor()

        fun contains(index: Int): Boolean {
            return start <= index && index <= end
        }

        /**
         * Result is cleared first and stays empty when this range is invalid. For example, this
         * 4..10 against target 2..7 gives {8, 9, 10}.
         */
        fun collectMissing(target: Range2, result: MutableSet<Int>) {
            result.clear()
            if (isValid()) {
                for (i in start..end) {
                    if (!target.contains(i)) {
                        result.add(i)
                    }
                }
            }
        }

        /**
         * A -1 at either end means no range, as after clear or when no item is visible.
         */
        fun isValid(): Boolean {
            return start != -1 && end != -1
        }

        fun clear() {
            start = -1
            end = -1
        }

        fun set(start: Int, end: Int) {
            this.start = start
            this.end = end
        }

        fun copyFrom(other: Range2) {
            start = other.start
            end = other.end
        }
    }

    private var listener: Listener? = null
    private val lastRange = Range2()
    private val currentRange = Range2()
    private val changedItems: MutableSet<Int> = HashSet()
    private val firstPositions = IntArray(2)
    private val lastPositions = IntArray(2)
    /**
     * Read once at construction, so assigning recyclerView later does not change it. A layout
     * manager that is not a StaggeredGridLayoutManager makes construction throw.
     */
    private var layoutManager = recyclerView?.layoutManager as StaggeredGridLayoutManager?

    private fun dispatchChanges() {
        val cs = computeChanges()
        if (cs.isNotEmpty()) {
            listener?.onItemsChanged(cs)
        }
    }


    /**
     * Where both are negative, b is returned, so an all-empty grid yields -1.
     */
    private fun minValid(a: Int, b: Int): Int {
        return if (a < 0) b else if (b < 0) a else min(a, b)
    }

    fun computeChanges(): Set<Int> {

        layoutManager?.findFirstVisibleItemPositions(firstPositions)
        layoutManager?.findLastVisibleItemPositions(lastPositions)
        // The range spans the smallest and largest of the four positions, ignoring -1 for an empty
        // column. For example, first {4,5} and last {9,10} give 4..10.
        val minIndex = minValid(minValid(firstPositions[0], firstPositions[1]), minValid(lastPositions[0], lastPositions[1]))
        val maxIndex = max(max(firstPositions[0], firstPositions[1]), max(lastPositions[0], lastPositions[1]))
        currentRange.set(minIndex, maxIndex)
        // Diffs against the previous range before overwriting it, so positions already on screen
        // are not reported again.
        currentRange.collectMissing(lastRange, changedItems)
        lastRange.copyFrom(currentRange)
        // This is the shared set that the next call clears and refills, so callers must copy it to
        // keep it.
        return changedItems
    }

    fun reportExposure(exposedIds: List<Long>?) {
        // Sends one event with the ids joined by commas, for example [3, 7] as "3,7". Nothing is
        // sent for a null or empty list or when no reporter exists.
        if (exposedIds.isNullOrEmpty()) return
        ChannelManager.statistic?.report(
            "50001",
            "0004",
            hashMapOf("key1" to exposedIds.joinToString(","))
        )
    }

    fun reset() {
        // The next computation then treats the whole visible range as new.
        lastRange.clear()
        currentRange.clear()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // During a fling, steps are skipped; the settled position is caught by the idle
            // callback below.
            if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                dispatchChanges()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                dispatchChanges()
            }
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
        recyclerView?.addOnScrollListener(scrollListener)
    }

    fun clearListener() {
        this.listener = null
        recyclerView?.removeOnScrollListener(scrollListener)
    }

    interface Listener {
        fun onItemsChanged(changedItems: Set<Int>)
    }

    class Default
}

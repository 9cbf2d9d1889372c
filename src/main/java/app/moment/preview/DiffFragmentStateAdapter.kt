/*
 * Drives a ViewPager2 fragment adapter from whole-list submissions. submitList compares the new
 * list with the current one, handles the clearing and first-fill cases on the spot, and otherwise
 * hands both lists to DiffTask through TaskRunner on an io thread. The diff result comes back on
 * the main thread, where it replaces currentList, is dispatched to the adapter and is reported
 * through onCurrentListChanged. submitVersion is shared state: each call bumps it, and a result is
 * applied only if no later submit happened meanwhile. disposable holds the pending diff
 * subscription, which disposePending and onDestroy cancel.
 */
package app.moment.preview

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.cache.task.Task
import app.cache.task.TaskRunner
import app.log.Logger2
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class DiffFragmentStateAdapter<T> : FragmentStateAdapter {
    private var currentList: List<T> = ArrayList()
    private var disposable: Disposable? = null
    private var diffCallback: DiffUtil.ItemCallback<T>? = null

    /**
     * Counts submitList calls; an async diff carries the value from its own call and is dropped if
     * this counter has moved on.
     */
    private var submitVersion = 0

    fun getCurrentList(): List<T> {
        return currentList
    }

    fun getSubmitVersion(): Int {
        return submitVersion
    }

    fun setDiffCallback(itemCallback: DiffUtil.ItemCallback<T>?) {
        diffCallback = itemCallback
    }

    fun disposePending() {
        disposable?.dispose()
    }

    constructor(fragmentActivity: FragmentActivity) : this(
        fragmentActivity.supportFragmentManager,
        fragmentActivity.lifecycle,
    )

    constructor(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
    ) : super(fragmentManager, lifecycle)

    /**
     * Picks one of four paths. Example: current [a,b] and new [b,c] go to the async diff; current
     * [] and new [a] are inserted at once; new null or [] clears; an equal list returns.
     */
    fun submitList(newList: List<T>?) {

        // Bumped before any early return, so even a call that changes nothing makes any in-flight
        // diff result stale.
        val submitItemVersion = ++submitVersion

        // Uses structural List equality, so a different list object holding equal items is ignored
        // too.
        if (newList == currentList) {
            return
        }

        // True only when both lists are empty, so there is nothing to notify.
        if (newList != null && newList.size == currentList.size && currentList.isEmpty()) {
            return
        }

        val previousList = currentList
        // Clearing happens synchronously, and any pending diff is disposed first so it cannot
        // later bring old items back.
        if (newList == null || newList.isEmpty()) {
            disposePending()
            val countRemoved = currentList.size
            currentList = ArrayList()
            notifyItemRangeRemoved(0, countRemoved)
            onCurrentListChanged(previousList, currentList)
            return
        }

        if (currentList.isNotEmpty()) {
            // A snapshot of the current list, so the background diff reads a list that does not
            // change while it runs.
            var oldList = ArrayList<T>(currentList)
            var newList = newList

            calculateDiffAsync(oldList, newList, submitItemVersion)
            return
        }


        // Going from empty to non-empty needs no diff: the whole new list is a range insert at
        // position 0.
        disposePending()
        currentList = newList
        notifyItemRangeInserted(0, newList.size)
        onCurrentListChanged(previousList, currentList)
    }

    fun calculateDiffAsync(
        oldList: List<T>, newList: List<T>,
        submitVersion: Int,
    ) {
        // Only one diff is kept alive; each new request disposes the previous subscription before
        // starting.
        disposePending()
        val diffTask = DiffTask(oldList, newList, diffCallback)
        TaskRunner.run(diffTask)
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Pair<List<T>, DiffUtil.DiffResult>> {
                override fun onComplete() {
                    Logger2.info(
                        TAG,
                        "diff onComplete.listsize:" + newList.size
                    )
                }

                override fun onSubscribe(d: Disposable) {
                    // Stored so that disposePending can cancel this diff.
                    disposable = d
                }

                override fun onNext(resultDiff: Pair<List<T>, DiffUtil.DiffResult>) {
                    // a newer submitList call makes this result outdated
                    if (getSubmitVersion() == submitVersion) {
                        // currentList is swapped before dispatchUpdatesTo, so item count and ids
                        // read during dispatch already reflect the new list.
                        val previousList = currentList
                        currentList = resultDiff.first
                        resultDiff.second.dispatchUpdatesTo(this@DiffFragmentStateAdapter)
                        onCurrentListChanged(previousList, currentList)
                    }
                }

                override fun onError(e: Throwable) {
                    Logger2.error(
                        TAG,
                        "diff onError",
                        e
                    )
                }

            })
    }


    open fun onCurrentListChanged(
        previousList: List<T>,
        currentList: List<T>,
    ) {
    }

    /**
     * Background task that diffs two fixed lists with the item callback and returns the new list
     * together with its DiffResult, for the main thread to apply.
     */
    class DiffTask<T>(
        private val oldList: List<T>,
        private val newList: List<T>,
        private val diffCallback: DiffUtil.ItemCallback<T>?,
    ) : Task<Pair<List<T>, DiffUtil.DiffResult>> {

        /**
         * Written by cancel() and read on the diffing thread, hence volatile.
         */
        @Volatile
        private var isCancelled = false


        override fun cancel() {
            isCancelled = true
        }


        override fun execute(): Pair<List<T>, DiffUtil.DiffResult> {
            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return oldList.size
                }

                override fun getNewListSize(): Int {
                    return newList.size
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    // Once cancelled, every pair counts as different, so the rest of the diff
                    // finishes without calling diffCallback.
                    if (isCancelled) {
                        return false
                    }
                    // Two non-null items defer to diffCallback, or are different if none is set;
                    // two nulls count as the same item, and a single null counts as different.
                    return if (oldItem != null && newItem != null) diffCallback?.areItemsTheSame(
                        oldItem,
                        newItem
                    ) ?: false else oldItem == null && newItem == null
                }


                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int,
                ): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    if (isCancelled) {
                        return false
                    }
                    // Both null means equal. Exactly one null raises AssertionError, because
                    // areItemsTheSame already called such a pair different.
                    if (oldItem == null || newItem == null) {
                        if (oldItem == null && newItem == null) {
                            return true
                        }
                        throw AssertionError()
                    }
                    return diffCallback?.areContentsTheSame(oldItem, newItem) ?: false

                }

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    if (oldItem == null || newItem == null) {
                        throw AssertionError()
                    }
                    return diffCallback?.getChangePayload(
                        oldItem,
                        newItem
                    ) ?: false
                }
            })
            // Returns newList itself, which becomes currentList in onNext.
            return Pair(newList, diffResult)
        }
    }

    /**
     * Call this when the owner is torn down, so no diff result is delivered afterwards.
     */
    fun onDestroy() {
        disposePending()
    }

    companion object {
        private const val TAG = "BaseFragmentStateAdapter"
    }
}

/*
 * FragmentStateAdapter base that replaces its items through submitList. It diffs the old and new
 * lists on an IO thread and applies the result on the main thread. Each call bumps requestVersion,
 * and a diff result is applied only if no later submitList came in meanwhile. A pending diff is
 * disposed when a new diff starts, when the list is cleared or set directly, and on onDestroy.
 * Subclasses supply diffCallback and get onListChanged after every applied change.
 */
package app.bgcategory.ui

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DiffUtil.Callback
import androidx.recyclerview.widget.DiffUtil.DiffResult
import androidx.recyclerview.widget.DiffUtil.calculateDiff
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.cache.task.Task
import app.cache.task.TaskRunner
import app.log.Logger2
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * base adapter for support diff list items.
 */
abstract class BaseDiffPagerAdapter<T : Any>(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {


    constructor(fragmentActivity: FragmentActivity) : this(fragmentActivity.supportFragmentManager, fragmentActivity.lifecycle)


    /**
     * When this is null, every items-the-same check returns false, so a diff treats all entries as
     * removed and re-added.
     */
    var diffCallback: DiffUtil.ItemCallback<T>? = null

    /**
     * data list
     */
    var items: List<T> = ArrayList()
        private set

    private var disposable: Disposable? = null

    /**
     * Incremented on every submitList, even calls that return early, so any diff still running
     * from an earlier call is discarded.
     */
    var requestVersion = 0
        private set
    /**
     * computes the diff on a background thread when both lists have items,
     * so the main thread is not blocked.
     *
     * @param list new items.
     */
    fun submitList(list: List<T>?)
    {
        requestVersion++
        val version = requestVersion
        // The same instance or equal contents (List equality) means there is nothing to update.
        if (list == items)
            return

        // Both lists are empty, so there is nothing to remove or insert.
        if (list != null && list.size == items.size && items.isEmpty()) {
            return
        }

        val oldList = items
        //new list is null or empty, clear the items.
        if (list == null || list.isEmpty()) {
            disposePending()
            // Size is captured before items is replaced; for example, 3 old entries give
            // notifyItemRangeRemoved(0, 3).
            val size = items.size
            items = ArrayList()
            notifyItemRangeRemoved(0, size)
            onListChanged(oldList, items)
            return
        }

        //new list is not empty and old list is empty,add the new items.
        if (items.isNotEmpty()) {
            //old list not empty compute diff
            submitDiff(ArrayList(items), list, version)
        } else {
                // With the old list empty, the new list is stored by reference and announced as
                // one inserted range; for example, 5 items give notifyItemRangeInserted(0, 5).
                disposePending()
                items = list
                notifyItemRangeInserted(0, items.size)
                onListChanged(oldList, items)
            }

    }


    fun onDestroy() {
        disposePending()
    }

    private fun disposePending() {
        disposable?.dispose()
    }

    /**
     * oldList is a copy of items made by submitList; DiffTask runs on Schedulers.io and its result
     * is observed on the main thread.
     */
    private fun submitDiff(
        oldList: List<T>,
        newList: List<T>,
        version: Int
    ) {
        // Only one diff runs at a time, because starting a new one disposes the previous
        // subscription.
        disposePending()

        TaskRunner.run(DiffTask(oldList, newList, diffCallback))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Pair<List<T>, DiffResult>> {
                override fun onComplete() {
                    Logger2.info(
                        "BaseFragmentStateAdapter",
                        "diff onComplete.listsize:" + newList.size
                    )
                }

                override fun onSubscribe(d: Disposable) {
                    // Kept so that disposePending, called by submitList, submitDiff or onDestroy,
                    // can cancel this diff.
                    disposable = d
                }

                override fun onNext(resultDiffPair: Pair<List<T>, DiffResult>) {
                    //version is changed maybe other list request come in.
                    if (requestVersion != version) return
                    // Stale results were filtered out above; items is swapped before
                    // dispatchUpdatesTo so the item count matches the notifications being sent.
                    val oldList = items
                    items = resultDiffPair.first
                    resultDiffPair.second.dispatchUpdatesTo(this@BaseDiffPagerAdapter)
                    onListChanged(oldList, items)
                }

                override fun onError(e: Throwable) {
                    // On failure items stays unchanged and no notification is sent.
                    Logger2.error("BaseFragmentStateAdapter", "diff onError", e)
                }
            })
    }


    private class DiffTask<T>(
        private val oldList: List<T>,
        private val newList: List<T>,
        private val callback: DiffUtil.ItemCallback<T>?
    ) : Task<Pair<List<T>, DiffResult>> {
        /**
         * Set by cancel, possibly from another thread, and read during the diff; volatile keeps
         * that write visible.
         */
        @Volatile
        private var cancelled = false

        override fun cancel() {
            cancelled = true
        }

        override fun execute(): Pair<List<T>, DiffResult> {
            val diffResult: DiffResult = calculateDiff(object : Callback() {
                override fun getOldListSize(): Int {
                    return oldList.size
                }

                override fun getNewListSize(): Int {
                    return newList.size
                }

                override fun areItemsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    // After cancel, every pair is reported as different; two nulls count as the
                    // same item, and a null against a non-null counts as different.
                    return if (cancelled) {
                        false
                    } else if (oldItem != null && newItem != null) {
                        callback?.areItemsTheSame(oldItem, newItem) ?: false
                    } else if (oldItem == null && newItem == null) {
                        true
                    } else {
                        false
                    }
                }



                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    return if (cancelled) {
                        false
                    } else if (oldItem != null && newItem != null) {
                        callback?.areContentsTheSame(oldItem, newItem) ?: false
                    } else if (oldItem == null && newItem == null) {
                        true
                    } else {
                        // DiffUtil asks about contents only for pairs that areItemsTheSame
                        // accepted, so a null paired with a non-null is treated as impossible
                        // here.
                        throw AssertionError()
                    }
                }

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    if (oldItem != null && newItem != null) {
                        // The payload comes from the item callback; with no callback or a null
                        // payload, false is returned instead.
                        return callback?.getChangePayload(oldItem, newItem)
                            ?: false
                    } else {
                        throw AssertionError()
                    }
                }
            })
            // The new list is returned together with its diff, so onNext installs exactly the list
            // the diff was computed against.
            return Pair(newList, diffResult)
        }
    }

    /**
     * call when [items] change.
     */
    open fun onListChanged(previousList: List<T>, currentList: List<T>) {

    }

    private class EmptyDiffHolder
}

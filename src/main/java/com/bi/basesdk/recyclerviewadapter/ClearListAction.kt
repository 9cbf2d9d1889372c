/*
 * Empties the adapter's data list, taking no lock of its own.
 */
package com.bi.basesdk.recyclerviewadapter

internal class ClearListAction<S>(private val adapter: ConcurrentBaseRecyclerViewAdapter<*, S>) : () -> Unit {
    override fun invoke() {
        adapter.dataList.clear()
    }
}

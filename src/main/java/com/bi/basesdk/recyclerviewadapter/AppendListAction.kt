/*
 * Appends a list to the adapter's data list and returns addAll's result, taking no lock of its
 * own.
 */
package com.bi.basesdk.recyclerviewadapter

internal class AppendListAction<S>(private val adapter: ConcurrentBaseRecyclerViewAdapter<*, S>, private val list:List<S>): () -> Boolean {
    override fun invoke(): Boolean {
        return adapter.dataList.addAll(list)
    }
}

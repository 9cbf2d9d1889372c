/*
 * Hands back the adapter's live data list itself, not a copy.
 */
package com.bi.basesdk.recyclerviewadapter

//获取list
internal class GetDataListAction<S>(private val adapter: ConcurrentBaseRecyclerViewAdapter<*, S>) : () -> List<S> {
    override fun invoke(): List<S> {
       return adapter.dataList
    }
}

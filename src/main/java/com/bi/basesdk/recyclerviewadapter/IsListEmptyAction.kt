/*
 * Reports whether the adapter's data list is empty, taking no lock of its own.
 */
package com.bi.basesdk.recyclerviewadapter

//判断集合是否为空
 internal class IsListEmptyAction<S>(private val adapter: ConcurrentBaseRecyclerViewAdapter<*, S>) : () -> Boolean {
    override fun invoke(): Boolean {
        return adapter.dataList.isEmpty()
    }
}

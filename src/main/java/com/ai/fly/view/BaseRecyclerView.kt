package com.ai.fly.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The app's RecyclerView for feeds and lists; adds the first and last visible positions for linear
 * and staggered layouts.
 */
open class BaseRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /** The smallest visible adapter position, or -1 when nothing is laid out. */
    fun firstVisibleItemPosition(): Int = when (val lm = layoutManager) {
        is LinearLayoutManager -> lm.findFirstVisibleItemPosition()
        is StaggeredGridLayoutManager -> lm.findFirstVisibleItemPositions(null).filter { it >= 0 }.minOrNull() ?: -1
        else -> -1
    }

    /** The largest visible adapter position, or -1 when nothing is laid out. */
    fun lastVisibleItemPosition(): Int = when (val lm = layoutManager) {
        is LinearLayoutManager -> lm.findLastVisibleItemPosition()
        is StaggeredGridLayoutManager -> lm.findLastVisibleItemPositions(null).maxOrNull() ?: -1
        else -> -1
    }
}

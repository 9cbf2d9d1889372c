/*
 * Subclasses RecyclerView to report the first and last visible adapter positions and the visible
 * child count, whichever of the three stock layout managers is attached. A staggered grid reports
 * one position per span, so the two helpers reduce that array to its lowest first or its highest
 * last position. With no layout manager attached, each query throws; with an unrecognised manager,
 * the position queries return 0.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class ChannelBaseRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Needs a non-empty array because it seeds from index 0; for example [4, 9, 6] gives 9.
     */
    fun findMax(lastPositions: IntArray): Int {
        var max = lastPositions[0]
        for (value in lastPositions) {
            if (value >= max) {
                max = value
            }
        }
        return max
    }

    /**
     * Same seeding rule as findMax; for example [5, 2, 8] gives 2.
     */
    fun findMin(lastPositions: IntArray): Int {
        var min = lastPositions[0]
        for (value in lastPositions) {
            if (value < min) {
                min = value
            }
        }
        return min
    }


    fun firstVisibleItemPosition(): Int {
        val layoutManager = layoutManager
            ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
        return when (layoutManager) {
            is GridLayoutManager -> {
                layoutManager.findFirstVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                layoutManager.findFirstVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                // Sized to spanCount so the manager can fill one slot per span before the smallest
                // is taken.
                val lastPositions = IntArray(layoutManager.spanCount)
                layoutManager.findFirstVisibleItemPositions(lastPositions)
                findMin(lastPositions)
            }
            else -> 0
        }
    }

    fun lastVisibleItemPosition(): Int {
        val layoutManager = layoutManager
            ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
        return when (layoutManager) {
            is GridLayoutManager -> {
                layoutManager.findLastVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                layoutManager.findLastVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                val lastPositions = IntArray(layoutManager.spanCount)
                layoutManager.findLastVisibleItemPositions(lastPositions)
                findMax(lastPositions)
            }
            else -> {
                0
            }
        }
    }

    /**
     * Counts the child views currently attached to the layout manager, not the adapter's items.
     */
    fun visibleItemCount(): Int {
        return layoutManager?.childCount
            ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
    }
}

/*
 * Wraps history entries across lines and asks, through addExpandHandlerListener, for an expand
 * entry when the children outnumber maxCount. The check runs in onLayout at most once per cycle.
 * resetExpandState starts a new cycle, and both setMaxLine and wordsDelete call it.
 */
package com.ai.fly.material.home.search.widget

import android.content.Context
import android.util.AttributeSet

class SearchHistoryLayout : LineBreakLayout {

    var addExpandHandlerListener: Function0<Boolean>? = null
    private var mHasAddExpandHandler = false
    private var mMarkMaxCount = -1   //用于恢复展开前给定的最大行数

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun resetExpandState() {
        mHasAddExpandHandler = false
        mMarkMaxCount = -1
        requestLayout()
    }

    //删除或者收起的时候需要恢复展开前的状态
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        // A count saved when the listener fired is written back before the parent lays out; -1
        // means none is saved.
        if (mMarkMaxCount > 0){
            maxCount = mMarkMaxCount
        }
        super.onLayout(changed, l, t, r, b)
        // For example, maxCount 5 with 7 children saves 5, sets the flag and calls the listener
        // once; later layouts skip this until the flag is reset.
        if (!mHasAddExpandHandler && maxCount < childCount) {
            mMarkMaxCount = maxCount
            mHasAddExpandHandler = true
            addExpandHandlerListener?.invoke()
        }
    }

    override fun setMaxLine(maxLine: Int) {
        // The reset makes the next layout check the new limit again.
        super.setMaxLine(maxLine)
        resetExpandState()
    }

    //当有删除操作是需要恢复展开前的状态
    fun wordsDelete() {
        resetExpandState()
    }
}

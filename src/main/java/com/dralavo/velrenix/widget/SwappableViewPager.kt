/*
 * A ViewPager whose swipe paging can be turned off and whose one-argument page changes follow a
 * fixed animation choice; both flags are read from XML attributes in the constructors, and
 * canScroll can also be changed in code, taking effect on the next touch event.
 */
package com.dralavo.velrenix.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.dralavo.velrenix.R

/**
 * 是否可以滑动的ViewPager
 *
 */
class SwappableViewPager : ViewPager {

    /**
     * 可以滑动?默认可以滑动
     */
    @get:JvmName("isCanScroll")
    var canScroll = true

    /**
     * 平滑动画滑动？
     */
    private var smoothScroll: Boolean = false

    constructor(context: Context) : super(context) {
        initAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    /**
     * Visits only the attributes set in the layout, so unset ones keep the field defaults of
     * scrolling on and no smooth animation.
     */
    fun initAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwappableViewPager)
        val n = typedArray.indexCount
        for (i in 0 until n) {
            val attr = typedArray.getIndex(i)
            when {
                attr == R.styleable.SwappableViewPager_canScroll -> canScroll = typedArray.getBoolean(attr, true)
                attr == R.styleable.SwappableViewPager_smoothScroll -> smoothScroll = typedArray.getBoolean(attr, false)
            }
        }
        typedArray.recycle()
    }


    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (canScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (canScroll) {
            return super.onTouchEvent(ev)
        }
        return false
    }

    /**
     * Without an animation argument the page jumps unless smoothScroll was set true in XML.
     */
    override fun setCurrentItem(item: Int) {
        setCurrentItem(item, smoothScroll)
    }
}

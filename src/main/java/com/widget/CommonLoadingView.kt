/*
 * A full-screen loading overlay that inflates its layout and attaches itself over an Activity's
 * content frame. show and hide toggle its visibility and track the state in isShowing. When
 * intercept is on the view is clickable, so touches on it are consumed instead of reaching the
 * content underneath.
 */
package com.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

class CommonLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private var mIntercept: Boolean = false
    /**
     * 当前是否正在显示
     */
    var isShowing: Boolean = false
        private set

    init {
        View.inflate(context, R.layout.common_loading_view, this)
        // Runs while mIntercept is still false, so a new view starts non-clickable until
        // init(true) is called.
        init(mIntercept)
    }

    fun attachToParent(act: Activity?) {
        // 添加到父容器
        if (act == null) {
            return
        }
        act.window.apply {
                // MATCH_PARENT in the content frame covers the whole content area. A second call
                // without removing the view first makes addView throw, because the view already
                // has a parent.
                decorView.findViewById<FrameLayout>(android.R.id.content)
                        .addView(this@CommonLoadingView,
                                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }
    }

    fun hide() {
        isShowing = false
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space and receives no
        // touches.
        visibility = View.GONE
    }

    fun init(intercept: Boolean) {
        mIntercept = intercept
        isClickable = intercept
    }

    fun show() {
        isShowing = true
        visibility = View.VISIBLE
    }

}

/*
 * Full-screen loading overlay that inflates its own layout and can add itself over an activity's
 * content. show and hide toggle its visibility, and isShowing mirrors that state.
 */
package com.ai.fly.base.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.ai.fly.base.R

/**
 * @description LoadingView
 */

class CommonLoadingView : RelativeLayout {
    private var mIntercept = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        View.inflate(context, R.layout.common_loading_view, this)
        // mIntercept is false at this point, so the view starts non-clickable and touches pass
        // through it until init(true) is called.
        init(mIntercept)
    }

    fun attachToParent(activity: Activity?) {
        if (activity == null) {
            return
        }

        val contentView: FrameLayout = activity.window.decorView.findViewById(android.R.id.content)

        val layoutParams =
            FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )

        // Call this only once, because adding a view that already has a parent throws.
        contentView.addView(this, layoutParams)
    }

    fun init(intercept: Boolean) {
        mIntercept = intercept
        isClickable = intercept
    }

    var isShowing = false
        private set

    fun show() {
        isShowing = true
        visibility = VISIBLE
    }

    fun hide() {
        isShowing = false
        visibility = GONE
    }

}

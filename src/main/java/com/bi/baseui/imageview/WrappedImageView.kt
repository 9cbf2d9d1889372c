/*
 * An ImageView that runs an optional callback after each invalidate(), so other code can follow
 * redraw requests.
 */
package com.bi.baseui.imageview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class WrappedImageView : ImageView {

    private var mInvalidateCallback: Runnable? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun invalidate() {
        super.invalidate()
        mInvalidateCallback?.run()
    }

    /**
     * Only one callback is kept; each call replaces the previous one.
     */
    fun setInvalidateCallback(runnable: Runnable) {
        mInvalidateCallback = runnable
    }
}

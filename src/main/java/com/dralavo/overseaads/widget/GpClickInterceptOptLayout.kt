/*
 * Keeps touch gestures away from its child views whenever intercepting is switched on; otherwise
 * touches reach children as usual.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * Layout that can keep touch events away from its children.
 */
class GpClickInterceptOptLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
	LinearLayout(context, attrs, defStyleAttr) {
	
	/**
	 * False at first, so children receive touches until childClickDisable(true) is called.
	 */
	private var childClickIntercepted = false
	
	fun childClickDisable(childClickIntercepted: Boolean) {
		this.childClickIntercepted = childClickIntercepted
	}
	
	/**
	 * Returning true takes the gesture from the children before they see it.
	 */
	override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
		return childClickIntercepted
	}
	
}

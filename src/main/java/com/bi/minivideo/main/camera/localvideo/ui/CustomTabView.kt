/*
 * Inflates a tab layout into this FrameLayout and exposes setters for the tab's title text, color
 * and typeface and for showing or hiding a dot view. Both child views are looked up once in init,
 * and each setter does nothing if its view was not found.
 */
package com.bi.minivideo.main.camera.localvideo.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.bi.minivideo.main.R

class CustomTabView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var mRootView: View? = null
    private var titleView: TextView? = null
    private var redDotView: View? = null

    init {
        mRootView = LayoutInflater.from(context).inflate(
            R.layout.layout_custom_community_tabview,
            this,
            true
        )
        titleView = mRootView?.findViewById(R.id.tab_view_title)
        redDotView = mRootView?.findViewById(R.id.tab_view_red_dot)
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it straight to
     * the dot view.
     */
    fun setRedDotVisible(visibility: Int) {
        redDotView?.visibility = visibility
    }

    fun setTitleText(title: String) {
        titleView?.text = title
    }

    /**
     * When bold is true, the given typeface is applied with the bold style; when false, the
     * typeface argument is ignored and a normal "roboto" typeface is created and applied instead.
     */
    fun setTitleTextBold(fontfamily: Typeface, bold: Boolean) {

        if (bold) {
            titleView?.setTypeface(fontfamily, Typeface.BOLD)
        } else {

            var fnormal = Typeface.create("roboto", Typeface.NORMAL)
            titleView?.setTypeface(fnormal)
        }

    }

    fun setTitleTextColor(@ColorInt color: Int) {
        titleView?.setTextColor(color)
    }
}

/*
 * Replaces the Toolbar's built-in title and subtitle with two TextViews inflated from a custom
 * layout into the toolbar itself. Every title and subtitle getter, setter, colour and text
 * appearance override goes to those views, which are looked up by id on each call. The text
 * setters also copy their value into two public fields. If a view is missing, the safe calls make
 * setters do nothing and getters return null for the title or an empty string for the subtitle.
 */
package com.dralavo.velrenix.bgcategory.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.dralavo.velrenix.R

/**
 * 定制化的toolbar
 *
 */
class SydeZoCategoryToolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : Toolbar(context, attrs, defStyleAttr) {
    /**
     * Holds the last text passed to setTitle, but getTitle ignores it and reads the TextView
     * instead.
     */
    var titleText: CharSequence? = null
    var subTitleText: CharSequence? = null

    init {
        // Inflating with this toolbar as the root adds the layout's views as children, so the
        // findViewById calls below can find the title and subtitle views.
        inflate(context, R.layout.tmp_bg_category_toolbar_layout, this)
    }


    override fun getTitle(): CharSequence? {
        return this.findViewById<TextView>(R.id.toolbarTitleTv)?.text
    }

    override fun getSubtitle(): CharSequence {
        return this.findViewById<TextView>(R.id.toolbarSubTitleTv)?.text ?: ""
    }

    override fun setTitle(title: CharSequence?) {
        this.titleText = title
        this.findViewById<TextView>(R.id.toolbarTitleTv)?.text = title
    }

    override fun setTitle(resId: Int) {
        setTitle(resources.getText(resId))
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        subTitleText = subtitle
        // Only null hides the subtitle view; an empty string leaves it visible with no text.
        this.findViewById<TextView>(R.id.toolbarSubTitleTv)?.visibility = if (subtitle == null) View.GONE else View.VISIBLE
        this.findViewById<TextView>(R.id.toolbarSubTitleTv)?.text = subtitle

    }

    override fun setSubtitle(resId: Int) {
        setSubtitle(resources.getText(resId))

    }

    override fun setTitleTextColor(color: ColorStateList) {
        this.findViewById<TextView>(R.id.toolbarTitleTv)?.setTextColor(color)
    }

    override fun setTitleTextColor(color: Int) {
        this.findViewById<TextView>(R.id.toolbarTitleTv)?.setTextColor(color)
    }

    override fun setSubtitleTextColor(color: ColorStateList) {
        this.findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextColor(color)
    }

    override fun setSubtitleTextColor(color: Int) {
        this.findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextColor(color)
    }

    override fun setTitleTextAppearance(context: Context?, resId: Int) {
        this.findViewById<TextView>(R.id.toolbarTitleTv)?.setTextAppearance(context, resId)
    }

    override fun setSubtitleTextAppearance(context: Context?, resId: Int) {
        this.findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextAppearance(context, resId)
    }
}

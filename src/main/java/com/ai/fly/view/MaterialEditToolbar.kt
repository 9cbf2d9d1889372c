/*
 * A Toolbar whose title and subtitle go to TextViews in an inflated layout, plus a toggle for a
 * Pro icon. The setters, getters and styling overrides write to toolbarTitleTv and
 * toolbarSubTitleTv, found by id on each call, and do nothing when a view is absent. Init only
 * inflates the layout, so the subtitle view starts in whatever visibility the layout gives it
 * until setSubtitle is called. showActionProView shows or hides actionProIv and tempView together.
 */
package com.ai.fly.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ai.fly.R

class MaterialEditToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : Toolbar(context, attrs, defStyle) {

    /**
     * Holds the last title passed to setTitle; writing it does not touch the view.
     */
    var titleText: CharSequence? = null
    var subTitleText: CharSequence? = null

    init {
        // Must happen before any setter is used, since they all look the views up by id in this
        // layout.
        View.inflate(context, R.layout.material_edit_toolbar_layout, this)
    }

    override fun setTitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.apply {
            setTextAppearance(context, resId)
        }
    }

    override fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.apply {
            setTextColor(color)
        }
    }

    override fun setTitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.apply {
            setTextColor(color)
        }
    }

    override fun getTitle(): CharSequence? {
        return findViewById<TextView>(R.id.toolbarTitleTv)?.text
    }

    override fun setTitle(title: CharSequence?) {
        titleText = title
        findViewById<TextView>(R.id.toolbarTitleTv)?.apply {
            text = title
        }
    }

    /**
     * Routes through setTitle(CharSequence), so titleText stays in step with the view.
     */
    override fun setTitle(resId: Int) {
        title = resources.getText(resId)
    }

    override fun setSubtitle(subTitle: CharSequence?) {
        subTitleText = subTitle
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.run {
            // Null hides the subtitle with GONE; an empty string leaves it visible but blank.
            visibility = if (subTitle != null) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.apply {
            text = subTitle
        }
    }

    /**
     * Falls back to an empty string when the view or its text is missing.
     */
    override fun getSubtitle(): CharSequence {
        return findViewById<TextView>(R.id.toolbarSubTitleTv)?.let {
            it.text ?: ""
        } ?: ""
    }

    override fun setSubtitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.apply {
            setTextAppearance(context, resId)
        }
    }

    override fun setSubtitleTextColor(color: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.apply {
            setTextColor(color)
        }
    }

    override fun setSubtitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.apply {
            setTextColor(color)
        }
    }

    override fun setSubtitle(resId: Int) {
        subtitle = resources.getText(resId)
    }

    /**
    显示或隐藏Pro图标
     */
    fun showActionProView(show: Boolean) {
        findViewById<ImageView>(R.id.actionProIv).apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
        // tempView follows the Pro icon's visibility, so both take up space or collapse together.
        findViewById<View>(R.id.tempView).apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}

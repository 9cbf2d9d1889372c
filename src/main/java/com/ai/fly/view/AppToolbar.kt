/*
 * A Toolbar that shows its title and subtitle in TextViews from an inflated layout instead of its
 * built-in ones, and swaps the overflow menu icon. Title and subtitle setters, getters and styling
 * overrides all go to toolbarTitleTv and toolbarSubTitleTv, found by id on each call. If a view is
 * absent the call does nothing, and getters return null or an empty string. titleText and
 * subTitleText keep the last values passed to the setters.
 */
package com.ai.fly.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ai.fly.base.R

class AppToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : Toolbar(context, attrs, defStyle) {

    /**
     * Holds the last value passed to setTitle; assigning it directly does not update the view.
     */
    var titleText: CharSequence? = null
    var subTitleText: CharSequence? = null

    init {
        // Must run before the setters below, since they find the title views by id in this layout.
        View.inflate(context, R.layout.app_toolbar_title, this)
        // 修改菜单图标
        overflowIcon = resources.getDrawable(R.drawable.ic_app_menu)
        // An empty title makes the base Toolbar drop any built-in title view, so only the inflated
        // TextView shows a title.
        super.setTitle("")
        // Both fields are still null here, so this blanks the title view and hides the subtitle
        // view.
        title = titleText
        setSubtitle(subTitleText)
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
     * Goes through setTitle(CharSequence), so titleText is updated too.
     */
    override fun setTitle(resId: Int) {
        title = resources.getText(resId)
    }

    override fun setSubtitle(subTitle: CharSequence?) {
        subTitleText = subTitle
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.run {
            // Only null hides the subtitle with GONE; an empty string keeps it visible but blank.
            visibility = if (subTitle != null) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.apply {
            text = subTitle
        }
    }

    /**
     * Returns an empty string instead of null when the view or its text is missing, to fit the
     * non-null return type.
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
}

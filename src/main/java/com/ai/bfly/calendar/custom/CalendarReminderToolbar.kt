/*
 * Inflates its own layout into the toolbar and redirects title and subtitle text, appearance and
 * color calls to two TextViews in that layout instead of the built-in title views. Each call looks
 * its TextView up by id and silently does nothing when the view is absent.
 */
package com.ai.bfly.calendar.custom

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.haibin.calendarview.R

class CalendarReminderToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : Toolbar(context, attrs, defStyleAttr) {

    /**
     * Hold the last values passed to the setters; the getters read the TextViews instead of these
     * fields.
     */
    private var titleText: CharSequence? = null
    private var subTitleText: CharSequence? = null

    init {
        inflate(context, R.layout.layout_calendar_reminder_toolbar, this)
    }

    override fun setTitle(title: CharSequence?) {
        titleText = title
        findViewById<TextView>(R.id.toolbarTitleTv)?.text = title
    }

    /**
     * Returns null when the title view is absent from the layout.
     */
    override fun getTitle(): CharSequence? {
        return findViewById<TextView>(R.id.toolbarTitleTv)?.text
    }

    /**
     * A null subtitle hides the view with GONE; any other value, even empty text, makes it
     * visible.
     */
    override fun setSubtitle(subtitle: CharSequence?) {
        subTitleText = subtitle
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.apply {
            visibility = if (subtitle == null) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.text = subtitle
    }

    /**
     * Falls back to an empty string when the view is absent, so it never returns null.
     */
    override fun getSubtitle(): CharSequence {
        return findViewById<TextView>(R.id.toolbarSubTitleTv)?.text ?: ""
    }

    override fun setTitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextAppearance(context, resId)
    }

    override fun setSubtitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextAppearance(context, resId)
    }

    override fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextColor(color)
    }

    override fun setTitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextColor(color)
    }

    override fun setSubtitleTextColor(color: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextColor(color)
    }

    override fun setSubtitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextColor(color)
    }

    /**
     * The resource overloads assign through the title and subtitle properties, which call the
     * CharSequence overrides above, so the stored fields and the visibility rule apply here as
     * well.
     */
    override fun setTitle(resId: Int) {
        title = resources.getText(resId)
    }

    override fun setSubtitle(resId: Int) {
        subtitle = resources.getText(resId)
    }
}

package com.dralavo.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * One tab of the main screen's bottom bar (icon and label). A tap reports the tab to its
 * [TabEvent] listener together with the tab tag it was registered under ("tab_home", "tab_me").
 */
class MainTabItemLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface TabEvent {
        fun onTabSelected(layout: MainTabItemLayout?)
    }

    var tabTag: String? = null
        private set

    private var tabEvent: TabEvent? = null

    init {
        isClickable = true
        setOnClickListener { tabEvent?.onTabSelected(this) }
    }

    fun setOnTabSelectedListener(event: TabEvent?, tag: String?) {
        tabEvent = event
        tabTag = tag
    }
}

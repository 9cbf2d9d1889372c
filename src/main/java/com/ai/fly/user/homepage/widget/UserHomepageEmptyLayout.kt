/*
 * Shows a user homepage tab's empty state: setTab picks the tip text and whether the go button
 * shows, and the button's listener reports whichever tab the latest setTab stored.
 */
package com.ai.fly.user.homepage.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ai.fly.user.R
import kotlinx.android.synthetic.main.user_homepage_empty_layout.view.*

class UserHomepageEmptyLayout:RelativeLayout {
    // Stays -1 until setTab runs; it is read at click time, not when the listener is set, so later
    // setTab calls change the tab reported.
    private var tab = -1

    constructor(context: Context?) : super(context){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init()
    }

    private fun init(){
        View.inflate(context,R.layout.user_homepage_empty_layout,this)
    }

    fun setOnBtnGoClickListener(clickListener: OnBtnGoClickListener){
        mEmptyBtnGo.setOnClickListener {
            clickListener.onBtnGoClick(tab)
        }
    }

    // Tabs 0 and 1 show the button only when isSelf is true, tab 2 never shows it, and any other
    // value only updates the stored tab.
    fun setTab(tab: Int, isSelf: Boolean){
        this.tab = tab
        when (tab) {
            0, 1 -> {
                mEmptyTipsTv.setText(R.string.user_homepage_video_empty_tips)
                if (isSelf) {
                    mEmptyBtnGo.visibility = View.VISIBLE
                } else {
                    // For another user's tab 0 or 1, this replaces the video tips text set just
                    // above.
                    mEmptyTipsTv.setText(R.string.user_homepage_no_content)
                    mEmptyBtnGo.visibility = View.GONE
                }
            }
            2 -> {
                mEmptyBtnGo.visibility = View.GONE
                if(isSelf)
                    mEmptyTipsTv.setText(R.string.user_homepage_favor_video_empty_tips)
                else
                    mEmptyTipsTv.setText(R.string.user_homepage_no_content)
            }
        }
    }

    interface OnBtnGoClickListener{
        fun onBtnGoClick(tab: Int)
    }

}

/*
 * Placeholder shown on the user home screen when nobody is logged in. Each constructor inflates
 * the layout into this view and wires the login button. Tapping it asks LoginService to start
 * login with source "ME" and reports a "MeLoginBtnClick" stats event.
 */
package com.ai.fly.biz.me.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ai.fly.login.LoginService
import com.ai.fly.user.R
import app.stats.StatsReporter
import tv.athena.core.axis.Axis

class UserHomeUnloginLayout : RelativeLayout, View.OnClickListener {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }


    private fun initView() {
        View.inflate(context, R.layout.user_home_unlogin_layout, this)
        findViewById<TextView>(R.id.mEmptyBtnLogin).setOnClickListener(this)
    }


    /**
     * 点击事件处理
     */
    override fun onClick(v: View?) {
        // Compares against the inflated login button by identity; clicks from any other view are
        // ignored.
        if (v == findViewById<TextView>(R.id.mEmptyBtnLogin)) {
            val mLoginService = Axis.getService(LoginService::class.java)
            // Requires the view's context to be an Activity; if LoginService is not registered,
            // only the stats event is sent.
            mLoginService?.gotoLogin(this.context as Activity, "ME")
            StatsReporter.getInstance().onEvent("MeLoginBtnClick")
        }
    }
}

/*
 * Sets a dark status-bar font with navigation-bar handling off, and reports each pause and resume
 * to StatsReporter after the superclass call.
 */
package com.ui.activity

import app.stats.StatsReporter
import com.gyf.immersionbar.ImmersionBar

abstract class BizBaseActivity : PermissionBaseActivity() {

    override fun initImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.statusBarDarkFont(true)
        immersionBar.navigationBarEnable(false)
    }

    override fun onPause() {
        super.onPause()
        StatsReporter.getInstance().onPause(this)
    }

    override fun onResume() {
        super.onResume()
        StatsReporter.getInstance().onResume(this)
    }
}

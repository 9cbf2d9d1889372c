package com.ui.activity

import f.r.e.l.i0.StatsReporter
import f.t.a.e_2

abstract class BizBaseActivity : PermissionBaseActivity() {

    override fun initImmersionBar(immersionBar: e_2) {
        // Replaces the F(lightStatus) value set in BaseActivity.initFeature with true.
        immersionBar.F(true)
        immersionBar.u(false)
    }

    override fun onPause() {
        super.onPause()
        // Reports after the framework's own pause and resume handling.
        StatsReporter.getInstance().onPause(this)
    }

    override fun onResume() {
        super.onResume()
        StatsReporter.getInstance().onResume(this)
    }
}

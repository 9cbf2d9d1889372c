/*
 * Base activity for business screens, built on PermissionBaseActivity. It sets dark status bar
 * text and wires a toolbar whose up button hides the keyboard and finishes the activity. It
 * reports resume and pause to StatsReporter, forwards activity results to the ShareService found
 * through Axis, and supplies a LoadingOverlay as the loading view.
 */
package com.ai.fly.biz.base

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import app.base.ui.LoadingView
import ui.loading.LoadingOverlay
import app.util.KeyboardUtils
import app.stats.StatsReporter

import com.ai.fly.base.service.ShareService
import com.ai.fly.common.permission.PermissionBaseActivity

import com.gyf.immersionbar.ImmersionBar

import tv.athena.core.axis.Axis

abstract class BizBaseActivity : PermissionBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initImmersionBar(immersionBar: ImmersionBar) {
        with(immersionBar) {
            statusBarDarkFont(true)
            navigationBarEnable(false)
        }
    }


    fun initToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            this.finish()
        }

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }


    override fun onPause() {
        super.onPause()
        StatsReporter.getInstance().onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        StatsReporter.getInstance().onActivityResume(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Share flows started from any subclass receive their results here, and the call is
        // skipped if Axis returns no service.
        Axis.getService(ShareService::class.java)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun createLoadingView(): LoadingView {
        return LoadingOverlay(this)
    }
}

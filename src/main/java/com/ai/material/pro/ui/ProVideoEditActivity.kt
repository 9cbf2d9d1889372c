/*
 * Hosts the pro video editor inside a single fragment. Callers use startForResult, which puts
 * ProVideoOptions and an optional input Bundle into extras. onCreate requires those options,
 * applies their theme before inflating, keeps the screen on, hands the options and input to the
 * ViewModel, then attaches or reuses the fragment and styles the status bar. Back presses go to
 * the fragment first, and onDestroy tells the ViewModel to release the timeline via
 * popTimelineUse.
 */
package com.ai.material.pro.ui

import android.os.Build
import android.os.Bundle
import android.content.Intent
import android.app.Activity
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ai.material.pro.ProVideoOptions
import com.ai.material.proeditor.R
import lib.core.util.system.StatusBarCompat
import com.gyf.immersionbar.ImmersionBar
import java.security.InvalidParameterException

/**
 * The activity for video edit.
 *
 * Open this edit page by calling the function [startForResult].
 */
class ProVideoEditActivity : AppCompatActivity() {

    companion object {

        /**
         * The tag lets initFragments find a fragment that the FragmentManager restored after the
         * activity was recreated.
         */
        private val FRAGMENT_TAG: String = ProVideoEditFragment::class.java.name

        const val EXTRA_OPTIONS = "ProVideoEditActivity.extra_options"
        const val EXTRA_USER_INPUT_DATA = "ProVideoEditActivity.extra_user_input_data"

        @JvmStatic
        fun startForResult(activityOrFragment: Any, options: ProVideoOptions, inputData: Bundle?, requestCode: Int) {
            val intent = Intent().apply {
                putExtra(EXTRA_OPTIONS, options)
                putExtra(EXTRA_USER_INPUT_DATA, inputData)
            }
            if (activityOrFragment is Fragment) {
                intent.setClass(activityOrFragment.requireContext(), ProVideoEditActivity::class.java)
                activityOrFragment.startActivityForResult(intent, requestCode)
            } else if (activityOrFragment is Activity) {
                intent.setClass(activityOrFragment, ProVideoEditActivity::class.java)
                activityOrFragment.startActivityForResult(intent, requestCode)
            } else {
                throw InvalidParameterException("The param must be Activity Or Fragment")
            }
        }
    }

    private var editFragment: ProVideoEditFragment? = null
    private lateinit var proVideoOptions: ProVideoOptions
    private val videoEditViewModel: ProVideoEditViewModel by viewModels()

    private fun fitWindowStyle() {
        ImmersionBar.with(this).apply {
            // Before Android M, or when the compat fallback is requested, a solid black bar is
            // used instead of a transparent one; the font stays light either way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || StatusBarCompat.useColorFallback()) {
                statusBarColor(R.color.material_pro_black)
            } else {
                transparentStatusBar()
            }
            statusBarDarkFont(false)
            fitsSystemWindows(true)
            flymeOSStatusBarFontColor(android.R.color.white)
            init()
        }
    }

    private fun initData() {
        val userInputBundle: Bundle? = intent?.getBundleExtra(EXTRA_USER_INPUT_DATA)
        // Called before initFragments, so the ViewModel already holds the options and input when
        // the fragment is created.
        videoEditViewModel.init(proVideoOptions)
        videoEditViewModel.userInputData = userInputBundle
    }

    private fun initFragments() {
        var fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        // Only creates and adds a new fragment when none with this tag exists, which avoids
        // stacking duplicates after recreation.
        if (fragment !is ProVideoEditFragment) {
            fragment = ProVideoEditFragment.newInstance()
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.container, fragment, FRAGMENT_TAG)
                commitAllowingStateLoss()
            }
        }
        editFragment = fragment
    }

    override fun onBackPressed() {
        // The default back handling runs when no fragment has been attached.
        editFragment?.onBackPressed() ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or wrongly typed options extra makes the launch fail at this point.
        proVideoOptions = intent?.getSerializableExtra(EXTRA_OPTIONS) as? ProVideoOptions
                ?: throw InvalidParameterException("ProVideoOptions can not be null.")

        // The theme must be set before setContentView so that the layout inflates with it.
        setTheme(proVideoOptions.themeRes)
        setContentView(R.layout.material_pro_activity_video_edit)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        initData()
        initFragments()
        fitWindowStyle()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 退出界面时通知EditViewModel
        videoEditViewModel.popTimelineUse()
    }
}

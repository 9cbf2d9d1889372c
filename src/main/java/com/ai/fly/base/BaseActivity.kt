/*
 * Base activity that sets the content view, styles the status bar through ImmersionBar, and then
 * runs a fixed series of subclass hooks. onCreate sets the layout, turns the feature bit flags
 * from requestActivityFeature into bar settings, and runs a forced-upgrade check. Only if init()
 * returns true does it go on to call initView, initListener and initData in that order; otherwise
 * it finishes. The subclass factory creates the loading view lazily, and the same instance is
 * reused after that. isResume follows the pause and resume callbacks.
 */
package com.ai.fly.base

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.base.ui.LoadingView
import app.common.util.statusbar.StatusBarUtils
import com.ai.fly.base.service.ForcedUpgradeService
import com.gyf.immersionbar.ImmersionBar
import tv.athena.core.axis.Axis

abstract class BaseActivity : AppCompatActivity() {

    var mImmersionBar: ImmersionBar? = null
    private var mFeatures = 0

    /**
     * True from construction until the first onPause, then false after each onPause and true after
     * each onResume.
     */
    var isResume: Boolean = true
        get() = field
        set(value) {
            field = value
        }

    companion object {
        const val FEATURE_NO_FITS_SYS_WINDOWS = 64   // 不跟随系统fit系列属性
        const val FEATURE_FITS_SYS_WINDOWS = 32   // 跟随系统fit系列属性
        /**
         * Mask value 96 (32 or 64); a masked result of zero means the subclass picked neither fit
         * option.
         */
        const val FEATURE_FITS_SYS_WINDOWS_MASK = FEATURE_FITS_SYS_WINDOWS or FEATURE_NO_FITS_SYS_WINDOWS // 用于掩盖fit系列属性的标志位

        const val FEATURE_STATUS_BAR_DARK_STYLE = 128    // 状态栏风格，亮色（文字深色）
        const val FEATURE_STATUS_BAR_LIGHT_STYLE = 256 // 状态栏风格，暗色（文字浅色）
        const val FEATURE_STATUS_BAR_STYLE_MASK =
            FEATURE_STATUS_BAR_DARK_STYLE or FEATURE_STATUS_BAR_LIGHT_STYLE// 用于掩盖status bar文字颜色样式的标志位
    }

    /**
     * 展示加载中 view
     */
    fun showLoadingView() {
        // The view is created and initialized once, on the first show; later calls only show the
        // same instance, and hideLoadingView before the first show does nothing.
        if (mILoadingView == null) {
            mILoadingView = createLoadingView()
            mILoadingView!!.init()
        }
        mILoadingView!!.show()
    }

    /**
     * 展示加载中 view
     */
    fun showLoadingView(loadText: String) {
        showLoadingView()
    }

    fun hideLoadingView() {
        mILoadingView?.hide()
    }

    abstract fun getLayoutId(): Int

    open fun getLayoutView(): View? {
        return null
    }

    abstract fun createLoadingView(): LoadingView

    var mILoadingView: LoadingView? = null

    /**
     * Default value 160 (32 or 128): follow the system fit attributes and use dark status bar
     * text.
     */
    open fun requestActivityFeature(): Int {
        return FEATURE_FITS_SYS_WINDOWS or
                FEATURE_STATUS_BAR_DARK_STYLE

    }

    open fun initImmersionBar(immersionBar: ImmersionBar) {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun init(): Boolean {
        return true
    }

    open fun initListener() {}

    private fun initContentLayout() {
        val layoutId = getLayoutId()
        // A positive layout id takes priority over getLayoutView(); when neither is given, no
        // content view is set here.
        if (layoutId > 0 || getLayoutView() != null) {
            if (layoutId > 0) setContentView(layoutId) else setContentView(getLayoutView())
        }
    }

    private fun initFeature() {
        mFeatures = checkFeature(requestActivityFeature())
        // Only the FEATURE_FITS_SYS_WINDOWS bit is read; FEATURE_NO_FITS_SYS_WINDOWS only stops
        // checkFeature from adding it, so setting both still fits.
        val fitSysWindows = mFeatures and FEATURE_FITS_SYS_WINDOWS != 0
        val statusBarDarkStyle = mFeatures and FEATURE_STATUS_BAR_DARK_STYLE != 0
        ImmersionBar.with(this).run {
            //1 统一状态栏颜色
            //2 状态栏字体颜色颜色 true 黑色 false 白色
            //3 是否从屏幕顶部开始填充 true 当前布局下移 false 当前布局还是在顶部，侵占了状态栏的位置

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StatusBarUtils.isDarkFontUnsupported()) {
                transparentStatusBar()
            } else {
                //不支持 状态栏字体颜色修改的 统计给予沉浸背景
                statusBarColor(R.color.color_status_bar_half_transparent)
            }


            statusBarDarkFont(statusBarDarkStyle)
            fitsSystemWindows(fitSysWindows)
            if (statusBarDarkStyle) {
                flymeOSStatusBarFontColor(R.color.color_666)
            } else {
                flymeOSStatusBarFontColor(R.color.color_fff)
            }

            setOnKeyboardListener { isShow: Boolean, height: Int ->
                onKeyboardChange(
                    isShow, height
                )
            }
            // The subclass hook runs after the base settings and before init(), so whatever it sets
            // replaces them.
            initImmersionBar(this)
            // Inside run the receiver is the ImmersionBar, so this call resolves to ImmersionBar's
            // init, which applies the settings built above, and not to the activity's init().
            init()
        }
        // Runs on every onCreate here; when no service is registered, the safe call skips the
        // check.
        Axis.getService(ForcedUpgradeService::class.java)?.checkForcedUpgrade(this)

    }

    private fun checkFeature(features: Int): Int {
        var features = features
        // Example: a subclass returning 256 (light style) has no fit bit, so it becomes 288, keeps
        // its style bit, and gets light text with fitting; returning 0 ends as 160.
        features = if (features and FEATURE_FITS_SYS_WINDOWS_MASK == 0) {
            features or FEATURE_FITS_SYS_WINDOWS//默认跟随系统fit系列属性
        } else features
        return if (features and FEATURE_STATUS_BAR_STYLE_MASK == 0) {
            features or FEATURE_STATUS_BAR_DARK_STYLE//默认黑色字体
        } else features
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContentLayout()
        // initFeature runs before init(), so bar setup and the upgrade check still happen when
        // init() returns false and the activity finishes.
        initFeature()
        if (init()) {
            initView(savedInstanceState)
            initListener()
            initData(savedInstanceState)
        } else {
            finish()
        }
    }

    open fun initData(savedInstanceState: Bundle?) {}

    fun onKeyboardChange(isShow: Boolean, height: Int) {
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onResume() {
        super.onResume()
        isResume = true
    }
}

/*
 * Runs a fixed setup in onCreate: content view, then system-bar styling, then init() as a gate
 * before initView, initListener and initData. Subclasses give the layout as a resource id or a
 * View, may ask for light or dark bar features, and may adjust the ImmersionBar before it is
 * applied. When init() returns false the activity finishes and none of the later hooks run.
 */
package com.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ui.component4.R
import app.provider.DelegatingProvider
import f.r.e.i.StatusBarCompat
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OnKeyboardListener

abstract class BaseActivity : AppCompatActivity() {

    companion object {

        const val FEATURE_LIGHT_STATUS = 0x0020
        const val FEATURE_DARK_STATUS = 0x0040
        const val FEATURE_LIGHT_NAVIGATION = 0x0080
        const val FEATURE_DARK_NAVIGATION = 0x0100
    }

    /**
     * Holds the checked feature bits after initFeature, so it always has one status bit and one
     * navigation bit set.
     */
    var featureFlags = 0x0
    var immersionBar: ImmersionBar? = null


    open fun initView(savedInstanceState: Bundle?) {

    }

    fun initContentLayout() {
        val layoutId = getLayoutId()
        // A positive layout id wins; the View is used only when the id is zero or less, and with
        // neither no content view is set.
        if (layoutId > 0 || getLayoutView() != null) {
            if (layoutId > 0) {
                setContentView(layoutId)
            } else {
                setContentView(getLayoutView()!!)
            }
        }
    }

    open fun initListener() {

    }

    open fun initData(savedInstanceState: Bundle?) {

    }

    open fun init(): Boolean {
        return true
    }

    abstract fun getLayoutId(): Int

    open fun getLayoutView(): View? {
        return null
    }


    open fun requestActivityFeature(): Int {
        return FEATURE_LIGHT_STATUS or FEATURE_LIGHT_NAVIGATION
    }

    // 未指定状态栏或导航栏特性时补上默认值
    fun checkFeature(feature: Int): Int {
        var f = feature

        // Example: FEATURE_DARK_STATUS alone (0x40) gains only the light-navigation bit, giving
        // 0xC0.
        if (feature and (FEATURE_LIGHT_STATUS or FEATURE_DARK_STATUS) == 0) {
            f = f or FEATURE_LIGHT_STATUS
        }
        if (feature and (FEATURE_LIGHT_NAVIGATION or FEATURE_DARK_NAVIGATION) == 0) {
            f = f or FEATURE_LIGHT_NAVIGATION
        }

        return f
    }

    fun initFeature() {
        featureFlags = checkFeature(requestActivityFeature())
        // horizonTransparent follows the light-status bit and lightStatus the light-navigation
        // bit; with the default 0x20 or 0x80 both are true.
        val horizonTransparent = featureFlags and FEATURE_LIGHT_STATUS != 0
        val lightStatus = featureFlags and FEATURE_LIGHT_NAVIGATION != 0

        val bar = ImmersionBar.with(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StatusBarCompat.needHalfTransparentStatusBar()) {
            //版本不低于6.0，设置状态栏透明
            bar!!.transparentStatusBar()
        }else{
            //版本小于6.0或其他情况，修改状态栏为半透明
            bar!!.statusBarColor(R.color.ui_color_status_bar_half_transparent)

        }

        // lightStatus true gives a dark status font and the 666 Flyme color, false a light font
        // and the fff color.
        bar.statusBarDarkFont(lightStatus)
        bar.fitsSystemWindows(horizonTransparent)
        bar.flymeOSStatusBarFontColor(if (lightStatus)  R.color.ui_color_666 else R.color.ui_color_fff)
        bar.setOnKeyboardListener(object : OnKeyboardListener {
            override fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int) {
                this@BaseActivity.onKeyboardChange(isPopup, keyboardHeight)
            }
        })
        // Subclass overrides run after the defaults above and before bar.init(), so their settings
        // replace those defaults.
        initImmersionBar(bar)
        bar.init()
        //------------------------执行一些业务相关的内容------------------------------//
        val actionCallback = DelegatingProvider.getCallback()
        // A null callback skips this step; otherwise it runs once per onCreate, after the bars are
        // applied.
        actionCallback?.execute()
    }

    fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int) {

    }

    open fun initImmersionBar(immersionBar: ImmersionBar) {

    }

    /**
     * The content view is set before the bars are styled, and the init() gate runs only after
     * both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContentLayout()
        initFeature()
        if (init()) {
            initView(savedInstanceState)
            initListener()
            initData(savedInstanceState)

        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the stored bar only when one has been assigned to the field.
        immersionBar?.destroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}

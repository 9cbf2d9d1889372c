/*
 * Tracks whether a bottom navigation bar is showing and how tall it is. On API 20 and above,
 * setNavBarListener installs a one-shot insets listener on the decor view. That listener compares
 * the bottom inset with the bar height, stores the result in the shared navBarVisible flag and
 * notifies the caller. Below API 20 the flag is set at once from display sizes, and the listener
 * is never called. getNavBarVisible only reads the flag.
 */
package app.filecache

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

/**
 * 此类用来判断当前窗口的状态是否显示了底部导航栏
 *
 * android sdk >= Build.VERSION_CODES.KITKAT_WATCH
 *             调用 setOnApplyWindowInsetsListener 给 DecorView 设置 OnApplyWindowInsetsListener，当视图框架在决定窗口应在哪里结束时，
 *              会触发 onApplyWindowInsets 回调。
 * 更低版本通过比较屏幕真实高度与可用高度判断。
 */


object NavBarHelper {

    private var navBarVisible = false


    /**
     * 检测。仅可用于初始状态
     */
    interface NavBarListener {
        fun onNavBarChanged(visible: Boolean, height: Int)
    }

    fun setNavBarListener(
        activity: Activity?,
        listener: NavBarListener?
    ) {
        activity ?: return
        // The height is 0 when hasNavigationBar reports no bar, so the callback's comparison then
        // only matches a zero inset.
        val navBarHeight: Int = getNavBarHeight(activity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            activity.window.decorView.setOnApplyWindowInsetsListener(NavBarInsetsListener(navBarHeight, listener, activity))
        } else {
            navBarVisible = hasNavBarByDisplaySize(activity)
        }
    }

    class NavBarInsetsListener(private val navBarHeight: Int, private val listener: NavBarListener?, private val activity: Activity) : View.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(view: View, insets: WindowInsets?): WindowInsets{
            val insetBottom = insets?.systemWindowInsetBottom ?: 0
            // The bar counts as visible only when the inset equals the bar height exactly. With a
            // 126 px bar, an inset of 126 is visible and an inset of 0 is not.
            val visible = insets != null && insetBottom == navBarHeight
            setNavBarVisible(visible)
            // Insets larger than the bar height are not reported to the listener, although the
            // flag is still set to false.
            if (listener != null && insetBottom <= navBarHeight) {
                listener.onNavBarChanged(visible, insetBottom)
            }
            // Removing itself makes the check run only on the first insets pass.
            activity.window.decorView.setOnApplyWindowInsetsListener(null)
            return view.onApplyWindowInsets(insets)
        }
    }


    fun getNavBarHeight(activity: Activity): Int{
        var result = 0
        if (hasNavigationBar(activity)) {
            val resources = activity.resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    @SuppressLint("PrivateApi")
    fun hasNavigationBar(context: Context):Boolean{
        var hasNavigationBar = false
        val res = context.resources
        val id = res.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id > 0) {
            hasNavigationBar = res.getBoolean(id)
        }
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            // A system property value of "1" forces no bar and "0" forces a bar. Any other value,
            // or a reflection failure, keeps the resource answer.
            val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
            if ("1" == navBarOverride) {
                hasNavigationBar = false
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hasNavigationBar
    }

    fun getNavBarVisible(): Boolean{
       return navBarVisible
    }

    fun hasNavBarByDisplaySize(activity: Activity):Boolean{
        val windowManager:WindowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        val realSize = Point()
        display.getSize(size)
        display.getRealSize(realSize)
        // Any gap between the real height and the usable height is taken as space used by the bar.
        return realSize.y != size.y
    }


    fun setNavBarVisible(visible: Boolean){
        navBarVisible = visible
    }

}

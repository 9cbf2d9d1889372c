/*
 * Shows a lock-screen push message over the keyguard, with the device wallpaper as the window
 * background. Callers start it through the companion start method, which puts the ScreenPushMsg
 * into the intent. onCreate sets the show-when-locked behaviour and the background. It then calls
 * initData, which reads the message back and places a fragment for its style into contentFl, and
 * finally reportAndNotifyShow reports the display. If the extra is missing, the activity finishes
 * without a fragment, but the show reports still run with a null message.
 */
package com.midaza.push.lockscreen

import android.Manifest
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.stats.StatsReporter
import app.push.screen.material.ScreenMaterialFragment
import app.push.screen.pictext.ScreenPicTextFragment
import app.push.screen.video.ScreenVideoFragment
import app.log.Logger
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R

/**
 * 锁屏消息显示承载的activity
 */
class ScreenPushActivity : AppCompatActivity() {

    /**
     * Set only by initData from the intent; stays null when the extra is absent or is not a
     * ScreenPushMsg.
     */
    var pushMsg: ScreenPushMsg? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_push)
        Logger.info("ScreenPushActivity", "tkm ScreenPushActivity onCreate")

        // From API 27 the activity methods are used in place of the window flags;
        // requestDismissKeyguard asks the system to dismiss the lock screen and passes no
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)

            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(this, null)
            }
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams
                    .FLAG_DISMISS_KEYGUARD
            )
        }
        // Any exception while reading the wallpaper falls back to a transparent background. The
        // fallback also logs and reports whether write-external-storage permission is granted.
        try {
            val wallpaperManager = WallpaperManager.getInstance(this)
            val wallpaperDrawable = wallpaperManager.drawable
            window.setBackgroundDrawable(wallpaperDrawable)
        } catch (e: Exception) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            Logger.info(
                "ScreenPushActivity",
                "tkm writeExtStorage:" + isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
            StatsReporter.getInstance().report(
                "ScreenPushBgSetFail",
                "writeExtStorage:" + isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        }
        // initData must run before reportAndNotifyShow, because both reports read the pushMsg that
        // initData sets.
        initData(savedInstanceState)
        reportAndNotifyShow()
    }

    fun reportAndNotifyShow() {
        reportPushShow(pushMsg)
        notifyPushShown(pushMsg)
    }

    fun initData(savedInstanceState: Bundle?) {
        pushMsg = intent.getSerializableExtra(EXT_PUSH_MSG) as ScreenPushMsg?
        if (pushMsg == null) {
            finish()
        } else {
            // createFragment returns null for an unknown styleType; then no fragment is added and
            // the activity stays open with an empty container.
            val fragment = createFragment(pushMsg!!)
            fragment?.let {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                // The fragment's class name is its tag, so each style has its own tag within
                // contentFl.
                fragmentTransaction.replace(
                    R.id.contentFl,
                    it,
                    it.javaClass.name
                )
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * Matching on styleType is exact and case-sensitive: "video" gives ScreenVideoFragment, while
     * "Video" or a null styleType gives null.
     */
    fun createFragment(msg: ScreenPushMsg): Fragment? = when (msg.styleType) {
        STYLE_TYPE_PIC_TEXT -> ScreenPicTextFragment.newInstance(
            msg
        )
        STYLE_TYPE_VIDEO -> ScreenVideoFragment.newInstance(
            msg
        )
        STYLE_TYPE_MATERIAL -> ScreenMaterialFragment.newInstance(
            msg
        )
        else -> null
    }

    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        const val EXT_PUSH_MSG = "ext_push_msg"
        const val STYLE_TYPE_MATERIAL = "material"
        const val STYLE_TYPE_PIC_TEXT = "picText"
        const val STYLE_TYPE_VIDEO = "video"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as the contexts
         * passed by the push helpers, which Android requires the flag for.
         */
        fun start(context: Context, pushMsg: ScreenPushMsg) {
            val intent = Intent(context, ScreenPushActivity::class.java)
            context.startActivity(
                intent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXT_PUSH_MSG, pushMsg)
            )
        }
    }
}

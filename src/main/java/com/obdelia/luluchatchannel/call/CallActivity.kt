package com.obdelia.luluchatchannel.call

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import com.bumptech.glide.Glide
import com.obdelia.luluchatchannel.R
import f.s.channel.ChannelManager

/**
 * The "call me" page of a channel video: shows the video's cover and offers to open the app the
 * video promotes (pkgName) — launched directly when installed, otherwise through the channel's
 * store deep link.
 */
class CallActivity : AppCompatActivity() {

    private var videoId: Long = 0
    private var pkgName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ch_call_activity)
        videoId = intent.getLongExtra(EXT_VIDEO_ID, 0)
        pkgName = intent.getStringExtra(EXT_PKG_NAME) ?: ""
        val cover = intent.getStringExtra(EXT_COVER_URL) ?: ""
        val coverIv = findViewById<ImageView>(R.id.call_cover_iv)
        if (cover.isNotEmpty()) {
            Glide.with(this).load(cover).into(coverIv)
        }
        findViewById<View>(R.id.call_close_iv).setOnClickListener { finish() }
        findViewById<View>(R.id.call_open_btn).setOnClickListener { openApp() }
    }

    private fun openApp() {
        ChannelManager.statistic?.report("50001", "0002", hashMapOf("key1" to "$videoId"))
        val launch = if (pkgName.isNotEmpty()) packageManager.getLaunchIntentForPackage(pkgName) else null
        val intent = launch ?: Intent(Intent.ACTION_VIEW, Uri.parse(storeLink()))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Nothing can show the store link; stay on this page.
        }
    }

    private fun storeLink(): String =
        if (pkgName.isNotEmpty()) "market://details?id=$pkgName"
        else ChannelManager.option?.gpDeepLink ?: "market://search?q=chat"

    companion object {
        private const val EXT_COVER_URL = "cover_url"
        private const val EXT_VIDEO_ID = "video_id"
        private const val EXT_PKG_NAME = "pkg_name"

        /** Opens the page for one video, growing out of view, with a result for requestCode. */
        fun start(activity: Activity, coverUrl: String, videoId: Long, pkgName: String, view: View, requestCode: Int) {
            val intent = Intent(activity, CallActivity::class.java).apply {
                putExtra(EXT_COVER_URL, coverUrl)
                putExtra(EXT_VIDEO_ID, videoId)
                putExtra(EXT_PKG_NAME, pkgName)
            }
            if (view.width > 0 && view.height > 0) {
                val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
                activity.startActivityForResult(intent, requestCode, options.toBundle())
            } else {
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }
}

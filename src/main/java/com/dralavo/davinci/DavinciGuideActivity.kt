/*
 * Title-less guide screen that loops a bundled raw video and closes when the button is tapped.
 * onCreate sets the layout, wires the button, and starts playback with shared listeners that loop
 * the clip and log errors. onPause records the playback position, onResume seeks back to it, and
 * onDestroy stops playback.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import kotlinx.android.synthetic.main.de_activity_davinci_guide.*
import kotlin.jvm.JvmStatic

/**
 * description: 简单引导activity
 */
class DavinciGuideActivity : Activity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, DavinciGuideActivity::class.java))
        }
    }

    /**
     * Position in milliseconds kept between pause and resume; it starts at 0, so the first resume
     * seeks to the beginning.
     */
    private var savedPosition: Int = 0

    private fun setupBackButton() {
        findViewById<View>(R.id.btnGotIt).setOnClickListener {
            try {
                onBackPressed()
            } catch (e: Exception) {
                // If onBackPressed throws, the activity is finished directly instead.
                finish()
            }
        }
    }

    private fun setupVideo() {
        val path = "android.resource://" + packageName + "/" + R.raw.de_guide
        videoView.setVideoURI(Uri.parse(path))
        videoView.setZOrderOnTop(true)
        videoView.setOnPreparedListener(LoopPreparedListener)
        videoView.setOnErrorListener(VideoErrorListener)
        videoView.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to run before setContentView, because window features cannot be requested once
        // content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.de_activity_davinci_guide)

        setupBackButton()

        setupVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.stopPlayback()
    }

    override fun onPause() {
        super.onPause()
        if (videoView.isPlaying) {
            savedPosition = videoView.currentPosition
            videoView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes only a video that is not already playing, so a running clip is not restarted.
        if (!videoView.isPlaying) {
            videoView.seekTo(savedPosition)
            videoView.start()
        }
    }
}

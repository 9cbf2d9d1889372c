/*
 * Base activity that removes the title bar and applies the theme from MSServices before the
 * superclass sets up the window. Stops the shared audio player whenever any subclass is destroyed.
 * Subclasses call returnResult to hand a chosen music item back to the screen that started them
 * for a result.
 */
package com.bi.musicstore.music.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.player.MSAudioPlayer

open class MSBaseActivity : AppCompatActivity() {

    private var immersionBar: com.gyf.immersionbar.ImmersionBar? = null

    private fun initStatusBar() {
        val bar = com.gyf.immersionbar.ImmersionBar.with(this)
        bar.statusBarDarkFont(true)
        bar.fitsSystemWindows(true)
        bar.flymeOSStatusBarFontColor(R.color.music_store_color_666)
        bar.statusBarColor(R.color.music_store_white)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bar.statusBarColor(R.color.music_store_status_bar_half_transparent)
        }
        bar.init()
        immersionBar = bar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features and the theme must be set before super.onCreate creates the window, or
        // they won't take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setTheme(MSServices.getThemeRes())
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar = null // ImmersionBar 3 releases an activity's bar by itself when the activity is destroyed
        // Playback stops when the screen goes away.
        MSAudioPlayer.stop()
    }

    /**
     * Negative values leave that extra out: startTime -1 with recordDuration 15000 sends only
     * music_info and music_record_duration. The caller then receives RESULT_OK and this data in
     * onActivityResult.
     */
    fun returnResult(music: MusicItem, startTime: Int, recordDuration: Int) {
        val data = Intent()
        data.putExtra("music_info", music)
        if (startTime >= 0) {
            data.putExtra("music_start_time", startTime)
        }
        if (recordDuration >= 0) {
            data.putExtra("music_record_duration", recordDuration)
        }
        setResult(RESULT_OK, data)
        finish()
    }
}

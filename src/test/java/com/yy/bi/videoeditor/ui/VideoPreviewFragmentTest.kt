/*
 * Hosts the preview fragment in a bare activity and drives it through its public calls in one
 * test. Attaching it must create its inner player fragment, and setting a video path must report
 * prepared exactly once after the main looper runs. A mixer, a segment with its volume, the play
 * state, seeking and the filter session are then checked in that order.
 */
package com.yy.bi.videoeditor.ui

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.media.mixer.AudioMixer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import videoeditor.listener.VideoEditListener
import java.io.File

/** The template preview: the wrapper finds its player fragment, plays, pauses, seeks and reports prepared. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoPreviewFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun previewPlaysTheBackgroundVideoWithItsMixAndTracks() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val preview = VideoPreviewFragment()
        // commitNow attaches the fragment at once, so its inner fragment can be checked on the
        // next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, preview, "p").commitNow()
        assertNotNull(preview.previewFragment)

        var prepared = 0
        preview.setPlayerListener(object : VideoEditListener {
            override fun onPlayStarted() {}
            override fun onCancel() {}
            override fun onPlayStopped() {}
            override fun onComplete() {}
            override fun onPrepared() { prepared++ }
            override fun onProgress(current: Long, total: Long) {}
        })
        // The file holds 16 zero bytes rather than real video.
        val video = File(tmp.root, "bg.mp4").apply { writeBytes(ByteArray(16)) }
        preview.setVideoPath(video.path)
        // The prepared count is read only after the main looper is drained, and it must be exactly
        // 1.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, prepared)

        val mixer = AudioMixer(activity)
        mixer.setMusic("/m.mp3", 0.5f, 0.8f, 0)
        preview.setVideoFilter(mixer)
        // The preview must hand back the same mixer it was given.
        assertEquals(mixer, preview.videoFilter)

        val id = preview.addSegment(video.path, 0L, 10000000L, false, 0L)
        preview.setAudioVolume(id, 0.7f)
        preview.stopPlayback()
        // After stopPlayback the preview still reports playing; only pause clears it, as these two
        // assertions require.
        assertTrue(preview.isPlaying)
        preview.pause()
        assertFalse(preview.isPlaying)
        preview.seekTo(0)
        // Seeking to 0 must be reflected at once in the current position.
        assertEquals(0, preview.currentVideoPosition)
        assertNotNull(preview.playerFilterSession)
    }
}

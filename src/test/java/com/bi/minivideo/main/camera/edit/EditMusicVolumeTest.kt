package com.bi.minivideo.main.camera.edit

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.video.main.draft.DraftDirectory
import com.ai.fly.R
import com.bi.minivideo.main.camera.record.EditorSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The music volumes: with a track chosen in the editor's music panel (from the Record button's take), the
 * user drags the panel's music and original-sound bars; the draft keeps both rates.
 */
@RunWith(RobolectricTestRunner::class)
class EditMusicVolumeTest : EditorSteps() {

    /** A finger put down on the bar at the fraction of its track and lifted there. */
    private fun drag(bar: SeekBar, fraction: Float) {
        val x = bar.paddingLeft + fraction * (bar.width - bar.paddingLeft - bar.paddingRight)
        val y = bar.height / 2f
        val now = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, x, y, 0)
            bar.dispatchTouchEvent(event)
            event.recycle()
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theMusicPanelsBarsSetTheMusicAndOriginalVolumes() {
        val edit = Robolectric.buildActivity(EditActivity::class.java, recordTakeForTheEditor()).setup().get()
        val draftId = edit.editSession.curDraftId
        val bottom = edit.supportFragmentManager.fragments.first { it is EditBottomFragment }.view!!
        bottom.findViewById<View>(R.id.music).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val list = edit.findViewById<RecyclerView>(R.id.music_list)
        assertTrue("tracks listed", waitFor { list.childCount > 1 })
        list.getChildAt(1).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val musicBar = edit.findViewById<SeekBar>(R.id.music_seekbar)
        val originalBar = edit.findViewById<SeekBar>(R.id.record_seekbar)
        assertTrue("bars laid out", waitFor { musicBar.width > 0 && originalBar.width > 0 })
        drag(musicBar, 0.3f)
        drag(originalBar, 0.8f)
        edit.findViewById<View>(R.id.music_done).performClick()
        assertTrue("the track is the draft's music", waitFor {
            val music = DraftDirectory().getEditPrivate(draftId)?.musicPath
            music != null && File(music).length() > 0
        })
        val draft = DraftDirectory().getEditPrivate(draftId)!!
        assertEquals(0.3f, draft.mMusicRate, 0.02f)
        assertEquals(0.8f, draft.mVideoRate, 0.02f)
    }
}

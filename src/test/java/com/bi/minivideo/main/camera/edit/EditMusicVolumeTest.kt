/*
 * Drives the edit screen under Robolectric to check that the music panel's two seek bars end up as
 * the draft's music and original-sound rates. Each test builds EditActivity from the take that
 * recordTakeForTheEditor supplies. setVolumesOnAChosenTrack then opens the panel through the
 * bottom fragment's music button, picks a listed track, moves both bars with drag and confirms. It
 * returns only once the stored draft points at a non-empty music file. The first test reads the
 * rates back through DraftDirectory. The second saves the activity's state, destroys it, clears
 * CameraModel's draft id and rebuilds the editor from the saved bundle, to see that the rates and
 * the music bar's position survive.
 */
package com.bi.minivideo.main.camera.edit

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.core.naming.ClickUtils
import app.video.main.draft.DraftDirectory
import com.ai.fly.R
import com.bi.minivideo.main.camera.model.CameraModel
import com.bi.minivideo.main.camera.record.EditorSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The music volumes: with a track chosen in the editor's music panel (from the Record button's take), the
 * user drags the panel's music and original-sound bars; the draft keeps both rates.
 */
@RunWith(RobolectricTestRunner::class)
class EditMusicVolumeTest : EditorSteps() {

    @Before
    fun acceptTheFirstTap() {
        // The editor's double-tap guard is static: a tap time of the previous test must not swallow this one's.
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** A finger put down on the bar at the fraction of its track and lifted there. */
    private fun drag(bar: SeekBar, fraction: Float) {
        // The touch x lies inside the padded track: with width 440 and 20 px of padding on each
        // side, fraction 0.3 gives 20 + 0.3 * 400 = 140, which the bar maps back to about 30% of
        // its range; pixel rounding is why the assertions allow 0.02.
        val x = bar.paddingLeft + fraction * (bar.width - bar.paddingLeft - bar.paddingRight)
        // The vertical middle keeps the touch inside the bar's bounds.
        val y = bar.height / 2f
        val now = SystemClock.uptimeMillis()
        // The bar takes its position from a down and an up at one point; no move events are sent.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, x, y, 0)
            bar.dispatchTouchEvent(event)
            // Each event is dispatched synchronously, so it can be returned to the pool right
            // after.
            event.recycle()
        }
        // Runs whatever the bar's change posted to the main looper, such as listener callbacks,
        // before the next step.
        ShadowLooper.idleMainLooper()
    }

    /** Opens the editor's music panel, picks the first track, drags both bars to 0.3 and 0.8 and taps done. */
    private fun setVolumesOnAChosenTrack(editor: ActivityController<EditActivity>) {
        val edit = editor.get()
        // Taken before any step so the stored draft can be read back later through DraftDirectory.
        val draftId = edit.editSession.curDraftId
        val bottom = edit.supportFragmentManager.fragments.first { it is EditBottomFragment }.view!!
        bottom.findViewById<View>(R.id.music).performClick()
        // Advances the clock by one second so delayed panel work runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val list = edit.findViewById<RecyclerView>(R.id.music_list)
        // The row at index 1 is the one tapped, hence the wait for more than one child.
        assertTrue("tracks listed", waitFor { list.childCount > 1 })
        list.getChildAt(1).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val musicBar = edit.findViewById<SeekBar>(R.id.music_seekbar)
        val originalBar = edit.findViewById<SeekBar>(R.id.record_seekbar)
        // drag derives x from the width, so on a bar of width 0 every touch would land at
        // paddingLeft; the wait prevents that.
        assertTrue("bars laid out", waitFor { musicBar.width > 0 && originalBar.width > 0 })
        drag(musicBar, 0.3f)
        drag(originalBar, 0.8f)
        edit.findViewById<View>(R.id.music_done).performClick()
        // The done tap is checked through the draft's stored music path, so callers can read the
        // rates as soon as this returns.
        assertTrue("the track is the draft's music", waitFor {
            val music = DraftDirectory().getEditPrivate(draftId)?.musicPath
            music != null && File(music).length() > 0
        })
    }

    @Test
    fun theMusicPanelsBarsSetTheMusicAndOriginalVolumes() {
        val editor = Robolectric.buildActivity(EditActivity::class.java, recordTakeForTheEditor()).setup()
        setVolumesOnAChosenTrack(editor)
        val draft = DraftDirectory().getEditPrivate(editor.get().editSession.curDraftId)!!
        assertEquals(0.3f, draft.mMusicRate, 0.02f)
        assertEquals(0.8f, draft.mVideoRate, 0.02f)
    }

    @Test
    fun reopeningTheMusicPanelOfADraftWithMusicKeepsItsVolumes() {
        val intent = recordTakeForTheEditor()
        val first = Robolectric.buildActivity(EditActivity::class.java, intent).setup()
        setVolumesOnAChosenTrack(first)
        val saved = Bundle()
        first.saveInstanceState(saved).pause().stop().destroy()
        // With the shared draft id cleared, the rebuilt editor cannot take its draft from that
        // singleton's earlier value.
        CameraModel.getInstance().draftId = -1

        // setup(saved) restores the new activity from the bundle the first one wrote.
        val edit = Robolectric.buildActivity(EditActivity::class.java, intent).setup(saved).get()
        ShadowLooper.idleMainLooper()
        edit.supportFragmentManager.fragments.first { it is EditBottomFragment }.view!!.findViewById<View>(R.id.music).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val rates = edit.editSession.editPrivate
        assertEquals(0.3f, rates.mMusicRate, 0.02f)
        assertEquals(0.8f, rates.mVideoRate, 0.02f)
        // The stored 0.3 music rate is expected to show as progress 30, give or take 2.
        assertEquals(30.0, edit.findViewById<SeekBar>(R.id.music_seekbar).progress.toDouble(), 2.0)
    }
}

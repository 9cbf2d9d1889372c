package com.bi.minivideo.main.camera.record

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import androidx.fragment.app.DialogFragment
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.ai.fly.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/**
 * From the record screen: with a track the store gave back, the music entry's menu "Trim music" opens
 * the store's clip dialog (IMusicStoreService.getMusicClipComponent) at the record length; its action
 * applies the track to the recording and the dialog goes away.
 */
@RunWith(RobolectricTestRunner::class)
class RecordMusicClipTest : RecordScreenSteps() {

    @Test
    fun theMusicEntrysTrimOpensTheClipDialogAtTheRecordLength() {
        val song = File(app.cacheDir, "song.m4a")
        ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=20", "-y", song.path).start().waitFor()
        ShadowMediaMetadataRetriever.addMetadata(song.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000")
        val record = openRecordScreen()
        record.findViewById<View>(R.id.layout_music_entry).performClick()
        val store = generateSequence { shadowOf(record).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicStoreActivity::class.java.name }
        // The store hands back the track the user picked.
        val track = MusicItem().apply { id = 7; name = "Morning Walk"; musicPath = song.path; musicDuration = 20 }
        shadowOf(record).receiveResult(store.intent, Activity.RESULT_OK, Intent().putExtra("music_info", track))
        ShadowLooper.idleMainLooper()
        assertEquals(song.path, record.recordModel.mMusicPath)

        // A second tap (past the double-tap guard) shows the entry's menu; "Trim music" opens the clip dialog.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        record.findViewById<View>(R.id.layout_music_entry).performClick()
        val menu: Dialog = ShadowDialog.getLatestDialog()
        val rows = ArrayList<View>()
        menu.window!!.decorView.findViewsWithText(rows, record.getString(R.string.string_record_musicstore_clip), View.FIND_VIEWS_WITH_TEXT)
        rows.first().performClick()
        var clip: DialogFragment? = null
        assertTrue("clip dialog", waitFor {
            clip = record.supportFragmentManager.findFragmentByTag("MusicClipCompoent") as? DialogFragment
            clip?.view != null
        })
        // The record length (15 s) is the clip's length.
        assertEquals(record.recordModel.mCaptureMaxTimeMode / 1000L, clip!!.requireArguments().getLong("key_clip_duration_s"))

        clip!!.requireView().findViewById<View>(com.bi.musicstore.R.id.actionBtn).performClick()
        assertTrue("dialog closed", waitFor { record.supportFragmentManager.findFragmentByTag("MusicClipCompoent") == null })
        // The track's whole length (20 s) from its start is the recording's music, longer than the record length.
        assertEquals(20, record.recordModel.musicInfoDuration)
        assertEquals(0, record.recordModel.mMusicStartTime)
        assertEquals(record.recordModel.mCaptureMaxTimeMode, record.recordModel.mCaptureMaxTime)
    }
}

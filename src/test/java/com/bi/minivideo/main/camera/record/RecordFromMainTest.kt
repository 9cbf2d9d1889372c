package com.bi.minivideo.main.camera.record

import android.Manifest
import android.content.Intent
import android.view.MotionEvent
import app.nav.ActivityNavigator
import android.view.View
import com.ai.fly.R
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.bi.minivideo.main.camera.record.clip.VideoPreviewInRecord
import com.dralavo.venus.VenusResourceInternal
import com.dralavo.venus.VenusResourceService
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Steps of the record screen's tests. Each test class records in one screen only: a class runs in a
 * JVM of its own, as each app start is a process of its own.
 */
@RunWith(RobolectricTestRunner::class)
abstract class RecordScreenSteps {

    companion object {
        internal var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(RecordScreenSteps::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun rebuildServices() {
        dropServices()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        Axis.getService(VenusResourceService::class.java)!!.init(app)
        // The double-tap guard is static: a click time of the previous test must not swallow this one's taps.
        com.yy.mobile.util.CommonUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    @After
    fun dropServices() {
        Axis.getService(VenusResourceService::class.java)?.onDestroy()
        Axis.destroyService(VenusResourceService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(CommonService::class.java)
    }

    protected fun waitFor(done: () -> Boolean): Boolean {
        // Up to 60 s: ffmpeg writes the segments and joins, and a busy machine slows it.
        for (i in 0 until 1200) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The record screen as the centre button of MainActivity starts it. */
    protected fun openRecordScreen(): RecordActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.mainCenterMenu).performClick()
        var intent: Intent? = null
        assertTrue("RecordActivity started", waitFor {
            intent = generateSequence { shadowOf(app).nextStartedActivity }
                    .firstOrNull { it.component?.className == RecordActivity::class.java.name }
            intent != null
        })
        val record = Robolectric.buildActivity(RecordActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        // The capture button starts nothing until the camera reports open, as a user sees the preview first.
        assertTrue("camera opened", waitFor { record.recordModel.openCameraSucceed })
        // It takes taps once its animation is loaded in the background (CaptureBtnComponent makes it clickable then).
        val capture = record.findViewById<View>(R.id.button_capture_video)
        assertTrue("capture button ready", waitFor { capture.isClickable })
        return record
    }

    /** A tap on the capture button, as a finger gives it. */
    protected fun tap(view: View) {
        val now = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        ShadowLooper.idleMainLooper()
    }

    /**
     * A segment of [millis] on the clock: a tap on the capture button, the clock moved on frame by frame,
     * and taps until the segment has stopped (the button's double-tap guard counts on the wall clock).
     * Meanwhile the choreographer is paused, so the clock moves only by these steps: the button's
     * animation loops while recording, and each of its frames would otherwise move the clock on every
     * idle, running the take to its maximum (which finishes it into the editor).
     */
    protected fun recordSegment(record: RecordActivity, millis: Long) {
        val model = record.recordModel
        val capture = record.findViewById<View>(R.id.button_capture_video)
        ShadowChoreographer.setPaused(true)
        try {
            tap(capture)
            assertTrue("recording", !model.mHasStopped)
            for (step in 0 until millis / 15) ShadowLooper.idleMainLooper(15, TimeUnit.MILLISECONDS)
            assertTrue("segment stopped", waitFor {
                if (!model.mHasStopped) tap(capture)
                ShadowLooper.idleMainLooper(15, TimeUnit.MILLISECONDS)
                model.mHasStopped
            })
        } finally {
            ShadowChoreographer.setPaused(false)
            // The frame left due while paused runs: a redraw it holds back stops the main queue until then.
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS)
        }
    }

    /** Records one segment, then taps the preview button and waits for the clip preview. */
    protected fun recordAndOpenClipPreview(record: RecordActivity): VideoPreviewInRecord {
        val model = record.recordModel
        recordSegment(record, 1500)
        val segment = File(model.mSaveVideoPath, model.mSaveVideoFileName + "_1.mp4")
        assertTrue("segment stopped and written", waitFor { model.mHasStopped && segment.length() > 0 })
        val previewButton = record.findViewById<View>(R.id.record_preview_btn)
        assertTrue("preview button shown once the segment has stopped", waitFor { previewButton.isShown })
        previewButton.performClick()
        var preview: VideoPreviewInRecord? = null
        assertTrue("clip preview opened", waitFor {
            preview = record.supportFragmentManager.findFragmentByTag("VideoPreviewInRecord") as VideoPreviewInRecord?
            preview?.previewFragment != null
        })
        return preview!!
    }

}


/** The centre Record button of the main screen opens the record screen, which records a clip. */
@RunWith(RobolectricTestRunner::class)
class RecordFromMainTest : RecordScreenSteps() {

    @Test
    fun tappingCaptureRecordsASegmentAsARealVideo() {
        val record = openRecordScreen()
        // The segments go to the camera folder's record_<draft id> (record_tmp where no draft store opens).
        val model = record.recordModel
        recordSegment(record, 1500)
        val segment = File(model.mSaveVideoPath, model.mSaveVideoFileName + "_1.mp4")
        assertTrue("segment written: $segment", waitFor { model.mHasStopped && segment.length() > 0 })
        // An MP4 file: its first box is "ftyp".
        assertEquals("ftyp", String(segment.readBytes().copyOfRange(4, 8)))
    }

    /** A draft that is no longer stored (the draft screens' resume) closes the record screen instead of recording into it. */
    @Test
    fun resumingADraftThatIsGoneClosesTheRecordScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ActivityNavigator.startRecordActivityForDraft(main, 7L)
        val intent = generateSequence { shadowOf(app).nextStartedActivity }
                .first { it.component?.className == RecordActivity::class.java.name }
        val record = Robolectric.buildActivity(RecordActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(record.isFinishing)
    }
}


/** The countdown chosen in the record settings. */
@RunWith(RobolectricTestRunner::class)
class RecordCountdownTest : RecordScreenSteps() {

    /** A 3 s delay chosen in the record settings counts down before the recording starts. */
    @Test
    fun delayChosenInSettingsCountsDownBeforeRecording() {
        val record = openRecordScreen()
        record.findViewById<View>(R.id.record_set_btn).performClick()
        ShadowLooper.idleMainLooper()
        val delay = record.findViewById<android.widget.RadioGroup>(R.id.rgDelayInterval)
        assertTrue("settings panel shown", delay != null && delay.isShown)
        delay.check(R.id.rbDelayThreeSecond)
        // Back closes the panel and brings the record buttons back; the next tap comes a second later.
        record.onBackPressed()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val capture = record.findViewById<View>(R.id.button_capture_video)
        tap(capture)
        val countdown = record.supportFragmentManager.findFragmentByTag("ShortVideoCountdown")
        assertTrue("countdown shown", countdown != null && countdown.isVisible)
        assertEquals("no segment begun during the countdown", 0, record.recordModel.mBreakPoints)
        // The digits count down on the clock; at zero the first segment is begun.
        assertTrue("recording begun after the countdown", waitFor {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            record.recordModel.mBreakPoints == 1
        })
        assertTrue("countdown gone", !countdown!!.isVisible)
    }

    /** A countdown that reaches zero while the countdown is paused starts the recording once it resumes. */
    @Test
    fun countdownEndedWhilePausedStartsRecordingOnResume() {
        val record = openRecordScreen()
        record.findViewById<View>(R.id.record_set_btn).performClick()
        ShadowLooper.idleMainLooper()
        record.findViewById<android.widget.RadioGroup>(R.id.rgDelayInterval).check(R.id.rbDelayThreeSecond)
        record.onBackPressed()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tap(record.findViewById(R.id.button_capture_video))
        val fm = record.supportFragmentManager
        val countdown = fm.findFragmentByTag("ShortVideoCountdown")!!
        fm.beginTransaction().setMaxLifecycle(countdown, androidx.lifecycle.Lifecycle.State.STARTED).commitNow()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals("no segment begun while paused", 0, record.recordModel.mBreakPoints)
        fm.beginTransaction().setMaxLifecycle(countdown, androidx.lifecycle.Lifecycle.State.RESUMED).commitNow()
        assertTrue("recording begun on resume", waitFor { record.recordModel.mBreakPoints == 1 })
    }
}


/** The recorded take in the clip preview. */
@RunWith(RobolectricTestRunner::class)
class RecordClipPreviewTest : RecordScreenSteps() {

    /** After a segment, the preview button shows the recorded video in the clip preview; cancel leaves the take as it was. */
    @Test
    fun previewButtonShowsTheRecordedTakeInTheClipPreview() {
        val record = openRecordScreen()
        val preview = recordAndOpenClipPreview(record)
        // It plays the take: the segments joined into one MP4.
        val joined = File(preview.previewFragment.videoPath)
        assertEquals("ftyp", String(joined.readBytes().copyOfRange(4, 8)))
        // A join for the preview is not a finished take: the editor is not opened.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className?.endsWith(".EditActivity") == true })
        preview.view!!.findViewById<View>(R.id.clip_cancel).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue("preview closed", record.supportFragmentManager.findFragmentByTag("VideoPreviewInRecord") == null)
        assertEquals(0L, record.recordModel.mClipDuration)
        assertEquals(1, record.recordModel.mBreakPoints)
    }
}


/** A take trimmed in the clip preview. */
@RunWith(RobolectricTestRunner::class)
class RecordClipTrimTest : RecordScreenSteps() {

    /** The clip handle dragged to the start cuts the whole take; after "finish" the next segment replaces it. */
    @Test
    fun aTakeClippedAwayInThePreviewIsReplacedByTheNextSegment() {
        val record = openRecordScreen()
        val model = record.recordModel
        val preview = recordAndOpenClipPreview(record)
        ShadowLooper.idleMainLooper()
        val selector = preview.view!!.findViewById<View>(R.id.clip_selector)
        assertTrue("clip bar laid out", selector.width > 0)
        val now = android.os.SystemClock.uptimeMillis()
        val right = selector.width - 1f
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 5f, 0))
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 0f, 5f, 0))
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0f, 5f, 0))
        assertEquals("the whole take is clipped", model.mCaptureDuration, model.mClipDuration)
        preview.view!!.findViewById<View>(R.id.clip_finish).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        recordSegment(record, 1500)
        assertEquals("the clipped segment was dropped before the new one", 1, model.mBreakPoints)
        assertEquals(0L, model.mClipDuration)
    }

    /** A clip finished, then the preview opened again and left with cancel: the clip still holds. */
    @Test
    fun aClipKeptThroughAReopenedPreviewStillReplacesTheTake() {
        val record = openRecordScreen()
        val model = record.recordModel
        val preview = recordAndOpenClipPreview(record)
        ShadowLooper.idleMainLooper()
        val selector = preview.view!!.findViewById<View>(R.id.clip_selector)
        val now = android.os.SystemClock.uptimeMillis()
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, selector.width - 1f, 5f, 0))
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 0f, 5f, 0))
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0f, 5f, 0))
        preview.view!!.findViewById<View>(R.id.clip_finish).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        record.findViewById<View>(R.id.record_preview_btn).performClick()
        var again: VideoPreviewInRecord? = null
        assertTrue("clip preview opened again", waitFor {
            again = record.supportFragmentManager.findFragmentByTag("VideoPreviewInRecord") as VideoPreviewInRecord?
            again?.previewFragment != null
        })
        again!!.view!!.findViewById<View>(R.id.clip_cancel).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("the clip is kept", model.mCaptureDuration, model.mClipDuration)
        recordSegment(record, 1500)
        assertEquals("the clipped segment was dropped before the new one", 1, model.mBreakPoints)
    }
}


/** The record screen's music entry opens the music store, which clips a chosen song to the record length. */
@RunWith(RobolectricTestRunner::class)
class RecordMusicEntryTest : RecordScreenSteps() {

    @Test
    fun theMusicEntryOpensTheStoreWithTheRecordLength() {
        val record = openRecordScreen()
        record.findViewById<View>(R.id.layout_music_entry).performClick()
        val store = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == com.bi.musicstore.music.ui.MusicStoreActivity::class.java.name }
        assertTrue("music store opened", store != null)
        assertEquals(record.recordModel.mCaptureMaxTimeMode / 1000,
                com.bi.musicstore.music.MSServices.launchOption.clipDurationS)
    }
}

/*
 * Checks GuideRecordActivity, the screen that stands between the Record button and RecordActivity.
 * The first class grants permissions on the shadow application, builds the guide and drains the
 * queue of started activities to find or count RecordActivity intents. RecordPermissionGuideTest
 * uses app and waitFor from RecordScreenSteps. It starts with all four permissions denied, clicks
 * the main screen's centre menu, sees RecordActivity finish and the guide start, and then acts out
 * the system dialog. To do that it grants the requested permissions and calls
 * onRequestPermissionsResult itself.
 */
package com.bi.minivideo.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import app.filecache.FileUtils
import com.ai.fly.R
import com.ai.fly.biz.main.MainActivity
import com.bi.minivideo.main.camera.record.RecordActivity
import com.bi.minivideo.main.camera.record.RecordScreenSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A screen built on BaseActivity stays open on a device with free storage. */
@RunWith(RobolectricTestRunner::class)
class GuideRecordActivityTest {

    @Test
    fun theRecordGuideOpensOnADeviceWithFreeStorage() {
        val activity = Robolectric.buildActivity(GuideRecordActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        // A host that reports 64 MB or less of free external storage fails here.
        assertTrue(FileUtils.getFreeExternalMb() > 64)
    }

    @Test
    fun withCameraMicrophoneAndStorageAllowedTheGuideOpensTheRecordScreenOnce() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Location stays denied, so the record screen has to open without it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(GuideRecordActivity::class.java).setup()
        // One second of main-looper time lets any delayed start of the record screen run before
        // the queue is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // generateSequence keeps popping nextStartedActivity until it returns null, so count sees
        // every start; a second start of RecordActivity would make the count 2.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }
                .count { it.component?.className == RecordActivity::class.java.name }
        assertEquals(1, opened)
    }

    @Test
    fun theRecordScreenGetsTheGuidesExtrasAndASource() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildActivity(GuideRecordActivity::class.java,
                Intent(app, GuideRecordActivity::class.java).putExtra("hashTag", "sea")).setup()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val record = generateSequence { shadowOf(app).nextStartedActivity }
                .first { it.component?.className == RecordActivity::class.java.name }
        assertEquals("sea", record.getStringExtra("hashTag"))
        // The guide's incoming intent carries only hashTag, so source_from "99" is added by the
        // guide itself.
        assertEquals("99", record.getStringExtra("source_from"))
    }
}

/** Without the camera and storage permissions, the Record button leads through the guide, and granting them opens the record screen. */
@RunWith(RobolectricTestRunner::class)
class RecordPermissionGuideTest : RecordScreenSteps() {

    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Pops started intents until one matches and discards those before it, so a later call sees
     * only what remains in the queue.
     */
    private fun nextStarted(name: String): Intent? =
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == name }

    @Test
    fun theGuideAsksForThePermissionsAndThenOpensTheRecordScreen() {
        shadowOf(app).denyPermissions(*permissions)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.mainCenterMenu).performClick()
        var recordIntent: Intent? = null
        // waitFor polls this lambda, which stores the matching intent as a side effect for the
        // build below.
        assertTrue("RecordActivity started", waitFor {
            recordIntent = nextStarted(RecordActivity::class.java.name)
            recordIntent != null
        })
        // With the permissions denied, RecordActivity finishes during setup and starts the guide.
        val record = Robolectric.buildActivity(RecordActivity::class.java, recordIntent).setup().get()
        assertTrue("the record screen gives way to the guide", record.isFinishing)
        // The guide's intent is the one RecordActivity started, popped from the same
        // application-wide queue.
        val guide = Robolectric.buildActivity(GuideRecordActivity::class.java,
                nextStarted(GuideRecordActivity::class.java.name)!!).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        guide.findViewById<View>(R.id.got_all_button).performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(guide).lastRequestedPermission
        // The request must cover at least the four permissions denied above; it may ask for more.
        assertTrue(request.requestedPermissions.toList().containsAll(permissions.toList()))
        // The user allows them all in the system dialog.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The result array matches the request's length, with every entry PERMISSION_GRANTED.
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNotNull("record screen opened", nextStarted(RecordActivity::class.java.name))
        // After opening the record screen, the guide closes itself.
        assertTrue(guide.isFinishing)
    }
}

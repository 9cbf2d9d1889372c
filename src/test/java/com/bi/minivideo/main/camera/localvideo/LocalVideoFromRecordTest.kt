/*
 * Checks under Robolectric that the record screen's local-video entry starts VideoLocalActivity,
 * and how that screen behaves when no ObjectBox store opens. The class config shadows the store
 * builder with ShadowBoxStoreBuilder and instruments io.objectbox so the shadow applies. A
 * StubServer built from the catalogue.json resource runs once for the whole class. Around each
 * test, the Axis services are dropped; VenusResourceService is then initialised again once camera,
 * audio and storage permissions are granted. Robolectric only records started activities, so
 * nextStarted polls that queue and each test builds the next screen from the recorded intent.
 */
package com.bi.minivideo.main.camera.localvideo

import android.Manifest
import android.content.Intent
import android.view.View
import app.objectbox.base.ShadowBoxStoreBuilder
import com.ai.fly.R
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.bi.minivideo.main.camera.record.RecordActivity
import com.dralavo.venus.VenusResourceInternal
import com.dralavo.venus.VenusResourceService
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The record screen's local-video entry opens the import screen, which keeps to a stored draft;
 * here no store opens (as on Arm, where ObjectBox has no native library).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBoxStoreBuilder::class], instrumentedPackages = ["io.objectbox"])
class LocalVideoFromRecordTest {

    companion object {
        /**
         * Shared by every test in the class; started before the first and stopped after the last.
         */
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The !! throws at class setup if the resource is not on the test classpath.
            val file = File(LocalVideoFromRecordTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun rebuildServices() {
        // Running the teardown first clears any of these services still registered from an earlier
        // test in this JVM.
        dropServices()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Initialised only after the permissions are granted.
        Axis.getService(VenusResourceService::class.java)!!.init(app)
    }

    @After
    fun dropServices() {
        // The safe call covers a service that was never created; onDestroy runs before the
        // instance is dropped from Axis.
        Axis.getService(VenusResourceService::class.java)?.onDestroy()
        Axis.destroyService(VenusResourceService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(CommonService::class.java)
    }

    private fun nextStarted(className: String): Intent? {
        // Polls up to 1200 times with a 50 ms sleep, about 60 seconds, idling the main looper each
        // round so pending starts are recorded.
        for (i in 0 until 1200) {
            ShadowLooper.idleMainLooper()
            // The queue is drained until it returns null or a start of the wanted class turns up;
            // unmatched intents taken on the way are discarded.
            val intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == className }
            if (intent != null) return intent
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun localVideoEntryOpensTheImportScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.mainCenterMenu).performClick()
        val recordIntent = nextStarted(RecordActivity::class.java.name)!!
        // The test builds the record screen itself from the recorded intent.
        val record = Robolectric.buildActivity(RecordActivity::class.java, recordIntent).setup().get()
        ShadowLooper.idleMainLooper()

        record.findViewById<View>(R.id.record_local_video_entry).performClick()
        val localIntent = nextStarted(VideoLocalActivity::class.java.name)
        assertTrue("VideoLocalActivity started", localIntent != null)
        // A plain video import, not the MV one.
        assertFalse(localIntent!!.getBundleExtra("key_record_extras")!!.getBoolean("key_from_mv", true))

        // No draft store opens, so the import screen finds no draft and sends the user back to record.
        val local = Robolectric.buildActivity(VideoLocalActivity::class.java, localIntent).setup().get()
        // With no draft found, the import screen finishes during setup.
        assertTrue(local.isFinishing)
        assertEquals("99", nextStarted(RecordActivity::class.java.name)!!.getStringExtra("source_from"))
    }
}

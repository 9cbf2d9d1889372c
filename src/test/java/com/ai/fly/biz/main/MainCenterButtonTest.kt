package com.ai.fly.biz.main

import android.content.Intent
import android.view.View
import com.ai.fly.R
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.widget.AppExitDialog
import com.bi.minivideo.main.camera.record.RecordActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/** The main screen's centre record button (Venus models from the server first) and its exit dialog. */
@RunWith(RobolectricTestRunner::class)
class MainCenterButtonTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(MainCenterButtonTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Services built by earlier tests may point at another server or hold loaded models: built again here, as at start. */
    @Before
    fun rebuildServices() {
        dropServices()
        Axis.getService(VenusResourceService::class.java)!!.init(app)
    }

    /** Later tests get no models loaded here. */
    @After
    fun dropServices() {
        server?.setFailing(false)
        Axis.getService(VenusResourceService::class.java)?.onDestroy()
        Axis.destroyService(VenusResourceService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(CommonService::class.java)
    }

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** Polls the main looper until [done] holds (the download runs on io threads). */
    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 1200) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Whether the screen has started an activity of this class (permission requests come first). */
    private fun started(type: Class<*>): Boolean =
        generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == type.name }

    @Test
    fun centreButtonLoadsTheModelsThenOpensRecording() {
        val activity = start()
        activity.findViewById<View>(R.id.mainCenterMenu).performClick()
        assertTrue("RecordActivity started", waitFor { started(RecordActivity::class.java) })
        // The server lists only the models Venus 2.0.0 can run: 1.0, not the newer 1.1 that needs 3.0.0.
        val files = Axis.getService(VenusResourceService::class.java)!!.getVenusModelHadLoad("venus")!!
        assertEquals("face landmarks 1.0", File(files.first { it.endsWith("venus_face_data.model") }).readText())
    }

    @Test
    fun failedModelListShowsTheRetryDialog() {
        server!!.setFailing(true)
        val activity = start()
        activity.findViewById<View>(R.id.mainCenterMenu).performClick()
        assertTrue("alert shown", waitFor { ShadowAlertDialog.getLatestAlertDialog() != null })
        assertEquals(app.getString(R.string.str_venus_model_load_fail), ShadowToast.getTextOfLatestToast())
        assertEquals(false, started(RecordActivity::class.java))
    }

    @Test
    fun backShowsTheExitDialogWhosePositiveButtonFinishes() {
        val activity = start()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AppExitDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.positiveTv).performClick()
        assertTrue(activity.isFinishing)
    }
}

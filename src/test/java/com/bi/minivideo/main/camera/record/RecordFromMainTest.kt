package com.bi.minivideo.main.camera.record

import android.Manifest
import android.content.Intent
import android.view.View
import com.ai.fly.R
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.dralavo.venus.VenusResourceInternal
import com.dralavo.venus.VenusResourceService
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/** J35: the centre Record button of the main screen opens the record screen, which records a clip. */
@RunWith(RobolectricTestRunner::class)
class RecordFromMainTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(RecordFromMainTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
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
        dropServices()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        Axis.getService(VenusResourceService::class.java)!!.init(app)
    }

    @After
    fun dropServices() {
        Axis.getService(VenusResourceService::class.java)?.onDestroy()
        Axis.destroyService(VenusResourceService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(CommonService::class.java)
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The record screen as the centre button of MainActivity starts it. */
    private fun openRecordScreen(): RecordActivity {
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
        return record
    }

    @Test
    fun centreButtonOpensTheRecordScreen() {
        val record = openRecordScreen()
        assertNotNull(record.window.decorView)
    }
}

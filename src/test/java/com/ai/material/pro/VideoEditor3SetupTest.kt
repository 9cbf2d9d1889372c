/*
 * Checks wiring done by the application's start and by the main screen's start-up, against a
 * StubServer run once per class. The JalveVan singleton must already hold the bridge, the
 * repository and the navigator, and IVideoEditor3Service must resolve to VideoEditor3Impl. After
 * MainActivity is set up, SkyMedia log calls must reach Robolectric's captured log at info and
 * error level but not at debug.
 */
package com.ai.material.pro

import android.content.Intent
import android.util.Log
import app.jalvevan.JalveVan
import app.server.api.EffectRepository
import app.server.api.ProResultNavigator
import app.server.api.VideoEditorBridge
import com.ai.fly.biz.main.MainActivity
import com.ai.material.IVideoEditor3Service
import com.yy.skymedia.SkyLog
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The application's start plugs the app's pro editor, effect server API and result navigator
 * into the video-editor SDK (VideoEditor.registerFactory, ProVideoEditorAPI.init), and the main
 * screen's start-up settings (MainViewModel.runAsyncInit → initSettings) set up the SDK through
 * IVideoEditor3Service: the SkyMedia log goes to the app's log from info level on.
 */
@RunWith(RobolectricTestRunner::class)
class VideoEditor3SetupTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(VideoEditor3SetupTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    /**
     * Clears ShadowLog and writes one SkyMedia message at each of debug, info and error. It
     * returns the Log levels of the captured entries that match those messages, in log order.
     */
    private fun skyLogLevels(): List<Int> {
        ShadowLog.clear()
        SkyLog.debug("SkyCore", "frame 12 decoded")
        SkyLog.info("SkyCore", "timeline attached")
        SkyLog.error("SkyCore", "export failed")
        return ShadowLog.getLogs().filter {
            it.msg?.contains("frame 12") == true || it.msg?.contains("timeline attached") == true || it.msg?.contains("export failed") == true
        }.map { it.type }
    }

    @Test
    fun theAppsStartPlugsTheEditorSdkAndRoutesTheSkyMediaLog() {
        val app = RuntimeEnvironment.getApplication()
        // These checks run before any activity is built, so the wiring must already be in place
        // from the application's start.
        assertTrue(JalveVan.getInstance().proEditor is VideoEditorBridge)
        assertTrue(JalveVan.getInstance().getProServerAPI() is EffectRepository)
        assertTrue(JalveVan.getInstance().getProCallback() is ProResultNavigator)
        assertTrue(Axis.getService(IVideoEditor3Service::class.java) is VideoEditor3Impl)

        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        var levels = skyLogLevels()
        // Retries up to 150 times, 100 ms apart, because the SDK is set up in asynchronous
        // start-up init. A routed debug message would also stop the list from matching, and that
        // is how the info threshold is checked.
        for (i in 0 until 150) {
            if (levels == listOf(Log.INFO, Log.ERROR)) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
            levels = skyLogLevels()
        }
        assertEquals(listOf(Log.INFO, Log.ERROR), levels)
        val logs = ShadowLog.getLogs().filter { it.msg?.contains("timeline attached") == true || it.msg?.contains("export failed") == true }
        // The SkyCore tag may reach the log either as the entry's tag or inside its message, so
        // either form is accepted.
        assertTrue(logs.all { it.tag.contains("SkyCore") || it.msg.contains("SkyCore") })
    }
}

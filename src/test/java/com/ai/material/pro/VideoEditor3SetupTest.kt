package com.ai.material.pro

import android.util.Log
import com.ai.fly.biz.main.viewmodel.MainViewModel
import com.ai.material.IVideoEditor3Service
import com.yy.skymedia.SkyLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import tv.athena.core.axis.Axis

/**
 * J25: the main screen's start-up settings (MainViewModel.initSettings) set up the video-editor SDK
 * through IVideoEditor3Service: the SkyMedia log goes to the app's log from info level on.
 */
@RunWith(RobolectricTestRunner::class)
class VideoEditor3SetupTest {

    @Test
    fun mainStartUpRoutesTheSkyMediaLogToTheAppLog() {
        assertTrue(Axis.getService(IVideoEditor3Service::class.java) is VideoEditor3Impl)
        MainViewModel(RuntimeEnvironment.getApplication()).initSettings()
        ShadowLog.clear()
        SkyLog.debug("SkyCore", "frame 12 decoded")
        SkyLog.info("SkyCore", "timeline attached")
        SkyLog.error("SkyCore", "export failed")
        val logs = ShadowLog.getLogs().filter { it.msg?.contains("frame 12") == true || it.msg?.contains("timeline attached") == true || it.msg?.contains("export failed") == true }
        assertEquals(listOf(Log.INFO, Log.ERROR), logs.map { it.type })
        assertTrue(logs.all { it.tag.contains("SkyCore") || it.msg.contains("SkyCore") })
    }
}

package com.bi.minivideo.ofdebug

import app.debug.OfDebugEvent
import app.gson.AppStorage
import com.bi.minivideo.main.camera.record.RecordScreenSteps
import com.yy.mobile.util.pref.CommonPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Collections

/**
 * With the debug switch on (the prefs a debug panel writes), the record screen opened from the
 * Record button connects to the dev PC's address; commands the "PC" (a local server socket) sends reach
 * OfDebugCmdLiveData and the effect file lands in the debug folder the brush list reads.
 */
@RunWith(RobolectricTestRunner::class)
class OfDebugLinkTest : RecordScreenSteps() {

    @Test
    fun recordScreenConnectsToTheDevPcAndReceivesAnEffect() {
        CommonPref.instance().putBoolean("conf_key_switch", true)
        CommonPref.instance().putString("conf_key_ip", "127.0.0.1")
        CommonPref.instance().putBoolean("conf_auto_connect", true)
        val events = Collections.synchronizedList(ArrayList<OfDebugEvent>())
        OfDebugCmdLiveData.observeForever { events.add(it) }
        ServerSocket(61888, 1, InetAddress.getByName("127.0.0.1")).use { pc ->
            Thread {
                pc.accept().use { client ->
                    // The second command comes in two writes: the client joins them at the ";".
                    client.getOutputStream().write("effect_name@debugfx;effect_data@{\"ef".toByteArray())
                    client.getOutputStream().flush()
                    Thread.sleep(200)
                    client.getOutputStream().write("fect\":1};".toByteArray())
                    client.getOutputStream().flush()
                }
            }.apply { isDaemon = true; start() }
            openRecordScreen()
            assertTrue("connected event", waitFor { events.any { it.event == 1 } })
            assertTrue("effect command received", waitFor { events.any { it.event == 3 && it.command?.cmdName == "effect_data" } })
            val effect = File(AppStorage.appDir(), "debug/debugfx.ofeffect")
            assertEquals(effect.absolutePath, events.last { it.event == 3 }.command!!.filePath)
            assertEquals("{\"effect\":1}", effect.readText())
            assertTrue(events.any { it.event == 3 && it.command?.content == "debugfx" })
        }
    }
}

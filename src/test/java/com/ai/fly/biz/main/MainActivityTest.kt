package com.ai.fly.biz.main

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.ai.fly.R
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.edit.SystemSendToHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The main screen as the manifest's Application starts it: its tabs, shared files and action URLs. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(intent: Intent): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** J05: an image shared through the "make a video" entry opens the template editor with its path. */
    @Test
    fun aSharedImageArrivesInTheEditorParams() {
        val file = File(app.cacheDir, "shared.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val intent = Intent(Intent.ACTION_SEND)
            .setComponent(ComponentName(app, "com.ai.fly.MakeAVideoAliasActivity"))
            .setType("image/jpeg")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        start(intent)

        val next = shadowOf(app).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, next.component?.className)
        val params = next.getSerializableExtra("key_send_to_params") as SystemSendToHelper.SendToParams
        assertEquals(SystemSendToHelper.SendToParams.TYPE_IMAGE, params.type)
        assertEquals(file.path, params.data)
    }

    /** J06: the "action" extra is routed to its screen, with the URL's other parameters as extras. */
    @Test
    fun anActionUrlOpensItsScreen() {
        val intent = Intent(app, MainActivity::class.java)
            .putExtra("action", "https://api.example/?action=material/edit&bi_id=tpl001")
        start(intent)

        val next = shadowOf(app).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, next.component?.className)
        assertEquals("tpl001", next.getStringExtra("bi_id"))
    }

    /** J03: choosing "tab_me" shows the status-video feed that VideoService builds. */
    @Test
    fun theMeTabShowsTheStatusFeed() {
        val activity = start(Intent(app, MainActivity::class.java))
        activity.findViewById<android.view.View>(R.id.tabMe).performClick()
        ShadowLooper.idleMainLooper()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("tab_me"))
    }
}

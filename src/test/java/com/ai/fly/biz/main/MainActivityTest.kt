package com.ai.fly.biz.main

import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.ai.fly.R
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.edit.SystemSendToHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The main screen as the manifest's Application starts it: its tabs and files shared from other apps. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(intent: Intent): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** The first activity the screen started with this class (it also asks for permissions first). */
    private fun started(type: Class<*>): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }

    /** An image shared through the "make a video" entry opens the template editor with its path. */
    @Test
    fun aSharedImageArrivesInTheEditorParams() {
        val file = File(app.cacheDir, "shared.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val intent = Intent(Intent.ACTION_SEND)
            .setComponent(ComponentName(app, "com.ai.fly.MakeAVideoAliasActivity"))
            .setType("image/jpeg")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        start(intent)

        val next = started(MaterialEditActivity::class.java)!!
        val params = next.getSerializableExtra("key_send_to_params") as SystemSendToHelper.SendToParams
        assertEquals(SystemSendToHelper.SendToParams.TYPE_IMAGE, params.type)
        assertEquals(file.path, params.data)
    }

    /** A picture shared from a file manager (a storage document) or the gallery (a media item) arrives with its path. */
    @Test
    fun aSharedDocumentOrMediaItemArrivesWithItsPath() {
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shared.jpg")
            .apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/Camera/shared.jpg")
        val id = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), "_data = ?", arrayOf(file.path), null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        for (uri in listOf(document, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))) {
            start(Intent(Intent.ACTION_SEND).setComponent(ComponentName(app, "com.ai.fly.MakeAVideoAliasActivity"))
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri))
            val params = started(MaterialEditActivity::class.java)!!.getSerializableExtra("key_send_to_params") as SystemSendToHelper.SendToParams
            assertEquals(uri.toString(), file.path, params.data)
        }
    }

    /** Choosing "tab_me" shows the status-video feed that VideoService builds. */
    @Test
    fun theMeTabShowsTheStatusFeed() {
        val activity = start(Intent(app, MainActivity::class.java))
        activity.findViewById<android.view.View>(R.id.tabMe).performClick()
        ShadowLooper.idleMainLooper()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("tab_me"))
    }

    /** A push that selects the tab already shown leaves that tab's page on screen. */
    @Test
    fun aPushForTheShownTabKeepsItsPage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        ShadowLooper.idleMainLooper()
        val home = controller.get().supportFragmentManager.findFragmentByTag("tab_home")!!
        controller.newIntent(Intent(app, MainActivity::class.java)
            .putExtra("action", "vfly://open?action=main/main&ext_target_tab=tab_home&action_tag=push"))
        ShadowLooper.idleMainLooper()
        assertTrue(home.isAdded && !home.isHidden)
    }

    /** An "action" URL extra is routed to the screen its path names. */
    @Test
    fun anActionUrlOpensItsScreen() {
        start(Intent(app, MainActivity::class.java).putExtra("action", "vfly://open?action=material/edit&bi_id=7"))
        val next = started(MaterialEditActivity::class.java)!!
        assertEquals("7", next.getStringExtra("bi_id"))
    }
}

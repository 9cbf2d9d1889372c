package com.ai.material.pro.ui.home

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.cleanup.SettingFragment
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.settings.SettingActivity
import com.ai.fly.settings.SettingService
import com.bi.basesdk.pojo.MaterialItem
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.CommonService
import com.ai.fly.settings.DebugActivity
import com.ai.material.pro.post.ProEditPostService
import com.ai.material.pro.post.ProEditPostViewModel
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.ProEditPostUploadTest
import com.ai.fly.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * J11: from settings (20 taps on the logo and the passphrase open the debug panel), the debug panel's
 * "Test room" opens the pro SkyMedia material home (IVideoEditor3Service), which lists the materials
 * the user posted from the pro editor, as the server keeps them; a tapped material opens in the editor.
 */
@RunWith(RobolectricTestRunner::class)
class ProMaterialHomeDebugEntryTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(ProMaterialHomeDebugEntryTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
            Axis.destroyService(CommonService::class.java)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
            Axis.destroyService(CommonService::class.java)
        }
    }

    @Test
    fun testRoomOpensTheProHomeWithTheUsersPostedMaterials() {
        val app = RuntimeEnvironment.getApplication()
        Axis.destroyService(ProEditPostService::class.java)
        Axis.destroyService(ProMaterialHomeService::class.java)
        // The user posts one pro-edited material (the result page's post).
        val zip = File(app.cacheDir, "m.zip").apply { writeBytes(ByteArray(22)) }
        val post = ProEditPostViewModel(app)
        post.uploadProEditMaterial(ProMaterialPostParam("501", null, "{}", null, zip.path, null, ProEditPostUploadTest.video(app.cacheDir).path), null)
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (post.materialUploadResult.value != null) break
            Thread.sleep(50)
        }
        assertEquals(1, post.materialUploadResult.value!!.resultCode)

        // Settings (the app's SettingService) → 20 taps on the logo and the passphrase → the debug row.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(SettingService::class.java)!!.gotoSetting(host)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().first()
        repeat(20) { fragment.view!!.findViewById<View>(R.id.mLogoIv).performClick() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog.window!!.decorView)!!.setText("<debug-passphrase>")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        fragment.view!!.findViewById<View>(R.id.mDebugLayout).performClick()
        val debug = Robolectric.buildActivity(DebugActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        debug.findViewById<View>(R.id.mTestRoomLayout).performClick()
        val started = shadowOf(debug).nextStartedActivity
        assertNotNull(started)
        assertEquals(ProMaterialHomeActivity::class.java.name, started.component!!.className)

        val home = Robolectric.buildActivity(ProMaterialHomeActivity::class.java, started).setup().get()
        var adapter: ProMaterialHomeListAdapter? = null
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            adapter = home.findViewById<RecyclerView>(R.id.content_rv)?.adapter as? ProMaterialHomeListAdapter
            if ((adapter?.data?.size ?: 0) > 0) break
            Thread.sleep(50)
        }
        assertEquals(listOf("501"), adapter!!.data.map { it.biId })
        assertEquals("My pro material 1", adapter.data[0].biName)

        // A tap on the material opens it in the template editor.
        val list = home.findViewById<RecyclerView>(R.id.content_rv)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val editor = shadowOf(home).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, editor.component!!.className)
        assertEquals("501", (editor.getSerializableExtra("key_material_item") as MaterialItem).biId)
    }

    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findEdit(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}

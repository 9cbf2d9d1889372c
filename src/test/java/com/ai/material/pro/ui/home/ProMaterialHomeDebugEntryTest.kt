package com.ai.material.pro.ui.home

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.cleanup.SettingFragment
import app.material.edit.impl.MaterialLocalVideoEditFragment
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.settings.SettingActivity
import com.ai.fly.user.AccountJourneyTest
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
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import stubserver.ProMakerRoutes
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * From settings (20 taps on the logo and the passphrase open the debug panel), the debug panel's
 * "Test room" opens the pro SkyMedia material home (IVideoEditor3Service), which lists the materials
 * the user posted from the pro editor, as the server keeps them; a tapped material opens in the
 * template editor on the posted material, whose "Make a video" opens its inputs.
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

    private fun waitFor(until: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun testRoomOpensTheProHomeWithTheUsersPostedMaterials() {
        val app = RuntimeEnvironment.getApplication()
        Axis.destroyService(ProEditPostService::class.java)
        Axis.destroyService(ProMaterialHomeService::class.java)
        // The user posts one pro-edited material of the template "Dance Party" (the result page's post), its package being the template's.
        val zip = File(app.cacheDir, "m.zip").apply { writeBytes(java.net.URL(server!!.baseUrl() + "/index.php?r=vfly/templateZip&bi_id=tpl009").readBytes()) }
        val post = ProEditPostViewModel(app)
        post.uploadProEditMaterial(ProMaterialPostParam("tpl009", null, "{}", null, zip.path, null, ProEditPostUploadTest.video(app.cacheDir).path), null)
        waitFor { post.materialUploadResult.value != null }
        assertEquals(1, post.materialUploadResult.value!!.resultCode)

        // The app's start → the feed's user icon → the homepage's settings → 20 taps on the logo and the passphrase → the debug row.
        val homepage = AccountJourneyTest.openHomepage()
        AccountJourneyTest.homeFragment(homepage).view!!.findViewById<View>(R.id.mBtnSettingIv).performClick()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(homepage).nextStartedActivity).setup().get()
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

        // The home lists the posted material as its template names it.
        val home = Robolectric.buildActivity(ProMaterialHomeActivity::class.java, started).setup().get()
        var adapter: ProMaterialHomeListAdapter? = null
        waitFor {
            adapter = home.findViewById<RecyclerView>(R.id.content_rv)?.adapter as? ProMaterialHomeListAdapter
            (adapter?.data?.size ?: 0) > 0
        }
        assertEquals(listOf("tpl009" to "Dance Party"), adapter!!.data.map { it.biId to it.biName })

        // A tap on the material opens it in the template editor.
        val list = home.findViewById<RecyclerView>(R.id.content_rv)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        var editing: MaterialLocalVideoEditFragment? = null
        waitFor {
            editing = editor.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().firstOrNull()
            editing != null
        }
        val item = editing!!.materialItem
        assertEquals("Dance Party", item.biName)
        assertEquals(ProMakerRoutes.of(server!!).postedSkyMedia()[0]["video_source"], item.videoSource)
        assertTrue(item.inputList.isNotEmpty())
        // "Make a video" opens the material's inputs (the item carries the template's video input and output).
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        waitFor { editor.findViewById<View>(R.id.value_et) != null }
        assertNotNull(ShadowToast.getTextOfLatestToast(), editor.findViewById<View>(R.id.value_et))
    }

    /** A later page of the pro home asks the server for that page. */
    @Test
    fun aLaterPageAsksTheServerForIt() {
        val asked = mutableListOf<String>()
        Axis.getService(CommonService::class.java)!!.addPhpHttpClientInterceptor { chain -> asked += chain.request().url().toString(); chain }
        ProProMaterialHomeServiceImpl().getMaterialList(2).blockingLast()
        assertTrue(asked.toString(), asked.any { "getUserSkyMediaList" in it && "page=2" in it })
    }

    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findEdit(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}

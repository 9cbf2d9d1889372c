package com.ai.material.pro.post

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.jalvevan.JalveVan
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.video.VideoService
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.getProCallback
import com.dralavo.commonutil.util.AppCacheFileUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.ProMakerRoutes
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The pro editor's export hands its result to the navigator the app registers with the editor
 * SDK (ProVideoEditorAPI.init → ProResultNavigator), which opens the result page: the video is saved
 * to the gallery folder, the share row sends it to an installed app, and the post is login-gated
 * (a signed-out user outside the tourist group is sent to login; a tourist's post reaches the server).
 * No screen of the app reaches the pro editor (VideoEditOptions.showProEditEntry is never set).
 */
@RunWith(RobolectricTestRunner::class)
class ProEditResultPageTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(ProEditResultPageTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
            Axis.destroyService(CommonService::class.java)
            Axis.destroyService(VideoService::class.java)
            Axis.destroyService(ProEditPostService::class.java)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
            Axis.destroyService(CommonService::class.java)
        }
    }

    private fun waitFor(until: () -> Boolean): Boolean {
        repeat(150) {
            ShadowLooper.idleMainLooper()
            if (until()) return true
            Thread.sleep(100)
        }
        return false
    }

    @Test
    fun theResultIsSavedSharedAndPostedOnceTheUserMayPost() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val video = ProEditPostUploadTest.video(app.cacheDir)
        val zip = File(app.cacheDir, "pro_page.zip").apply { writeBytes(byteArrayOf(0x50, 0x4b, 5, 6) + ByteArray(18)) }

        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        JalveVan.getInstance().getProCallback()!!.gotoResultActivity(editor,
            ProMaterialPostParam("88", null, """{"layers":1}""", null, zip.path, null, video.path))
        val page = Robolectric.buildActivity(ProEditResultActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()

        // Saved: a copy of the result in the gallery folder.
        val folder = AppCacheFileUtil.getCacheDir("result_video")!!
        assertTrue("saved", waitFor { folder.listFiles()?.any { it.length() == video.length() } == true })

        // Shared: WhatsApp (installed) gets the video.
        val row = page.findViewById<RecyclerView>(R.id.share_recycler)
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        row.layout(0, 0, 1080, row.measuredHeight)
        val whatsApp = (row.adapter as ProEditResultShareAdapter).data.indexOf("WhatsApp")
        row.findViewHolderForAdapterPosition(whatsApp)!!.itemView.findViewById<View>(R.id.shareFl).performClick()
        val shared = generateSequence { shadowOf(page).nextStartedActivity }.toList()
        assertTrue(shared.toString(), shared.any { it.`package` == "com.whatsapp" })

        // Post, signed out and not in the tourist group: the login page opens, nothing is posted.
        val postTv = page.findViewById<TextView>(R.id.postTv)
        Axis.getService(ABTestService::class.java)!!.getCurAbInfo().postMoment = 0
        postTv.performClick()
        assertEquals("com.ai.fly.login.LoginActivity", shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(ProMakerRoutes.of(server!!).postedSkyMedia().none { it["bi_id"] == "88" })

        // As a tourist the post goes to the server, and the button says it was posted.
        Axis.getService(ABTestService::class.java)!!.getCurAbInfo().postMoment = 1
        postTv.performClick()
        assertTrue("posted", waitFor { !postTv.isEnabled })
        assertEquals(page.getString(R.string.str_app_had_post_video), postTv.text.toString())
        assertEquals(1, ProMakerRoutes.of(server!!).postedSkyMedia().count { it["bi_id"] == "88" })
    }

    /** A page recreated (e.g. on rotation) shows its restored result header, not a second one over it. */
    @Test
    fun aRecreatedPageKeepsOneHeader() {
        val video = ProEditPostUploadTest.video(RuntimeEnvironment.getApplication().cacheDir)
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        JalveVan.getInstance().getProCallback()!!.gotoResultActivity(editor,
            ProMaterialPostParam("89", null, "{}", null, null, null, video.path))
        val page = Robolectric.buildActivity(ProEditResultActivity::class.java, shadowOf(editor).nextStartedActivity).setup()
        page.recreate()
        assertEquals(1, page.get().supportFragmentManager.fragments.count { it.id == R.id.headerFl })
    }
}

/*
 * Walks one journey across six screens, each built by hand from the intent the previous screen
 * started, because Robolectric records started activities without launching them. Shared state is
 * the StubServer loaded from the catalogue, which serves lists, downloads and uploads and records
 * posted forms. Where Robolectric has no media support, the test supplies the device's part
 * itself: it registers video metadata for the downloaded background and writes a cover JPEG. Each
 * wait idles the main looper while background work runs, and a wait that runs out fails with the
 * step's name.
 */
package com.dralavo.velrenix.bgcategory

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.material.home.MaterialHomeFragment
import app.template.download.SydeZoVideoDownloadTask
import app.template.maker.VelreNixViewModel
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.UrlStringUtils
import com.ai.fly.base.service.ABTestService
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bgcategory.detail.SydeZoCategoryDetailActivity
import com.dralavo.velrenix.bgcategory.detail.SydeZoCategoryDetailFragment
import com.dralavo.velrenix.post.CustomTmpResultActivity
import com.dralavo.velrenix.post.bean.CustomTmpPostParam
import com.dralavo.velrenix.ui.VelreNixActivity
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * As a new user meets them: home "magic video" → the background-video browser → a
 * video's detail page → "make" downloads the background and opens the photo picker → the picked
 * photo opens the template maker on that background → "next" exports the video → the custom-template
 * result page posts it to the server with its uploaded video.
 */
@RunWith(RobolectricTestRunner::class)
class SydeZoMakeJourneyTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(SydeZoMakeJourneyTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /**
     * Each round idles the main looper for up to 100 ms and then sleeps 50 ms. 300 rounds give at
     * least 15 s of sleep, matching the message. On timeout the error names the step and the
     * latest toast, which shows where the journey stopped.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        for (i in 0 until 300) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("waited 15 s for: $what (last toast: ${ShadowToast.getTextOfLatestToast()})")
    }

    /**
     * Each round drains the activity's queue of started intents and keeps the first one aimed at
     * type. Intents for other activities are consumed and dropped. The caller builds the returned
     * intent into an activity itself.
     */
    private fun nextStarted(activity: Activity, type: Class<*>): Intent {
        var started: Intent? = null
        idleUntil(type.simpleName) {
            started = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            started != null
        }
        return started!!
    }

    @Test
    fun aBackgroundPickedInTheBrowserBecomesATemplateThatIsExportedAndPosted() {
        val app = RuntimeEnvironment.getApplication()
        // Both storage permissions are granted before any screen checks them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A 64×64 solid blue PNG in the public Pictures folder is the photo the picker lists. The
        // maker's input is later compared to it byte for byte.
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }, "me.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        Axis.destroyService(CommonService::class.java)

        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        idleUntil("home tab") {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            home?.magicVideoView != null
        }
        home!!.magicVideoView.performClick()

        val browser = Robolectric.buildActivity(SydeZoCategoryActivity::class.java, nextStarted(main, SydeZoCategoryActivity::class.java)).setup().get()
        val list = browser.findViewById<RecyclerView>(R.id.contentRecyclerView)
        val videos = { (list.adapter as? SydeZoCategoryAdapter)?.data.orEmpty() }
        // The wait ends only once all six catalogue videos are in the adapter, not on the first
        // partial list.
        idleUntil("background videos") { videos().size == 6 }
        // The list has no size until it is measured and laid out. At 720×1280 it creates view
        // holders, which findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        // "Diya Lights" (502, 180x320, 3 s)
        val background = videos()[1]
        assertEquals(502L, background.id)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.coverIv).performClick()

        val detail = Robolectric.buildActivity(SydeZoCategoryDetailActivity::class.java,
            nextStarted(browser, SydeZoCategoryDetailActivity::class.java)).setup().visible().get()
        var page: SydeZoCategoryDetailFragment? = null
        idleUntil("detail page") {
            page = detail.supportFragmentManager.fragments.filterIsInstance<SydeZoCategoryDetailFragment>().firstOrNull()
            page?.view?.findViewById<View>(R.id.makeBtn) != null
        }
        page!!.requireView().findViewById<View>(R.id.makeBtn).performClick()

        // The background downloads, then the picker opens; the user picks the photo.
        var pick: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        idleUntil("photo picker") {
            // The detail page starts the picker for a result, so the intent sits in the for-result
            // queue. It is kept so the picker's answer can be delivered back with receiveResult.
            pick = generateSequence { shadowOf(detail).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == ResourceSelectorActivity::class.java.name }
            pick != null
        }
        // the device's media retriever reads the downloaded background
        val source = DataSource.toDataSource(SydeZoVideoDownloadTask(background).path)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "180")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "320")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick!!.intent).setup().get()
        var grid: RecyclerView? = null
        idleUntil("photo listed") {
            grid = selector.findViewById(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
            // Position 1 is awaited rather than 0, since the first tile is the camera.
            grid?.findViewHolderForAdapterPosition(1) != null
        }
        // the first tile is the camera
        grid!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Delivers the picker's result code and intent back to the detail activity, completing the
        // start-for-result round trip by hand.
        shadowOf(detail).receiveResult(pick!!.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)

        // The maker opens on the background and the photo.
        val maker = Robolectric.buildActivity(VelreNixActivity::class.java, nextStarted(detail, VelreNixActivity::class.java)).setup().get()
        // The maker's session must carry the background's id 502 and a single input config whose
        // file has the photo's exact bytes.
        val session = ViewModelProviders.of(maker).get(VelreNixViewModel::class.java).session
        assertEquals(502L, session.bgVideoId)
        assertTrue(File(session.configs.single().inputPath).readBytes().contentEquals(photo.readBytes()))

        // "Next" exports the video and opens the result page, which posts it.
        maker.findViewById<View>(R.id.next_step_tv).performClick()
        val resultIntent = nextStarted(maker, CustomTmpResultActivity::class.java)
        val exported = File(resultIntent.getParcelableExtra<CustomTmpPostParam>("video_local_path")!!.effectResultVideoPath!!)
        assertEquals("ftyp", String(exported.readBytes(), 4, 4))
        // the cover frame the device's thumbnailer writes for the video (no video decoder under Robolectric)
        File(AppCacheFileUtil.getCacheDir("temp"), "cover_${UrlStringUtils.toFileName(exported.path)}.jpg").outputStream().use {
            // An 18×32 image keeps the background's 180×320 aspect at one tenth the size.
            Bitmap.createBitmap(18, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        val result = Robolectric.buildActivity(CustomTmpResultActivity::class.java, resultIntent).setup().get()
        // The count is taken before the click so the wait below sees exactly the new post,
        // whatever earlier tests posted.
        val posted = server!!.postedEffects.size
        // the AB group that lets a user without an account post
        Axis.getService(ABTestService::class.java)!!.getCurAbInfo().postMoment = 1
        result.findViewById<TextView>(R.id.postTv).performClick()
        idleUntil("post") { server!!.postedEffects.size > posted }
        val form = server!!.postedEffects.last()
        // The form sends the id as text, and its url must serve back the exported file byte for
        // byte.
        assertEquals("502", form["bg_vid"])
        assertTrue(URL(form["url"]).readBytes().contentEquals(exported.readBytes()))
        // The journey ends only when the success toast appears, after the post's response has been
        // handled.
        idleUntil("post toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.material_video_post_success) }
    }
}

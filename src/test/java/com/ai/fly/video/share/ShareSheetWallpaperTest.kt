/*
 * Runs an end-to-end flow against a StubServer that is started once per class from the test
 * catalogue. MainActivity loads the A/B groups and the status list, and tapping a moment yields
 * the preview intent. The share sheet's wallpaper entry yields the cropper's started-for-result
 * intent, the cropper is driven to finish, and its result is fed back to the preview until the
 * live-wallpaper chooser intent appears. Robolectric does not launch started activities by itself,
 * so each next activity is built from the intent the previous one recorded. Every wait polls
 * through waitFor, which idles the main looper between checks.
 */
package com.ai.fly.video.share

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import app.fly.wallpaper.common.WallpaperConfig
import app.video.list.StatusHomeFragment
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.video.VideoService
import com.ai.fly.video.preview.VideoPreviewActivity
import com.ai.fly.video.preview.VideoPreviewItemFragment
import com.ai.wallpaper.service.VideoWallpaperService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.videocropper.CropConfig
import com.dralavo.videocropper.VideoCropActivity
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit
import com.ai.fly.video.R as VR

/**
 * From the moments: for users of the A/B group that has it (ckAbInfo's video_wallpapper), the
 * share sheet of a video in the preview offers "wallpaper": the video is downloaded and saved, the
 * cropper keeps a range of it (a real file, ffmpeg), and Android's live-wallpaper chooser opens for
 * VideoWallpaperService with the cropped video as the wallpaper's video.
 */
@RunWith(RobolectricTestRunner::class)
class ShareSheetWallpaperTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The catalogue is read from the test classpath. If the resource is missing, the !!
            // fails here before the server starts.
            val file = File(ShareSheetWallpaperTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
            // Group 1 for video_wallpapper is set before any activity asks for A/B groups.
            // previewOf then waits until ABTestService reports that same value.
            server!!.setAbGroup("video_wallpapper", 1)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // server stays null if startServer failed before assigning it, so the safe call avoids
            // a second error on top of the first.
            server?.stop()
        }
    }

    /**
     * This is evaluated on each access rather than stored, so it always returns the current test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Polls up to 150 times: it idles the main looper before each check and sleeps 100 ms after
     * each failed one. A background result therefore has about 15 s to land before the
     * AssertionError names what was awaited.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** MainActivity's "Status" tab → the moment tapped → its page in the preview pager. */
    private fun previewOf(momentId: Long): Pair<VideoPreviewActivity, VideoPreviewItemFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val abService = Axis.getService(ABTestService::class.java)!!
        // The A/B info is awaited before the tab is tapped, because the wallpaper entry checked
        // later depends on group 1 already being loaded.
        waitFor("the A/B groups") { abService.getCurAbInfo()?.videoWallpaper == 1 }
        main.findViewById<View>(R.id.tabMe).performClick()
        ShadowLooper.idleMainLooper()
        val tab = main.supportFragmentManager.findFragmentByTag("tab_me")!!
        // The tab fragment may be StatusHomeFragment itself or may host one as a child; in either
        // case the first one found is used.
        val list = (tab as? StatusHomeFragment) ?: tab.childFragmentManager.fragments.filterIsInstance<StatusHomeFragment>().first()
        // At least six items are awaited, and the moment looked up below is expected to be among
        // them.
        waitFor("the first page") { (list.videoRecyclerView?.adapter?.itemCount ?: 0) >= 6 }
        val adapter = list.videoRecyclerView.adapter as BaseQuickAdapter<MomentWrap, *>
        adapter.onItemClickListener!!.onItemClick(adapter, list.videoRecyclerView, adapter.data.indexOfFirst { it.lMomId == momentId })
        // Drains the started-activity queue until the preview intent appears, discarding any
        // intents started before it. If the queue runs out with no match, first throws.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == VideoPreviewActivity::class.java.name }
        val preview = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
        var page: VideoPreviewItemFragment? = null
        waitFor("the moment's page") {
            // The pager may hold several item fragments. The first one whose view has been created
            // is taken as the tapped moment's page.
            page = preview.supportFragmentManager.fragments.filterIsInstance<VideoPreviewItemFragment>().firstOrNull { it.view != null }
            page != null
        }
        return preview to page!!
    }

    @Test
    fun theShareSheetsWallpaperCropsTheVideoAndOpensTheWallpaperChooser() {
        // These services are destroyed so that the getService calls below build them anew under
        // this test.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VideoService::class.java)
        Axis.destroyService(ABTestService::class.java)
        // Storage permissions are granted up front, because the flow saves the downloaded video to
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (preview, page) = previewOf(5002L)

        // the share icon (a tap within the fast-click window of an earlier one is dropped: tap again)
        var sheet: VideoShareBottomDialogFragment? = null
        // Makes up to 10 taps, each followed by one second of looper time so the next tap falls
        // outside the fast-click window. If no sheet ever opens, sheet stays null and the !! below
        // fails.
        for (i in 0 until 10) {
            page.requireView().findViewById<View>(VR.id.videoShareIv).performClick()
            ShadowLooper.idleMainLooper()
            sheet = preview.supportFragmentManager.fragments.filterIsInstance<VideoShareBottomDialogFragment>().firstOrNull()
            if (sheet != null) break
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        // The entry is looked up in the dialog's own view tree, not the activity's. It must be
        // visible for the A/B group set on the server.
        val wallpaper = sheet!!.dialog!!.findViewById<View>(VR.id.wallpaperVideo)
        assertEquals(View.VISIBLE, wallpaper.visibility)
        wallpaper.performClick()

        // the downloaded, saved video goes to the cropper
        var crop: ShadowActivity.IntentForResult? = null
        waitFor("the cropper") {
            // Results started by the preview are drained until the cropper's appears. Its
            // CropConfig names both the saved input video and the output path compared at the end.
            crop = generateSequence { shadowOf(preview).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == VideoCropActivity::class.java.name }
            crop != null
        }
        val config = crop!!.intent.getSerializableExtra("CONFIG") as CropConfig
        assertTrue(File(config.inputVideoPath).length() > 0)
        // the device's media library knows the saved video (the server's 3 s 360x640 clip)
        mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "360", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "640",
            MediaMetadataRetriever.METADATA_KEY_DURATION to "3000", MediaMetadataRetriever.METADATA_KEY_BITRATE to "400000")
            .forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(config.inputVideoPath, k, v) }
        // The lifecycle is stepped by hand up to visible, and the looper is idled for 100 ms
        // before resume, so work posted during creation runs before the activity resumes.
        val controller = Robolectric.buildActivity(VideoCropActivity::class.java, crop!!.intent).create().start().postCreate(null).visible()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val cropper = controller.resume().get()
        // A non-null thumbAdapter is taken as the sign that the cropper has read the video.
        waitFor("the video read") { cropper.thumbAdapter != null }
        cropper.findViewById<View>(com.dralavo.videocropper.R.id.trim_tv).performClick()
        waitFor("the crop") { cropper.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        // The cropper's result is handed to the preview by hand. The preview is then expected to
        // start the wallpaper chooser from it.
        shadowOf(preview).receiveResult(crop!!.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        var chooser: Intent? = null
        waitFor("the wallpaper chooser") {
            // Started intents are drained until one has the change-live-wallpaper action. Any
            // other intents seen along the way are discarded.
            chooser = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER }
            chooser != null
        }
        val component = chooser!!.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
        assertEquals(VideoWallpaperService::class.java.name, component!!.className)
        val video = File(WallpaperConfig.getPath()!!.removePrefix("file://"))
        assertEquals(File(config.outputVideoPath).absolutePath, video.absolutePath)
        assertTrue("the cropped video is a file", video.length() > 0)
    }
}

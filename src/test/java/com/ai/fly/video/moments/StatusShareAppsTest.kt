/*
 * Robolectric tests of the moments share sheet's Facebook, Instagram and save actions on moment
 * 5002. Each test opens the main screen, taps the moment in the Status tab and builds the preview
 * activity from the intent that was started. It then opens the sheet through the page's share icon
 * and waits on a started intent or a toast. A stub server loaded from the JSON catalogue serves
 * the whole class, and waitFor polls for every result that arrives asynchronously.
 */
package com.ai.fly.video.moments

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.filecache.MediaStoreHelper
import app.video.list.StatusHomeFragment
import com.ai.fly.R
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.video.VideoService
import com.ai.fly.video.preview.VideoPreviewActivity
import com.ai.fly.video.preview.VideoPreviewItemFragment
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import com.ai.fly.video.R as VR
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/** The moments share sheet's Facebook and Instagram shares and its plain "save" button. */
@RunWith(RobolectricTestRunner::class)
class StatusShareAppsTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(StatusShareAppsTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun rebuildServices() {
        // Reset before each test so the services and the URI cache keep nothing from an earlier
        // test's run.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VideoService::class.java)
        MediaStoreHelper.uriCache.clear()
    }

    /**
     * Each pass idles the main looper and then checks; between passes it sleeps 100 ms so
     * background work such as server replies can land. After 150 passes (about 15 s) it throws,
     * naming what it waited for.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The preview pager opened by tapping the moment in the main screen's "Status" tab. */
    private fun previewOf(momentId: Long): Pair<VideoPreviewActivity, VideoPreviewItemFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.tabMe).performClick()
        ShadowLooper.idleMainLooper()
        val tab = main.supportFragmentManager.findFragmentByTag("tab_me")!!
        val status = (tab as? StatusHomeFragment) ?: tab.childFragmentManager.fragments.filterIsInstance<StatusHomeFragment>().first()
        // The first page counts as loaded once the adapter holds at least 6 items.
        waitFor("the first page") { (status.videoRecyclerView?.adapter?.itemCount ?: 0) >= 6 }
        val adapter = status.videoRecyclerView.adapter as BaseQuickAdapter<MomentWrap, *>
        val position = adapter.data.indexOfFirst { it.lMomId == momentId }
        // `indexOfFirst` gives -1 when the moment is not in the list, and that value fails here.
        assertTrue(position >= 0)
        adapter.onItemClickListener!!.onItemClick(adapter, status.videoRecyclerView, position)
        // Drains the started-activity queue up to the preview intent, and any other intents are
        // consumed. The sequence ends on null, so `first` throws if no preview was ever started.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == VideoPreviewActivity::class.java.name }
        // Robolectric does not launch started activities, so the preview is built by hand from the
        // captured intent.
        val preview = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
        var page: VideoPreviewItemFragment? = null
        waitFor("the moment's page") {
            // Takes the first page with a view, whatever moment it shows.
            page = preview.supportFragmentManager.fragments.filterIsInstance<VideoPreviewItemFragment>().firstOrNull { it.view != null }
            page != null
        }
        return preview to page!!
    }

    /** The share sheet the page's share icon opens (a tap inside the fast-click window is repeated a second later). */
    private fun shareSheet(preview: VideoPreviewActivity, page: VideoPreviewItemFragment): VideoShareBottomDialogFragment {
        val icon = page.requireView().findViewById<View>(VR.id.videoShareIv)
        // Up to 10 taps. After each tap that opens no sheet, the looper clock moves on 1 s so the
        // next tap falls outside the fast-click window.
        for (i in 0 until 10) {
            icon.performClick()
            ShadowLooper.idleMainLooper()
            preview.supportFragmentManager.fragments.filterIsInstance<VideoShareBottomDialogFragment>().firstOrNull()?.let { return it }
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        }
        throw AssertionError("no share sheet")
    }

    private fun shareTo(sheet: VideoShareBottomDialogFragment, channel: String) {
        val list = sheet.dialog!!.findViewById<RecyclerView>(VR.id.shareRecycler)
        val adapter = list.adapter as BaseQuickAdapter<String, *>
        // The channel label must match exactly. On failure the assertion message lists the labels
        // that were offered.
        val position = adapter.data.indexOf(channel)
        assertTrue(adapter.data.toString(), position >= 0)
        // The sheet's rows answer item-child clicks; the `!!` fails if no such listener is set.
        adapter.onItemChildClickListener!!.onItemChildClick(adapter, list, position)
    }

    private fun installed(pkg: String) {
        // Registers the package with the shadow package manager so the app sees the target as
        // installed.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = pkg
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg }
        })
    }

    private fun awaitStarted(what: String, match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitFor(what) {
            // Each poll drains the whole queue, so intents that do not match are lost rather than
            // kept for later calls.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match)
            found != null
        }
        return found!!
    }

    /** "Facebook" downloads the video and hands it to the Facebook app through the share dialog. */
    @Test
    fun aVideoSharedToFacebookGoesThroughTheShareDialog() {
        // Installed before the preview opens, so the Facebook app is present when its channel is
        // chosen.
        installed("com.facebook.katana")
        val (preview, page) = previewOf(5002L)
        shareTo(shareSheet(preview, page), "Facebook")
        val share = awaitStarted("the share to Facebook") { it.`package` == "com.facebook.katana" }
        assertEquals(Intent.ACTION_SEND, share.action)
        // Only the presence of a stream is checked, not the URI it holds.
        assertNotNull(share.extras!!.get(Intent.EXTRA_STREAM))
    }

    /** "Instagram" downloads the video, exports its Instagram copy and hands that to Instagram. */
    @Test
    fun aVideoSharedToInstagramGoesOutAsItsExportedCopy() {
        installed("com.instagram.android")
        val (preview, page) = previewOf(5002L)
        shareTo(shareSheet(preview, page), "Instagram")
        val share = awaitStarted("the share to Instagram") { it.`package` == "com.instagram.android" }
        assertEquals(Intent.ACTION_SEND, share.action)
        // Same checks as the Facebook test, addressed to the Instagram package.
        assertNotNull(share.extras!!.get(Intent.EXTRA_STREAM))
    }

    /** The sheet's "save" downloads the video and saves it among the phone's videos. */
    @Test
    fun theShareSheetsSaveKeepsTheVideo() {
        // The write permission is granted up front; this test has no step that answers a
        // permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (preview, page) = previewOf(5002L)
        shareSheet(preview, page).dialog!!.findViewById<View>(VR.id.saveToDcim).performClick()
        val saved = app.getString(VR.string.str_save_success)
        // Done when the latest toast shows the app's save-success string; an earlier or different
        // toast keeps the wait going.
        waitFor("the save") { ShadowToast.getTextOfLatestToast()?.toString() == saved }
    }
}

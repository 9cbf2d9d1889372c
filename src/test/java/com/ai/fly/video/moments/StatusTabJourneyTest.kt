package com.ai.fly.video.moments

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.video.list.StatusHomeFragment
import com.ai.fly.R
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.video.VideoService
import com.ai.fly.video.home.VideoCategoryActivity
import com.ai.fly.video.preview.VideoPreviewActivity
import com.ai.fly.video.report.ReportEvilActivity
import app.video.comment.CommentOptionDialog
import app.common.account.SignInActivity
import com.ai.fly.login.LoginActivity
import com.ai.fly.login.LoginService
import com.ai.fly.video.VideoServiceImpl
import android.widget.Button
import android.widget.EditText
import app.video.comment.CommentSheetFragment
import com.ai.fly.video.StatusVideoService
import com.ai.fly.video.look.VideoLookActivity
import com.ai.fly.video.look.VideoLookItemFragment
import com.dralavo.commonutil.util.AppCacheFileUtil
import android.os.Environment
import com.ai.fly.video.preview.VideoPreviewItemFragment
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import com.obdelia.luluchatchannel.videolist.VideoListActivity
import android.content.ClipboardManager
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
import stubserver.StubServer
import app.common.share.ShareRequestSender
import app.common.share.ShareResponseHandler
import com.ai.bfly.tiktokapi.TikTokEntryActivity
import tv.athena.core.axis.Axis
import java.io.File
import app.filecache.MediaStoreHelper
import app.stats.StatsReporter
import android.app.WallpaperManager
import com.dralavo.videocropper.VideoCropActivity

/** The moments jobs as a new user meets them: from the main screen's "Status" tab. */
@RunWith(RobolectricTestRunner::class)
class StatusTabJourneyTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(StatusTabJourneyTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VideoService::class.java)
        // each test's phone has a new media store: no entry an earlier test made there
        MediaStoreHelper.uriCache.clear()
    }

    /** Waits (looper and server) until check holds. */
    private fun waitFor(what: String, check: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * A new status service copies the phone's statuses in the background; the tab is opened once
     * the copy is listed (the tab's first list load may otherwise run before the copy is made).
     */
    private fun statusesCopied(count: Int = 1) {
        Axis.destroyService(StatusVideoService::class.java)
        val service = Axis.getService(StatusVideoService::class.java)!!
        waitFor("the statuses copied") {
            service.getVideoList().subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingFirst().size == count
        }
    }

    /** The main screen with its "Status" tab chosen, once the tab lists the server's first page. */
    private fun statusTab(): Pair<MainActivity, StatusHomeFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.tabMe).performClick()
        ShadowLooper.idleMainLooper()
        val tab = activity.supportFragmentManager.findFragmentByTag("tab_me")!!
        val fragment = (tab as? StatusHomeFragment) ?: tab.childFragmentManager.fragments.filterIsInstance<StatusHomeFragment>().first()
        waitFor("the first page") { (fragment.videoRecyclerView?.adapter?.itemCount ?: 0) >= 6 }
        return activity to fragment
    }

    /** Taps the list row showing the wrap that matches. */
    private fun tap(fragment: StatusHomeFragment, match: (MomentWrap) -> Boolean) {
        val adapter = fragment.videoRecyclerView.adapter as BaseQuickAdapter<MomentWrap, *>
        val position = adapter.data.indexOfFirst(match)
        assertTrue(position >= 0)
        adapter.onItemClickListener!!.onItemClick(adapter, fragment.videoRecyclerView, position)
    }

    private fun started(type: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == type.name }

    /** A video tapped in the Status tab opens the preview pager, which plays it. */
    @Test
    fun aTappedVideoOpensThePreviewPager() {
        val (_, fragment) = statusTab()
        tap(fragment) { it.lMomId == 5002L }
        val intent = started(VideoPreviewActivity::class.java)
        val preview = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
        waitFor("the pager") { preview.supportFragmentManager.fragments.isNotEmpty() }
        assertTrue(preview.supportFragmentManager.fragments.size >= 1)
    }

    /** The preview pager opened by tapping a moment in the Status tab, once its page for that moment shows. */
    private fun previewOf(momentId: Long): Pair<VideoPreviewActivity, VideoPreviewItemFragment> {
        val (_, fragment) = statusTab()
        tap(fragment) { it.lMomId == momentId }
        val preview = Robolectric.buildActivity(VideoPreviewActivity::class.java, started(VideoPreviewActivity::class.java)).setup().get()
        var page: VideoPreviewItemFragment? = null
        waitFor("the moment's page") {
            page = preview.supportFragmentManager.fragments.filterIsInstance<VideoPreviewItemFragment>()
                .firstOrNull { it.view != null && it.arguments?.getSerializable("key_moment_wrap").let { m -> (m as? MomentWrap)?.lMomId == momentId } }
                ?: preview.supportFragmentManager.fragments.filterIsInstance<VideoPreviewItemFragment>().firstOrNull { it.view != null }
            page != null
        }
        return preview to page!!
    }

    /** The app's login screen the host started (a signed-out user's tap): signs in with the account given. */
    private fun signInFrom(host: Activity, account: String, name: String) {
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<View>(com.ai.fly.login.R.id.mBtnGoogleLayout).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
        signIn.findViewById<EditText>(android.R.id.text1).setText(account)
        signIn.findViewById<EditText>(android.R.id.text2).setText(name)
        signIn.findViewById<Button>(android.R.id.button1).performClick()
        shadowOf(login).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        waitFor("the sign-in") { Axis.getService(LoginService::class.java)!!.isLogin() }
    }

    /** The preview page's share sheet (its share icon tapped). */
    private fun shareSheet(preview: VideoPreviewActivity, page: VideoPreviewItemFragment): VideoShareBottomDialogFragment =
        sheetOf(preview, page.requireView().findViewById(VR.id.videoShareIv))

    /** The share sheet a page's share icon opens. */
    private fun sheetOf(host: androidx.fragment.app.FragmentActivity, shareIcon: View): VideoShareBottomDialogFragment {
        // a tap within the fast-click window of an earlier one (the clock restarts with each test) is
        // dropped: the user taps again a second later
        for (i in 0 until 10) {
            shareIcon.performClick()
            ShadowLooper.idleMainLooper()
            host.supportFragmentManager.fragments.filterIsInstance<VideoShareBottomDialogFragment>().firstOrNull()?.let { return it }
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        }
        throw AssertionError("no share sheet")
    }

    /** Taps the sheet's share channel (as listed, e.g. "WhatsApp"). */
    private fun shareTo(sheet: VideoShareBottomDialogFragment, channel: String) {
        val list = sheet.dialog!!.findViewById<RecyclerView>(VR.id.shareRecycler)
        val adapter = list.adapter as BaseQuickAdapter<String, *>
        val position = adapter.data.indexOf(channel)
        assertTrue(adapter.data.toString(), position >= 0)
        adapter.onItemChildClickListener!!.onItemChildClick(adapter, list, position)
    }

    /** The share sheet's "copy link" copies the short link the server made for the moment. */
    @Test
    fun copyLinkCopiesTheMomentsShortLink() {
        val (preview, page) = previewOf(5002L)
        val sheet = shareSheet(preview, page)
        Thread.sleep(300)
        waitFor("the short link") { sheet.getVideoInfoText() != null }
        sheet.dialog!!.findViewById<View>(VR.id.copyLinks).performClick()
        ShadowLooper.idleMainLooper()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        val copied = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.startsWith(server!!.baseUrl() + "/s/"))
        // the short link leads to the moment's video
        val link = java.net.URL(copied).openConnection() as java.net.HttpURLConnection
        link.instanceFollowRedirects = false
        assertEquals(302, link.responseCode)
        assertEquals(server!!.baseUrl() + "/media/status02.mp4", link.getHeaderField("Location"))
    }

    /**
     * Liking asks a signed-out user to sign in (the app's login screen, with the account
     * the user gives); signed in, the like reaches the server and "comment" opens the comment sheet.
     */
    @Test
    fun aSignedInUserLikesAndOpensComments() {
        Axis.destroyService(LoginService::class.java)
        val (preview, page) = previewOf(5002L)
        shadowOf(preview).clearNextStartedActivities()
        page.requireView().findViewById<View>(VR.id.favorIv).performClick()
        signInFrom(preview, "asha@example.com", "Asha")

        val service = Axis.getService(VideoService::class.java) as VideoServiceImpl
        val before = service.getMomentDetail(5002L).blockingLast().data!!.tMomWrap.iFavorNum
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS) // a second tap within the fast-click window is dropped
        page.requireView().findViewById<View>(VR.id.favorIv).performClick()
        waitFor("the like") { service.getMomentDetail(5002L).blockingLast().data!!.tMomWrap.iFavorNum == before + 1 }

        page.requireView().findViewById<View>(VR.id.commentIv).performClick()
        ShadowLooper.idleMainLooper()
        assertNotNull(preview.supportFragmentManager.findFragmentByTag("commentBottomSheetDialogFragment"))
    }

    /** Long-presses the sheet's comment with this text: its options. */
    private fun optionsOf(sheet: CommentSheetFragment, content: String): CommentOptionDialog {
        val position = sheet.adapter.data.indexOfFirst { it.sContent == content }
        sheet.adapter.onItemLongClickListener!!.onItemLongClick(sheet.adapter, sheet.requireView(), position)
        ShadowLooper.idleMainLooper()
        return sheet.childFragmentManager.findFragmentByTag("VideoCommentOptionDialogFragment") as CommentOptionDialog
    }

    /**
     * A signed-in user writes a comment on the preview's comment sheet (its input, then
     * send), which is listed; from its options it is copied, reported (the report page's submit
     * reaches the server) and, by its author, deleted once confirmed.
     */
    @Test
    fun aCommentIsWrittenCopiedReportedAndDeleted() {
        Axis.destroyService(LoginService::class.java)
        val (preview, page) = previewOf(5002L)
        shadowOf(preview).clearNextStartedActivities()
        page.requireView().findViewById<View>(VR.id.commentIv).performClick()
        signInFrom(preview, "lena@example.com", "Lena")
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        page.requireView().findViewById<View>(VR.id.commentIv).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = preview.supportFragmentManager.findFragmentByTag("commentBottomSheetDialogFragment") as CommentSheetFragment
        sheet.requireView().findViewById<View>(VR.id.tv_comment_input).performClick()
        ShadowLooper.idleMainLooper()
        val input = sheet.childFragmentManager.findFragmentByTag("VideoCommentInputDialogFragment") as androidx.fragment.app.DialogFragment
        input.dialog!!.findViewById<EditText>(VR.id.et_comment_input).setText("Lovely flowers")
        input.dialog!!.findViewById<View>(VR.id.iv_comment_send).performClick()
        waitFor("the posted comment") { sheet.adapter.data.any { it.sContent == "Lovely flowers" } }

        optionsOf(sheet, "Lovely flowers").requireView().findViewById<View>(VR.id.tv_copy).performClick()
        assertEquals("Lovely flowers", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())

        optionsOf(sheet, "Lovely flowers").requireView().findViewById<View>(VR.id.tv_report).performClick()
        val report = Robolectric.buildActivity(ReportEvilActivity::class.java, started(ReportEvilActivity::class.java)).setup().get()
        report.findViewById<View>(VR.id.submit_tv).performClick()
        waitFor("the report's answer") { report.isFinishing }

        optionsOf(sheet, "Lovely flowers").requireView().findViewById<View>(VR.id.tv_delete).performClick()
        ShadowLooper.idleMainLooper()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the comment gone") { sheet.adapter.data.none { it.sContent == "Lovely flowers" } }
        val comments = Axis.getService(com.ai.fly.video.comment.VideoCommentServiceInternal::class.java)!!
            .getCommentList(5002L, 0).blockingLast().data!!.vComment ?: arrayListOf()
        assertTrue(comments.none { it.sContent == "Lovely flowers" })
    }

    /** The feed's promo entry opens the promo channel, which lists the channel's videos from its own API; a tapped one opens the channel player. */
    @Test
    fun thePromoEntryOpensTheChannel() {
        val (activity, fragment) = statusTab()
        tap(fragment) { it.iWrapType == 1 && it.tOperAd.iType == 1 }
        val intent = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == VideoListActivity::class.java.name }
        val channel = Robolectric.buildActivity(VideoListActivity::class.java, intent).setup().get()
        val list = channel.findViewById<RecyclerView>(com.obdelia.luluchatchannel.R.id.recyclerView)
        waitFor("the channel's videos") { (list.adapter?.itemCount ?: 0) >= 6 }
        assertEquals("Funny shorts", channel.findViewById<android.widget.TextView>(com.obdelia.luluchatchannel.R.id.titleTV).text.toString())

        // a tapped video opens the channel's player on it, with the channel's videos to swipe through
        val videos = list.adapter as BaseQuickAdapter<*, *>
        videos.onItemClickListener!!.onItemClick(videos, list.getChildAt(0) ?: list, 0)
        val playIntent = generateSequence { shadowOf(channel).nextStartedActivity }
            .first { it.component?.className == com.obdelia.luluchatchannel.playvideo.PlayVideoActivity::class.java.name }
        val player = Robolectric.buildActivity(com.obdelia.luluchatchannel.playvideo.PlayVideoActivity::class.java, playIntent).setup().get()
        val pages = player.findViewById<RecyclerView>(com.obdelia.luluchatchannel.R.id.videoRv)
        waitFor("the player's videos") { (pages.adapter?.itemCount ?: 0) >= 6 }
    }

    /** A URL naming /moment/preview (a push's or banner's action) opens the preview pager on that moment, fetched from the server. */
    @Test
    fun aPreviewUrlOpensThatMoment() {
        Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("action", "vfly://open?action=moment/preview&videoId=5004")).setup()
        ShadowLooper.idleMainLooper()
        val preview = Robolectric.buildActivity(VideoPreviewActivity::class.java, started(VideoPreviewActivity::class.java)).setup().get()
        waitFor("the moment's page") {
            preview.supportFragmentManager.fragments.filterIsInstance<VideoPreviewItemFragment>()
                .any { it.view != null && (it.arguments?.getSerializable("key_moment_wrap") as? MomentWrap)?.lMomId == 5004L }
        }
    }

    /** A URL naming moment/promotelist (a push's or banner's action) opens the promo channel. */
    @Test
    fun aPromoListUrlOpensTheChannel() {
        Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("action", "vfly://open?action=moment/promotelist&videoId=0&title=Shorts")).setup()
        ShadowLooper.idleMainLooper()
        val channel = Robolectric.buildActivity(VideoListActivity::class.java, started(VideoListActivity::class.java)).setup().get()
        val list = channel.findViewById<RecyclerView>(com.obdelia.luluchatchannel.R.id.recyclerView)
        waitFor("the channel's videos") { (list.adapter?.itemCount ?: 0) >= 6 }
    }

    /**
     * The WhatsApp statuses the phone holds (videos of the last week; images are not
     * taken) show in the Status tab; a tapped one opens the look page, whose "save" copies it into
     * the app's saved videos.
     */
    @Test
    fun aWhatsAppStatusIsShownAndSaved() {
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { deleteRecursively(); mkdirs() }
        File(statuses, "status_a.mp4").writeBytes(ByteArray(2048) { it.toByte() })
        File(statuses, "status_b.jpg").writeBytes(ByteArray(64))
        File(statuses, "old.mp4").apply { writeBytes(ByteArray(16)); setLastModified(System.currentTimeMillis() - 9 * 24 * 3600 * 1000L) }
        statusesCopied()
        val (_, fragment) = statusTab()
        waitFor("the status row") { fragment.statusAdapter.data.size == 1 }
        val status = fragment.statusAdapter.data[0].moment
        assertTrue(status.tVideo.sVideoUrl.endsWith("status_a.mp4"))

        fragment.statusAdapter.onItemChildClickListener!!.onItemChildClick(fragment.statusAdapter, fragment.statusRecyclerView, 0)
        val look = Robolectric.buildActivity(VideoLookActivity::class.java, started(VideoLookActivity::class.java)).setup().get()
        var page: VideoLookItemFragment? = null
        waitFor("the look page") {
            page = look.supportFragmentManager.fragments.filterIsInstance<VideoLookItemFragment>().firstOrNull { it.view != null }
            page != null
        }
        page!!.requireView().findViewById<View>(VR.id.downloadIv).performClick()
        val saved = AppCacheFileUtil.getCacheDir("result_video")!!
        waitFor("the saved copy") { saved.listFiles()?.any { it.length() == 2048L } == true }
    }

    /** With more than five statuses the tab offers "all statuses", which lists them all; a tapped one opens its look page. */
    @Test
    fun allStatusesAreListedOnTheirOwnPage() {
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { deleteRecursively(); mkdirs() }
        for (i in 1..7) File(statuses, "status_$i.mp4").writeBytes(ByteArray(1024 + i))
        statusesCopied(7)
        val (_, fragment) = statusTab()
        waitFor("the status rows") { fragment.statusAdapter.data.size == 7 }
        fragment.requireView().findViewById<View>(R.id.all_status_fl).performClick()
        val all = Robolectric.buildActivity(com.ai.fly.video.home.status.StatusVideoActivity::class.java,
            started(com.ai.fly.video.home.status.StatusVideoActivity::class.java)).setup().get()
        waitFor("all statuses") { all.adapter.data.size == 7 }
        all.adapter.onItemClickListener!!.onItemClick(all.adapter, all.recyclerView, 2)
        val look = started(VideoLookActivity::class.java)
        assertEquals(2, look.getIntExtra("key_cur_pos", -1))
    }

    /** A URL naming /moment/category opens that category's moments; a tapped one opens the preview pager. */
    @Test
    fun aCategoryUrlOpensItsMoments() {
        Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("action", "vfly://open?action=moment/category&id=3&title=Birthday")).setup()
        ShadowLooper.idleMainLooper()
        val intent = started(VideoCategoryActivity::class.java)
        val category = Robolectric.buildActivity(VideoCategoryActivity::class.java, intent).setup().get()
        waitFor("the category's moments") { category.adapter.data.size >= 4 }
        assertEquals(listOf(5003L, 5006L, 5009L, 5012L), category.adapter.data.map { it.lMomId })
        assertEquals("Birthday", category.title)

        // a tapped moment opens the preview pager on it
        category.adapter.onItemClickListener!!.onItemClick(category.adapter, category.recyclerView, 1)
        val preview = started(VideoPreviewActivity::class.java)
        assertEquals(5006L, preview.getLongExtra("key_cur_sel_id", 0))
    }

    /** Makes the phone hold the app of this package (a share target). */
    private fun installed(pkg: String) {
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = pkg
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg }
        })
    }

    /** The next activity the app starts that matches, once the app has started it. */
    private fun awaitStarted(what: String, match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitFor(what) {
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match)
            found != null
        }
        return found!!
    }

    /** "report" on the share sheet offers the report action, which opens the feedback form for that moment. */
    @Test
    fun theShareSheetsReportOpensTheFeedbackFormForTheMoment() {
        val (preview, page) = previewOf(5002L)
        shareSheet(preview, page).dialog!!.findViewById<View>(VR.id.reportVideo).performClick()
        ShadowLooper.idleMainLooper()
        val label = preview.getString(VR.string.fb_report)
        val items = ArrayList<View>()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
            .findViewsWithText(items, label, View.FIND_VIEWS_WITH_TEXT)
        (items.first().parent as View).performClick()
        val form = started(com.ai.fly.settings.FeedbackActivity::class.java)
        assertEquals(5, form.getIntExtra("from", 0))
        assertEquals("5002", form.getStringExtra("material_id"))
    }

    /**
     * For a device in the video-wallpaper group the share sheet offers "wallpaper": the moment's
     * video is downloaded and saved, cut to the screen's shape in the app's cropper, and handed to
     * Android's live-wallpaper chooser as the app's video wallpaper.
     */
    @Test
    fun theShareSheetsWallpaperCropsTheVideoForTheWallpaperChooser() {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (preview, page) = previewOf(5002L)
        // the device's A/B group (the server's answer at start) that offers video wallpapers
        Axis.getService(com.ai.fly.base.service.ABTestService::class.java)!!.getCurAbInfo().videoWallpaper = 1
        val sheet = shareSheet(preview, page)
        sheet.dialog!!.findViewById<View>(VR.id.wallpaperVideo).performClick()
        var crop: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor("the cropper") {
            crop = generateSequence { shadowOf(preview).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == VideoCropActivity::class.java.name }
            crop != null
        }
        val cropper = Robolectric.buildActivity(VideoCropActivity::class.java, crop!!.intent).setup().get()
        waitFor("the video read") { cropper.thumbAdapter != null }
        cropper.findViewById<View>(com.dralavo.videocropper.R.id.trim_tv).performClick()
        waitFor("the crop") { cropper.isFinishing }
        shadowOf(preview).receiveResult(crop!!.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        val chooser = awaitStarted("the wallpaper chooser") { it.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER }
        val component = chooser.getParcelableExtra<android.content.ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
        assertEquals(com.ai.wallpaper.service.VideoWallpaperService::class.java.name, component!!.className)
        val wallpapers = AppCacheFileUtil.getCacheDir(".wallpaperVideo").listFiles { f -> f.name.endsWith(".mp4") }!!
        assertTrue(wallpapers.any { it.length() > 0 })
    }

    /** "WhatsApp" on the share sheet downloads the video and hands it to WhatsApp as a media entry. */
    @Test
    fun aVideoSharedToWhatsAppGoesOutWithItsStream() {
        installed("com.whatsapp")
        val (preview, page) = previewOf(5002L)
        shareTo(shareSheet(preview, page), "WhatsApp")
        val share = awaitStarted("the share to WhatsApp") { it.`package` == "com.whatsapp" }
        assertNotNull(share.extras!!.get(Intent.EXTRA_STREAM))
    }

    /** "Messenger" on the share sheet hands the downloaded video, entered in the phone's videos, to Messenger. */
    @Test
    fun aVideoSharedToMessengerGoesOutWithItsStream() {
        installed("com.facebook.orca")
        val (preview, page) = previewOf(5002L)
        shareTo(shareSheet(preview, page), "Messenger")
        val share = awaitStarted("the share to Messenger") { it.`package` == "com.facebook.orca" }
        assertEquals(Intent.ACTION_SEND, share.action)
        assertNotNull(share.extras!!.get(Intent.EXTRA_STREAM))
    }

    /** "Other" on the share sheet offers the downloaded video to any app through the system's share chooser. */
    @Test
    fun aVideoSharedToOtherAppsGoesThroughTheSystemChooser() {
        val (preview, page) = previewOf(5002L)
        shareTo(shareSheet(preview, page), "Other")
        val chooser = awaitStarted("the system chooser") { it.action == Intent.ACTION_CHOOSER }
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertNotNull(share.extras!!.get(Intent.EXTRA_STREAM))
    }

    /**
     * "Tiktok" on the share sheet sends the downloaded video to TikTok's share entry, naming
     * the app's entry activity; TikTok's answer there is read as the share's result, and TikTok's
     * "stayed in TikTok" broadcast is counted as a successful share.
     */
    @Test
    fun aVideoSharedToTikTokIsAnsweredAtTheAppsEntry() {
        installed("com.zhiliaoapp.musically")
        shadowOf(app.packageManager).addActivityIfNotPresent(
            android.content.ComponentName("com.zhiliaoapp.musically", "com.ss.android.ugc.aweme.share.SystemShareActivity"))
        val (preview, page) = previewOf(5002L)
        shareTo(shareSheet(preview, page), "Tiktok")
        val request = awaitStarted("the share to TikTok") { it.component?.packageName == "com.zhiliaoapp.musically" }
        assertEquals("com.ss.android.ugc.aweme.share.SystemShareActivity", request.component!!.className)
        val media = request.getStringArrayListExtra(ShareRequestSender.KEY_MEDIA_PATHS)!!.single()
        // TikTok may read the shared media's content URI
        assertTrue(request.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(media, request.clipData?.getItemAt(0)?.uri?.toString())
        val entry = request.getStringExtra(ShareRequestSender.KEY_CALLER_LOCAL_ENTRY)
        assertEquals(TikTokEntryActivity::class.java.name, entry)

        val answer = Intent().setClassName(app, entry!!)
            .putExtra(ShareRequestSender.KEY_TYPE, ShareResponseHandler.TYPE_SHARE_RESPONSE)
            .putExtra(ShareResponseHandler.KEY_ERROR_CODE, 0)
        assertTrue(Robolectric.buildActivity(TikTokEntryActivity::class.java, answer).setup().get().isFinishing)

        // a user who stays in TikTok after sharing: TikTok's broadcast reaches the preview, which counts the share
        val events = mutableListOf<String>()
        StatsReporter.getInstance().register(MomentsServiceTest.Recorder::class.java, MomentsServiceTest.Recorder(events))
        app.sendBroadcast(Intent(com.ai.fly.share.StayInTTReceiver.ACTION_STAY_IN_TT))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("ShareTitokSuccess"), events.filter { it.startsWith("ShareTitok") })
    }

    /**
     * What a signed-in user does is theirs: the server keeps their like as theirs (the
     * video shows as liked to them) and lists their comment under their name.
     */
    @Test
    fun aSignedInUsersLikeAndCommentAreTheirs() {
        Axis.destroyService(LoginService::class.java)
        val (preview, page) = previewOf(5004L)
        shadowOf(preview).clearNextStartedActivities()
        page.requireView().findViewById<View>(VR.id.favorIv).performClick()
        signInFrom(preview, "ravi@example.com", "Ravi")
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        page.requireView().findViewById<View>(VR.id.favorIv).performClick()
        val service = Axis.getService(VideoService::class.java) as VideoServiceImpl
        waitFor("the like") { service.getMomentDetail(5004L).blockingLast().data!!.tMomWrap.iOperate == 1 }

        page.requireView().findViewById<View>(VR.id.commentIv).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = preview.supportFragmentManager.findFragmentByTag("commentBottomSheetDialogFragment") as CommentSheetFragment
        sheet.viewModel.createDraft(5004L, "", "", 0, 0)
        sheet.viewModel.postComment2("Nice one")
        waitFor("the posted comment") { sheet.adapter.data.any { it.sContent == "Nice one" } }
        val comment = sheet.adapter.data.first { it.sContent == "Nice one" }
        assertEquals("Ravi", comment.sNickname)
        assertEquals(Axis.getService(LoginService::class.java)!!.getUid(), comment.lUid)
    }

    /** On the preview page "save" keeps the moment's video in the saved videos, and "make same" opens the template editor on its template. */
    @Test
    fun aPreviewedVideoIsSavedAndMadeSame() {
        val (preview, page) = previewOf(5002L)
        page.requireView().findViewById<View>(VR.id.downloadIv).performClick()
        val saved = AppCacheFileUtil.getCacheDir("result_video")!!
        waitFor("the saved video") { saved.listFiles()?.any { it.name.endsWith(".mp4") && it.length() > 1000 } == true }

        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        page.requireView().findViewById<View>(VR.id.videoMakeRL).performClick()
        val editor = started(com.ai.fly.biz.material.edit.MaterialEditActivity::class.java)
        assertTrue(editor.extras.toString(), editor.extras!!.keySet().any { editor.extras!!.get(it) == "tpl002" })
    }

    /** "open WhatsApp" in the Status tab starts the WhatsApp the phone holds. */
    @Test
    fun theStatusTabOpensWhatsApp() {
        installed("com.whatsapp")
        val main = android.content.ComponentName("com.whatsapp", "com.whatsapp.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main,
            android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val (_, fragment) = statusTab()
        fragment.requireView().findViewById<View>(R.id.open_whatsapp_ll).performClick()
        val opened = awaitStarted("WhatsApp") { it.component == main || it.`package` == "com.whatsapp" }
        assertEquals(Intent.ACTION_MAIN, opened.action)
    }

    /** The look page of the phone's only WhatsApp status (the file given), opened from the Status tab. */
    private fun lookPageOf(status: File): Pair<VideoLookActivity, VideoLookItemFragment> {
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { deleteRecursively(); mkdirs() }
        status.copyTo(File(statuses, status.name))
        statusesCopied()
        val (_, fragment) = statusTab()
        waitFor("the status row") { fragment.statusAdapter.data.size == 1 }
        fragment.statusAdapter.onItemChildClickListener!!.onItemChildClick(fragment.statusAdapter, fragment.statusRecyclerView, 0)
        val look = Robolectric.buildActivity(VideoLookActivity::class.java, started(VideoLookActivity::class.java)).setup().get()
        var page: VideoLookItemFragment? = null
        waitFor("the look page") {
            page = look.supportFragmentManager.fragments.filterIsInstance<VideoLookItemFragment>().firstOrNull { it.view != null }
            page != null
        }
        return look to page!!
    }

    /**
     * "post" on a WhatsApp status's look page asks a signed-out user to sign in; signed in,
     * the status (with a cover taken from its video) is uploaded and posted, and leads the moments feed.
     */
    @Test
    fun aStatusPostedFromItsLookPageLeadsTheFeed() {
        Axis.destroyService(LoginService::class.java)
        val video = File(app.cacheDir, "status_post.mp4")
        val made = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-nostdin", "-f", "lavfi", "-i", "color=c=teal:s=180x320:d=1",
            "-pix_fmt", "yuv420p", video.path).inheritIO().start()
        assertEquals(0, made.waitFor())
        val (look, page) = lookPageOf(video)
        shadowOf(look).clearNextStartedActivities()
        page.requireView().findViewById<View>(VR.id.postIv).performClick()
        signInFrom(look, "mira@example.com", "Mira")
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        page.requireView().findViewById<View>(VR.id.postIv).performClick()
        waitFor("the post") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == app.getString(VR.string.material_video_post_success) }

        val service = Axis.getService(VideoService::class.java) as VideoServiceImpl
        val posted = service.getHomeMomentList(0, false).blockingLast().data!!.moments[0]
        assertEquals("Mira", posted.tUserInfo.sNickname)
        assertEquals(video.length().toInt(), java.net.URL(posted.tVideo.sVideoUrl).readBytes().size)
        assertTrue(java.net.URL(posted.tVideo.sCoverUrl).readBytes().isNotEmpty())
    }

    /** A WhatsApp status deleted from its look page's share sheet (once confirmed) leaves the statuses. */
    @Test
    fun aStatusDeletedFromItsLookPageLeavesTheStatuses() {
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { deleteRecursively(); mkdirs() }
        File(statuses, "status_del.mp4").writeBytes(ByteArray(2048) { it.toByte() })
        statusesCopied()
        val (_, fragment) = statusTab()
        waitFor("the status row") { fragment.statusAdapter.data.size == 1 }
        fragment.statusAdapter.onItemChildClickListener!!.onItemChildClick(fragment.statusAdapter, fragment.statusRecyclerView, 0)
        val look = Robolectric.buildActivity(VideoLookActivity::class.java, started(VideoLookActivity::class.java)).setup().get()
        var page: VideoLookItemFragment? = null
        waitFor("the look page") {
            page = look.supportFragmentManager.fragments.filterIsInstance<VideoLookItemFragment>().firstOrNull { it.view != null }
            page != null
        }
        val sheet = sheetOf(look, page!!.requireView().findViewById(VR.id.videoShareIv))
        sheet.dialog!!.findViewById<View>(VR.id.deleteVideo).performClick()
        ShadowLooper.idleMainLooper()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(VR.id.box_alert_dialog_ok_btn).performClick()
        val service = Axis.getService(StatusVideoService::class.java)!!
        waitFor("the deleted status gone") {
            service.getVideoList().subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingFirst().none { it.moment.tVideo.sVideoUrl.endsWith("status_del.mp4") }
        }
    }
}

/*
 * Runs VideoServiceImpl's moment calls against a StubServer started once per class, and queries
 * the server's channel endpoints over plain HTTP. It also drives share code under Robolectric: the
 * WhatsApp share through the shadow content resolver, TikTok's answer activity through a
 * registered analytics recorder, and the APK copy made once MainActivity starts. CommonService and
 * VideoService are destroyed before each test so Axis rebuilds them against this server.
 */
package com.ai.fly.video.moments

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import app.common.util.analytics.AnalyticsReporter
import app.share.ShareUtils
import app.stats.StatsReporter
import com.ai.bfly.tiktokapi.TikTokEntryActivity
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.VideoBase
import com.ai.fly.video.VideoService
import com.ai.fly.video.VideoServiceImpl
import app.common.share.ShareRequestSender
import app.common.share.ShareResponseHandler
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
import tv.athena.core.axis.Axis
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The moments server calls as VideoService makes them, the channel's own API, and the share callbacks. */
@RunWith(RobolectricTestRunner::class)
class MomentsServiceTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(MomentsServiceTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VideoService::class.java)
    }

    /** A posted video is uploaded, kept by the server and leads the feed; removing it takes it away. */
    @Test
    fun aPostedMomentLeadsTheFeedUntilRemoved() {
        val service = Axis.getService(VideoService::class.java) as VideoServiceImpl
        // Files of 4096 and 512 bytes; the video's size is what the feed's video URL must serve
        // back later.
        val video = File(app.cacheDir, "mine.mp4").apply { writeBytes(ByteArray(4096) { 7 }) }
        val cover = File(app.cacheDir, "mine.jpg").apply { writeBytes(ByteArray(512) { 3 }) }
        // the upload hands its progress to the main thread: the looper runs while the post goes on
        val answers = service.uploadAndPostMoment("tpl002", "pic", 0, video.path, cover.path, null, null, null)
            .replay().autoConnect()
        // replay().autoConnect() starts the upload on the first subscription and keeps every
        // emission. The later blockingLast therefore sees the final answer without posting a
        // second time.
        var done = false
        // Both error and completion end the wait; on error, the later blockingLast rethrows it.
        answers.subscribe({}, { done = true }, { done = true })
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (done) break
            Thread.sleep(100)
        }
        // If the loop ended without the stream terminating, the 1 s timeout turns the hang into a
        // failure.
        val posted = answers.timeout(1, java.util.concurrent.TimeUnit.SECONDS).blockingLast()
        assertEquals(0, posted.code)
        val id = posted.data!!.tMomWrap.lMomId
        val feed = service.getHomeMomentList(0, false).blockingLast().data!!.moments
        assertEquals(id, feed[0].lMomId)
        assertEquals("tpl002", feed[0].sMaterialId)
        // Downloading the posted URL checks that the server kept the uploaded 4096 bytes.
        assertEquals(4096, URL(feed[0].tVideo.sVideoUrl).readBytes().size)

        // A code of 0 is success for both post and remove; after removal the feed must no longer
        // hold the id.
        assertEquals(0, service.removeMoment(id).blockingLast().code)
        assertTrue(service.getHomeMomentList(0, false).blockingLast().data!!.moments.none { it.lMomId == id })
    }

    /** A post without an uploaded video is refused. */
    @Test
    fun aPostWithoutAVideoIsRefused() {
        val service = Axis.getService(VideoService::class.java) as VideoServiceImpl
        // postMoment skips the upload step, so an empty VideoBase tests the server's refusal on
        // its own.
        assertEquals(-400, service.postMoment("tpl002", "pic", 0, VideoBase(), null, null).blockingLast().code)
    }

    /** The channel pages its videos, the chosen video first; nextid -1 ends it. */
    @Test
    fun theChannelFeedPagesWithTheChosenVideoFirst() {
        // Reads one feed page as JSON; topid names the video expected first and nextid the page to
        // start from.
        fun page(next: Int) = com.google.gson.JsonParser.parseString(
            URL(server!!.baseUrl() + "/agw/zcomm/referralfeed/v1/feedlist?nextid=$next&topid=7104&country=US").readText()
        ).asJsonObject
        val first = page(0)
        assertEquals(1, first["code"].asInt)
        val list = first["data"].asJsonObject["list"].asJsonArray
        assertEquals(7104L, list[0].asJsonObject["id"].asLong)
        // The second page is asked for with the first page's nextid. Its -1 ends paging, and the
        // two pages together hold 9 videos.
        val second = page(first["data"].asJsonObject["nextid"].asInt)["data"].asJsonObject
        assertEquals(-1, second["nextid"].asInt)
        assertEquals(9, list.size() + second["list"].asJsonArray.size())
        // An id the server does not know is answered with -404 in the body.
        val unknown = URL(server!!.baseUrl() + "/agw/zcomm/referralfeed/v1/feed?id=1").readText()
        assertTrue(unknown.contains("-404"))
    }

    /** A video shared to WhatsApp goes out as the media provider's entry, inserted with the video's own type. */
    @Test
    fun aVideoSharedToWhatsAppCarriesItsStream() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(100)) }
        // The shadow resolver records the MediaStore insert instead of performing it, so its URI
        // and MIME type can be checked.
        ShareUtils.shareMediaToWhatsapp(activity, video.path, "look")
        val insert = shadowOf(app.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("video/mp4", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.whatsapp", intent.`package`)
        val stream = intent.extras!!.get(Intent.EXTRA_STREAM)
        assertNotNull(stream)
    }

    /** TikTok's answer to a share is counted as a success or a failure with its code. */
    @Test
    fun tikToksAnswerIsCounted() {
        val events = mutableListOf<String>()
        // Recorder collects the events StatsReporter passes on; it is registered under its own
        // class.
        StatsReporter.getInstance().register(Recorder::class.java, Recorder(events))
        // Each call builds TikTokEntryActivity with a share type and the given error code, as
        // TikTok's answer would arrive.
        fun answer(code: Int) = Robolectric.buildActivity(TikTokEntryActivity::class.java,
            Intent(app, TikTokEntryActivity::class.java)
                .putExtra(ShareRequestSender.KEY_TYPE, 4).putExtra(ShareResponseHandler.KEY_ERROR_CODE, code)).setup().get()
        assertTrue(answer(0).isFinishing)
        answer(-2)
        // Only events starting with ShareTitok are compared, so other reports sent while the
        // activities run don't matter.
        assertEquals(listOf("ShareTitokSuccess", "ShareTitokFail failCode:-2"), events.filter { it.startsWith("ShareTitok") })
    }

    /** Once the main screen has started, the installed APK is copied to the cache under the app's share name, for sharing the app. */
    @Test
    fun theAppsOwnApkIsReadyToShareOnceTheAppStarted() {
        // Destroyed first so the service fetched below is the one MainActivity's start fills.
        Axis.destroyService(com.ai.fly.base.service.VFlyApkService::class.java)
        Robolectric.buildActivity(com.ai.fly.biz.main.MainActivity::class.java).setup()
        val service = Axis.getService(com.ai.fly.base.service.VFlyApkService::class.java)!!
        var path: String? = null
        // Up to 50 polls of 100 ms, about 5 s, until fetchApkPath gives a non-empty path; a null
        // path after that makes the !! below throw.
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            path = service.fetchApkPath()
            if (!path.isNullOrEmpty()) break
            Thread.sleep(100)
        }
        val apk = File(path!!)
        assertTrue(apk.path, apk.length() > 0)
        // The copy must be exactly as long as the installed APK the package manager names.
        assertEquals(File(app.packageManager.getApplicationInfo(app.packageName, 0).sourceDir).length(), apk.length())
    }

    /**
     * Flattens each report to the key, or to key and content joined by a space. The map and
     * context variants drop their extra argument, and onEvent adds the bare key.
     */
    internal class Recorder(val events: MutableList<String>) : AnalyticsReporter {
        override fun reportEvent(key: String, content: String?) { events += if (content == null) key else "$key $content" }
        override fun reportEventWithMap(key: String, content: String?, eventMap: HashMap<String, String>?) = reportEvent(key, content)
        override fun reportEventWithContext(context: Context?, key: String, content: String?) = reportEvent(key, content)
        override fun onEvent(key: String) { events += key }
        override fun onResume(context: Context?) {}
        override fun onPause(context: Context?) {}
    }
}

package com.dralavo.velrenix.post

import android.widget.TextView
import app.template.bgvideo.BgVideoPostParam
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.video.VideoService
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.UrlStringUtils
import com.dralavo.velrenix.R
import com.dralavo.velrenix.post.bean.CustomTmpPostParam
import com.dralavo.velrenix.post.bean.CustomTmpPostResult
import f.r.w.post.PostProgressListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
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
import java.net.URL

/**
 * The custom-template result screen, opened as the template editor opens it after an export,
 * posts the video (cover and video uploaded through VideoService/FileUploadService, then
 * umake/logUserMakeEffect) to the localhost stand-in server; a post the server refuses shows the
 * failure and leaves the post button usable.
 */
@RunWith(RobolectricTestRunner::class)
class CustomTmpPostTest {

    companion object {
        /** One server for the class, never stopped: the uploaders keep the Retrofit APIs they built first. */
        private val server: StubServer by lazy {
            StubServer(File(RuntimeEnvironment.getApplication().cacheDir, "post.json").apply { writeText("{}") })
                .also { it.start() }
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VideoService::class.java)
        // the AB group that lets a user without an account post
        Axis.getService(ABTestService::class.java)!!.getCurAbInfo().postMoment = 1
    }

    /** Posts [config] from the result screen; returns the screen's post button once the post has ended. */
    private fun post(config: String, name: String): TextView {
        val video = File(app.cacheDir, "$name.mp4").apply { writeText("effect video $name") }
        // the cover an earlier post of this video left in the temp cache (no frame extraction under Robolectric)
        File(AppCacheFileUtil.getCacheDir("temp"), "cover_${UrlStringUtils.toFileName(video.path)}.jpg").writeText("cover $name")
        // the editor's activity opens the screen once the export is done
        val editor = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        CustomTmpResultActivity.start(editor, CustomTmpPostParam(config, 7, "1", null, video.path))
        val intent = shadowOf(editor).nextStartedActivity
        val activity = Robolectric.buildActivity(CustomTmpResultActivity::class.java, intent).setup().get()
        val postTv = activity.findViewById<TextView>(R.id.postTv)
        val before = ShadowToast.shownToastCount()
        postTv.performClick()
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (ShadowToast.shownToastCount() > before) break
            Thread.sleep(100)
        }
        return postTv
    }

    @Test
    fun theResultIsPostedWithItsUploadedVideo() {
        val postTv = post("[{\"effId\":1201,\"effType\":\"frame\"}]", "ok")

        assertEquals(app.getString(R.string.material_video_post_success), ShadowToast.getTextOfLatestToast())
        assertFalse(postTv.isEnabled)
        val form = server.postedEffects.last()
        assertEquals("7", form["bg_vid"])
        assertEquals("[{\"effId\":1201,\"effType\":\"frame\"}]", form["config"])
        assertEquals("effect video ok", URL(form["url"]).readText())
    }

    @Test
    fun aPostWaitingForItsBackgroundVideoIsPostedOnceTheBackgroundIsRegistered() {
        val service = Axis.getService(CustomTmpPostService::class.java)!!
        // the user's own background video, not registered yet, and the effect video made on it
        val background = File(app.cacheDir, "own-background.mp4").apply { writeText("own background") }
        val backgroundCover = File(app.cacheDir, "own-background.jpg").apply { writeText("own background cover") }
        val video = File(app.cacheDir, "waiting.mp4").apply { writeText("effect video waiting") }
        File(AppCacheFileUtil.getCacheDir("temp"), "cover_${UrlStringUtils.toFileName(video.path)}.jpg").writeText("cover waiting")
        val results = mutableListOf<CustomTmpPostResult>()
        val listener = object : PostProgressListener {
            override fun onCustomProgress(progress: Float) {}
            override fun onBgVideoProgress(progress: Float) {}
            override fun onPostSuccess(postResult: CustomTmpPostResult) { results.add(postResult) }
        }
        val count = server.postedEffects.size

        // The post waits for the background's id; the background's upload registers it.
        service.postCustomTmp(CustomTmpPostParam("[{\"effId\":1202,\"effType\":\"frame\"}]", 0, "1", background.path, video.path), listener)
        var bgVideoId = 0L
        service.postBgVideo(BgVideoPostParam(bgVideoLocalPath = background.path, bgVideoLocalCover = backgroundCover.path), null)!!
            .subscribe({ bgVideoId = it.data?.bgVideoId ?: 0 }, {})
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (results.any { it.resultCode == 1 }) break
            Thread.sleep(100)
        }

        assertTrue(results.any { it.resultCode == 1 })
        assertEquals(count + 1, server.postedEffects.size)
        val form = server.postedEffects.last()
        assertTrue(bgVideoId > 0)
        assertEquals(bgVideoId.toString(), form["bg_vid"])
        assertEquals("effect video waiting", URL(form["url"]).readText())
    }

    @Test
    fun aPostTheServerRefusesShowsTheFailure() {
        val count = server.postedEffects.size
        val postTv = post("not a config", "bad")

        assertEquals(app.getString(R.string.material_video_post_fail), ShadowToast.getTextOfLatestToast())
        assertTrue(postTv.isEnabled)
        assertEquals(count, server.postedEffects.size)
    }
}

package app.edit.base

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.videoedit.export.ResultObserver
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The template editor on a small template folder: it builds the preview and the input panel, loads
 * the background video and music, puts the template effect on the preview once prepared, and a save
 * reaches the exporter and reports its outcome.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoEditFragment2Test {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun template(): VideoEditOptions {
        val dir = tmp.newFolder("tpl")
        File(dir, "bg.mp4").writeBytes(ByteArray(32))
        File(dir, "music.mp3").writeBytes(ByteArray(32))
        File(dir, "effect.ofeffect").writeText("""{"ofversion":"0.0.0.0"}""")
        File(dir, "uiinfo.conf").writeText("{}")
        return VideoEditOptions().apply {
            materialId = "m1"
            materialName = "Template"
            inputResourcePath = dir.path + File.separator
            outputVideoPath = File(tmp.root, "out").path + File.separator
            videoInputBean = VideoInputBean().apply {
                videoPath = "bg.mp4"
                videoEffect = "effect.ofeffect"
                videoMusic = VideoInputBean.VideoMusicBean().apply {
                    bgMusic = VideoInputBean.BgMusicBean().apply { path = "music.mp3"; vol = 60 }
                }
            }
            setInputBeanList(listOf(InputBean().apply { id = "1"; type = "string"; title = "Name"; path = "name.txt"; ignoreValid = true }))
            isAutoPlay = true
        }
    }

    @Test
    fun editorLoadsTheTemplateAndSaveReachesTheExporter() {
        tv.athena.util.RuntimeInfo.setAppContext(org.robolectric.RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val options = template()
        val editor = VideoEditFragment2.newInstance(options)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor, "e").commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(editor.previewFragment)
        assertNotNull(editor.inputFragment)
        val bean = editor.viewModel.editBean
        assertEquals(options.getResAbsolutePath("bg.mp4"), bean.srcVideoPath)
        assertEquals(options.getResAbsolutePath("music.mp3"), bean.bgMusicPath)
        assertEquals(0.6f, bean.bgMusicVolRate, 0.001f)
        assertEquals(options.getResAbsolutePath("music.mp3"), editor.previewFragment.videoFilter.musicPath)

        // Prepared: the template effect is on the preview's engine.
        assertTrue(editor.prepared)
        val engine = editor.previewFragment.playerFilterSession
        assertTrue(engine.filterConfig, engine.filterConfig.contains("effect.ofeffect"))

        var failure: Throwable? = null
        val done = java.util.concurrent.CountDownLatch(1)
        editor.saveVideo(false, object : ResultObserver<String>() {
            override fun onResult(t: String) { done.countDown() }
            override fun onFailure(e: Throwable) { failure = e; done.countDown() }
            override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}
        })
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done.await(100, TimeUnit.MILLISECONDS)) break
        }
        assertEquals(0, done.count)
        // The background video here is no real video (and the test host may have no ffmpeg), so the
        // export ends in a reported failure from the encoder rather than hanging.
        assertNotNull(failure)
        assertTrue(failure.toString(), failure.toString().contains("ffmpeg"))
    }
}

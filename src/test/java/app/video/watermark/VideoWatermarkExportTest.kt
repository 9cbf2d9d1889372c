package app.video.watermark

import com.bi.baseapi.service.watermark.IVideoWatermarkService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/** The share's watermark service exports the Instagram copy of a result video (blurred square) through the media SDK. */
@RunWith(RobolectricTestRunner::class)
class VideoWatermarkExportTest {

    private fun ffmpeg(vararg args: String): String {
        val p = ProcessBuilder(listOf(*args)).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        p.waitFor(60, TimeUnit.SECONDS)
        return out
    }

    /** Runs the Instagram export of the given result video; gives the exported file or the error. */
    private fun exportInsMarked(original: File): Pair<File?, Throwable?> {
        val service = Axis.getService(IVideoWatermarkService::class.java)!!
        var done: File? = null
        var failure: Throwable? = null
        service.addListener(object : IVideoWatermarkService.Listener {
            override fun onProgress(progress: Int) {}
            override fun onSuccess(file: File) { done = file }
            override fun onError(error: Throwable) { failure = error }
        })
        service.init(original, null, 0)
        service.exportInsMarkedVideo("12345")
        for (i in 0 until 300) {
            ShadowLooper.idleMainLooper()
            if (done != null || failure != null) break
            Thread.sleep(100)
        }
        return Pair(done, failure)
    }

    @Test
    fun theInstagramCopyIsASquareVideo() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val original = File(dir, "result.mp4")
        ffmpeg("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=240x320:r=15:d=1", "-c:v", "libx264", "-pix_fmt", "yuv420p", original.path)
        val (done, failure) = exportInsMarked(original)
        assertNull(failure)
        assertNotNull(done)
        assertEquals(File(dir, "ins_export_result.mp4"), done)
        val size = ffmpeg("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", done!!.path).trim()
        assertEquals("320,320", size)
    }

    /** A result video cut short, which the exporter cannot read, ends the export with an error that the share hears. */
    @Test
    fun aDamagedVideoEndsInAnError() {
        val original = File(RuntimeEnvironment.getApplication().cacheDir, "damaged.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val (done, failure) = exportInsMarked(original)
        assertNull(done)
        assertNotNull(failure)
    }
}

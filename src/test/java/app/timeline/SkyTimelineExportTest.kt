/*
 * Builds real media with the ffmpeg command-line tool in a temporary folder and loads a
 * Gson-parsed TimelineConfig into TimelineController. It then exports the timeline through
 * exportVideoAsync and inspects the result with ffprobe and single-pixel frame reads. ffmpeg and
 * ffprobe must be on the PATH of the machine running the tests. Each test calls controller first;
 * export blocks on a latch until onFinish or onError fires, and destroy releases the controller at
 * the end.
 */
package app.timeline

import com.google.gson.Gson
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.skymedia.SkyEncodingCallback
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The SkyMedia timeline the template editor (v3) and the pro editor build through TimelineController,
 * exported to a video: the clips and images it was given, at their places and lengths.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SkyTimelineExportTest {

    @get:Rule
    val dir = TemporaryFolder()

    private fun ffmpeg(vararg args: String) {
        // Stderr is merged into stdout, and the output is read to the end before waitFor so that a
        // verbose process cannot stall on a full pipe. A non-zero exit fails the test.
        val p = ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y", "-nostdin") + args).redirectErrorStream(true).start()
        p.inputStream.readBytes()
        assertEquals(0, p.waitFor())
    }

    private fun probe(file: File, entries: String): String {
        // The default=nw=1:nk=1 writer prints bare values, one per line, so asking for width and
        // height returns "360\n640".
        val p = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.path).start()
        return String(p.inputStream.readBytes()).trim().also { p.waitFor() }
    }

    /** The colour (r, g, b) at the middle of the frame at time t. */
    private fun pixel(file: File, t: Double): List<Int> {
        // Seeks to t, decodes one frame, crops the 2 by 2 block at the centre, scales it to one
        // pixel and writes raw rgb24. That gives three bytes, which are read as unsigned by
        // masking with 0xff.
        val p = ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-ss", t.toString(), "-i", file.path, "-frames:v", "1",
            "-vf", "crop=2:2:iw/2:ih/2,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start()
        return p.inputStream.readBytes().map { it.toInt() and 0xff }.also { p.waitFor() }
    }

    /** A template's timeline: a 2 s green video then a blue picture held for 1.5 s, in a 360x640 frame. */
    private fun controller(): TimelineController {
        val res = dir.newFolder("res")
        // A 3 s green clip at 320x240 and 25 fps, and a single blue 200x300 frame saved as PNG.
        // Neither matches the 360x640 output frame.
        ffmpeg("-f", "lavfi", "-i", "color=c=0x00ff00:s=320x240:r=25:d=3", "-pix_fmt", "yuv420p", File(res, "clip.mp4").path)
        ffmpeg("-f", "lavfi", "-i", "color=c=0x0000ff:s=200x300", "-frames:v", "1", File(res, "pic.png").path)
        // The clip is trimmed from 500 to 2500 ms, giving 2 s. The picture runs from 0 to 1500 ms,
        // giving 1.5 s, so the timeline is 3.5 s. Paths are relative to res, which is passed to
        // the controller.
        val config = Gson().fromJson(
            """{"videoParams":{"width":360,"height":640,"frameRate":30},
                "trackList":[{"type":3,"name":"main","clipList":[
                  {"path":"clip.mp4","name":"c1","trimStartTimeMs":500,"trimEndTimeMs":2500,"volume":100},
                  {"path":"pic.png","name":"c2","trimStartTimeMs":0,"trimEndTimeMs":1500,"volume":100}]}]}""",
            TimelineConfig::class.java
        )
        return TimelineController(res.path, dir.newFolder("cache").path).also { it.load(null, config) }
    }

    private fun export(c: TimelineController, out: File, cancel: Boolean = false): Int {
        val done = CountDownLatch(1)
        var result = Int.MIN_VALUE
        // The encoding parameters are taken from the timeline's own videoParams, which is where
        // the 360x640 checked by ffprobe comes from.
        c.timeline.exportVideoAsync(out.path, SkyEncodingParams().apply { videoParams = c.timeline.videoParams },
            object : SkyEncodingCallback {
                override fun onProgress(progress: Double, timelinePosition: Double) {}
                override fun onError(code: Int) { result = code; done.countDown() }
                override fun onFinish() { result = SkyErrorCode.OK; done.countDown() }
                // Returning the flag lets a test ask the export to stop. With cancel set, the
                // expected outcome is onError with SkyErrorCode.Cancel.
                override fun shouldBeCancelled() = cancel
            })
        // The await is capped at 60 s, so a stalled export fails the test and does not hang it.
        assertTrue(done.await(60, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun theExportHoldsTheClipsAndImagesAtTheirPlaces() {
        val c = controller()
        assertEquals(3.5, c.timeline.duration, 1e-3)
        val out = File(dir.root, "out.mp4")
        assertEquals(SkyErrorCode.OK, export(c, out))
        assertEquals("360\n640", probe(out, "stream=width,height"))
        assertEquals(3.5, probe(out, "format=duration").toDouble(), 0.1)
        // At 1.0 s the frame is inside the 2 s green clip. At 2.8 s it is inside the blue picture,
        // which runs from 2.0 s to 3.5 s.
        val green = pixel(out, 1.0)
        val blue = pixel(out, 2.8)
        assertTrue("green at 1.0 s: $green", green[1] > 200 && green[0] < 50 && green[2] < 50)
        assertTrue("blue at 2.8 s: $blue", blue[2] > 200 && blue[0] < 50 && blue[1] < 50)
        c.destroy()
    }

    @Test
    fun aSavedTimelineLoadsBackAndACancelledExportLeavesNoFile() {
        val c = controller()
        val json = c.timeline.saveToJson()
        // Appending a track after saving changes the timeline, so the checks that follow show that
        // loadFromJson replaced that state: one track, two clips, c2 found, 3.5 s.
        c.timeline.appendVideoTrack()
        assertTrue(c.timeline.loadFromJson(json))
        assertEquals(1, c.timeline.numberOfTracks())
        assertEquals(2, c.timeline.getTrackAt(0)!!.numberOfClips())
        assertEquals("c2", c.timeline.findClipByName("c2")!!.name)
        assertEquals(3.5, c.timeline.duration, 1e-3)

        val out = File(dir.root, "cancelled.mp4")
        assertEquals(SkyErrorCode.Cancel, export(c, out, cancel = true))
        assertFalse(out.exists())
        c.destroy()
    }
}

/*
 * Exports a draft video end to end, from ExportTask through ExportService, using real media made
 * by the host's ffmpeg. recordedVideo writes a two-second 320x240 H.264 clip with AAC sound, and
 * draft wraps its path in a LocalVideo that lives only in memory. export runs the task, takes the
 * ExportService intent the task started and runs the service's onHandleIntent on the test thread.
 * It then idles the main looper so statuses delivered there reach the callback. A readable source
 * yields statuses 17 then 20 and a written dst and cover; an unreadable one yields 17 then 19.
 */
package com.bi.minivideo.expose

import android.content.Intent
import android.os.Bundle
import app.expose.ExposeCallback
import app.expose.export.ExportTask
import com.bi.minivideo.expose.export.ExportService
import com.bi.minivideo.opt.ExposePrivate
import com.bi.minivideo.opt.LocalVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Exporting a draft's video (ExportTask → ExportService over the host's ffmpeg) and the expose service. */
@RunWith(RobolectricTestRunner::class)
class ExposeExportTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** A two-second video with sound, as the recorder leaves one. */
    private fun recordedVideo(): File {
        // The clip sits in a draft subfolder of the cache, and the export is expected beside it in
        // that same folder.
        val file = File(app.cacheDir, "draft/rec.mp4").apply { parentFile!!.mkdirs() }
        // Both lavfi inputs last two seconds, so -shortest keeps the two streams equal. Output
        // goes to ffmpeg.log in the cache, so a failing run can be read there.
        val code = ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc2=size=320x240:rate=15:duration=2",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-shortest", file.path).redirectErrorStream(true).redirectOutput(File(app.cacheDir, "ffmpeg.log")).start().waitFor()
        assertEquals(0, code)
        return file
    }

    /** A draft held in memory only (put in no store). */
    private fun draft(src: String): LocalVideo = LocalVideo().apply {
        // Only these ExposePrivate fields are set; both rates are 1f.
        expose.target = ExposePrivate().apply {
            this.src = src
            width = 320
            height = 240
            videoRate = 1f
            musicRate = 1f
        }
    }

    /** Runs the task as the expose service does, then the export service it starts; returns the statuses it heard. */
    private fun export(video: LocalVideo): List<Int> {
        val statuses = mutableListOf<Int>()
        val task = ExportTask(video)
        // Only statuses are recorded; progress callbacks are ignored.
        task.setCallback(object : ExposeCallback {
            override fun onStatus(status: Int, bundle: Bundle?) {
                statuses.add(status)
            }

            override fun onProgress(progress: Int) {}
        })
        task.run()
        // The task is expected to start exactly this service, and its intent carries whatever the
        // service needs.
        val started: Intent = shadowOf(app).nextStartedService
        assertEquals(ExportService::class.java.name, started.component!!.className)
        // onHandleIntent is called directly after create(), so the export runs synchronously on
        // the test thread.
        Robolectric.buildService(ExportService::class.java, started).create().get().onHandleIntent(started)
        // Any statuses the service posted to the main looper are delivered only by this idle.
        ShadowLooper.idleMainLooper()
        return statuses
    }

    @Test
    fun exportWritesTheVideoAndItsCoverAndReportsSuccess() {
        val src = recordedVideo()
        val video = draft(src.path)
        val statuses = export(video)
        assertEquals(listOf(17, 20), statuses)
        val exposed = video.expose.target
        // dst is derived from the source name: rec.mp4 in the draft folder becomes rec_export.mp4
        // in that folder.
        assertEquals(File(src.parentFile, "rec_export.mp4").path, exposed.dst)
        assertTrue(File(exposed.dst).length() > 0)
        assertTrue("cover written", File(exposed.cover).length() > 0)
    }

    @Test
    fun aSourceTheExporterCannotReadFailsOnce() {
        // A text file with an .mp4 name, so the exporter fails on its content rather than on a
        // missing path.
        val broken = File(app.cacheDir, "broken.mp4").apply { writeText("not a video") }
        // The failure is reported once: 17 then 19, with no further statuses after it.
        assertEquals(listOf(17, 19), export(draft(broken.path)))
    }
}

/*
 * Exercises TimelineController's conversion helpers and the template config parsers without
 * rendering anything. It also checks TimelineRebackList undo snapshots over a file in the resource
 * folder. The conversions are checked with worked numbers, and the parsers with nested JSON from
 * fromString on UIInfoConf, EffectBean and TimelineConfig. Only the last test uses the temporary
 * folder, building its controller on real res and cache folders.
 */
package app.timeline

import android.graphics.Rect
import com.yy.bi.videoeditor.pojo.timeline.EffectBean
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Rules the template editor's timeline rests on: time ranges, crop rectangles, config parsing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TimelineRulesTest {

    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun millisecondsBecomeSecondsAndNonPositiveBoundsOpenTheRange() {
        val c = TimelineController("/in", "/cache")
        // 1200 ms and 4500 ms become 1.2 s and 4.5 s. A bound of 0 leaves the start at 0.0 and
        // sets the end to -1.0, which the test name treats as an open range.
        val r = c.toTimeRange(1200, 4500)
        assertEquals(1.2, r.beginTime, 1e-9)
        assertEquals(4.5, r.endTime, 1e-9)
        val open = c.toTimeRange(0, 0)
        assertEquals(0.0, open.beginTime, 1e-9)
        assertEquals(-1.0, open.endTime, 1e-9)
    }

    @Test
    fun cropRectIsNormalizedToTheFrameAndEmptyWithoutSize() {
        // Rect(100, 50, 300, 450) in a 400x500 frame gives x = 100/400 = 0.25 and y = 50/500 =
        // 0.1. It also gives width = 200/400 = 0.5 and height = 400/500 = 0.8.
        val r = TimelineController.toNormalizedRect(Rect(100, 50, 300, 450), 400, 500)
        assertEquals(0.25, r.x, 1e-9)
        assertEquals(0.1, r.y, 1e-9)
        assertEquals(0.5, r.width, 1e-9)
        assertEquals(0.8, r.height, 1e-9)
        // With a frame width of 0, the result has width 0.0.
        val none = TimelineController.toNormalizedRect(Rect(1, 1, 2, 2), 0, 10)
        assertEquals(0.0, none.width, 1e-9)
    }

    @Test
    fun templateConfigsParseTheirNestedParts() {
        val ui = UIInfoConf.fromString(
            """{"editable":true,"facemeshConfig":{"avatarImagePath":"a.png","avatarModelPath":"m.bin","avatarOutputFile":"o.dat"},
               "videoConfig":{"count":1,"videos":[{"filePath":"v1.mp4","beginTime":500,"endTime":2500,"audioEnable":true}],
               "mergedVideo":{"url":"merged.mp4","videoConfig":{"rect":[{"x":0,"y":0,"width":540,"height":960}]}}},
               "musicConfig":{"musics":[{"name":"s.mp3","beginTime":300}]},
               "multiMapping":[{"imageCount":2,"videoCount":1,"effectPath":"fx2.ofeffect"}],
               "editableTemplate":{"positionFixed":1,"innerInitParams":[0.5,0.5,1.0]}}"""
        )
        assertEquals("m.bin", ui.facemeshConfig.avatarModelPath)
        // beginTime in the video and music entries is read as a Long in milliseconds.
        assertEquals(500L, ui.videoConfig.videos[0].beginTime)
        assertEquals(960, ui.videoConfig.mergedVideo.videoConfig.rect[0].height)
        assertEquals(300L, ui.musicConfig.musics[0].beginTime)
        assertEquals("fx2.ofeffect", ui.multiMapping[0].effectPath)
        assertEquals(1, ui.editableTemplate.positionFixed)
        assertEquals(3, ui.editableTemplate.innerInitParams.size)

        val effect = EffectBean.fromString(
            """{"name":"fx","startTimeMs":1500,"duration":2000,"videoList":[{"videoPath":"v.mp4","startTime":0,"endTime":1000}],
               "mergedList":[{"x":10,"y":20,"width":30,"height":40}],"faceMeshConfig":{"avatarImagePath":"i.png"}}"""
        )
        assertEquals("v.mp4", effect.videoList[0].videoPath)
        assertEquals(40, effect.mergedList[0].height)
        assertEquals("i.png", effect.faceMeshConfig.avatarImagePath)

        // The effect entry has only a name, yet it must still parse to a non-null element.
        val tl = TimelineConfig.fromString("""{"videoParams":{"width":720,"height":1280},"effectList":[{"name":"e"}]}""")
        assertEquals(720, tl.videoParams.width)
        assertNotNull(tl.effectList[0])
    }

    @Test
    fun anUndoneStepKeepsItsFilesWhenLaterEditsAreSaved() {
        val res = dir.newFolder("res")
        val words = File(res, "words.txt").apply { writeText("0") }
        val c = TimelineController(res.path, dir.newFolder("cache").path).also { it.load(null, null) }
        val undo = TimelineRebackList().apply { attach(c) }
        // The text is written before the snapshot is saved, so each snapshot is taken with the new
        // text in place.
        fun edit(text: String) = words.writeText(text).also { undo.saveSnapshot(c.timeline.saveToJson()) }
        listOf("1", "2", "3").forEach(::edit)
        // Two undos step back from the "3" edit. The A, B and C edits are then saved after that
        // point, and moveTo(2) must bring back the file text "A", the first edit saved after the
        // undo.
        undo.moveBack()
        undo.moveBack()
        listOf("A", "B", "C").forEach(::edit)
        undo.moveTo(2)
        assertEquals("A", words.readText())
    }
}

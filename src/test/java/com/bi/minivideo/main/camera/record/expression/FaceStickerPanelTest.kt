package com.bi.minivideo.main.camera.record.expression

import android.view.View
import android.widget.GridView
import app.ar.filter.EffectEngine2
import app.expression.core.ExpressionCoreImpl
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.RecordActivity
import com.bi.minivideo.main.camera.record.RecordScreenSteps
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson
import com.bi.minivideo.main.expression.IExpressionCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import java.io.File

/**
 * The record screen's face sticker panel lists the sticker server's types and stickers; a tap
 * downloads the sticker's package and puts it on the camera preview. Nothing in the app opens the panel
 * (the record screen's expression entry opens the game list): the tests show it on the record
 * screen reached from MainActivity's Record button, as a dialog of that screen.
 */
@RunWith(RobolectricTestRunner::class)
class FaceStickerPanelTest : RecordScreenSteps() {

    @Before
    fun freshStickerService() {
        // The sticker service keeps its lists, its choice and the unpacked stickers between screens.
        Axis.destroyService(IExpressionCore::class.java)
        server!!.setFailing(false)
        listOf("5101", "5102").forEach { File(ExpressionCoreImpl.getExpressionRootDir(), it).deleteRecursively() }
    }

    private fun openPanel(record: RecordActivity): ExpressionContainerComponent {
        val panel = ExpressionContainerComponent()
        panel.show(record.supportFragmentManager, "ExpressionContainerComponent")
        assertTrue("sticker types listed as tabs", waitFor { panel.pagerAdapter?.count == 2 })
        assertEquals("Faces", panel.pagerAdapter.getPageTitle(0))
        return panel
    }

    /** The first type's page, once its grid shows the "none" cell and the type's two stickers. */
    private fun firstPageGrid(panel: ExpressionContainerComponent): GridView {
        var grid: GridView? = null
        assertTrue("first type's stickers shown", waitFor {
            val page = panel.childFragmentManager.fragments.filterIsInstance<ExpressionComponent>()
                    .firstOrNull { it.typeKey == "1" }
            grid = page?.expressionGrid?.refreshableView
            (grid?.childCount ?: 0) >= 3
        })
        return grid!!
    }

    private fun stickerEffectPath(record: RecordActivity): Any? {
        val controller = record.cameraController
        val engine: EffectEngine2 = controller.filterSession
        val params = EffectEngine2::class.java.getDeclaredField("params").apply { isAccessible = true }.get(engine) as Map<*, *>
        return (params[controller.stickerEffectId] as Map<*, *>?)?.get(1)
    }

    @Test
    fun aTappedStickerIsDownloadedAndPutOnThePreview() {
        val record = openRecordScreen()
        val grid = firstPageGrid(openPanel(record))

        grid.getChildAt(1).performClick()

        assertTrue("sticker put on the preview", waitFor { record.recordModel.mExpressionPath.isNotEmpty() })
        // Unpacked into the sticker's folder of the expression root (<root>/<id>/<md5>), its effect file
        // named by the package's effectconfig.conf handed to the effect engine.
        val applied = File(record.recordModel.mExpressionPath)
        assertEquals(File(ExpressionCoreImpl.getExpressionRootDir(), "5101"), applied.parentFile)
        assertEquals(File(applied, "ears.ofeffect").path, stickerEffectPath(record))
        assertTrue(File(applied, "ears.ofeffect").readText().contains("cat ears"))
        val progress = grid.getChildAt(1).findViewById<View>(R.id.prog_express_download)
        assertTrue("the cell's progress ends", waitFor { progress.visibility == View.GONE })
    }

    @Test
    fun aFailedDownloadLeavesTheStickerOffAndTheNextTapDownloadsIt() {
        val record = openRecordScreen()
        val grid = firstPageGrid(openPanel(record))
        val core = Axis.getService(IExpressionCore::class.java)!!
        val sticker = core.getExpressionData("1")[1]

        server!!.setFailing(true)
        grid.getChildAt(2).performClick()
        assertTrue("download failed: the cell offers the download again", waitFor { sticker.downloadState == 1 })
        assertEquals("", record.recordModel.mExpressionPath)
        assertEquals(-1, record.cameraController.stickerEffectId)

        server!!.setFailing(false)
        grid.getChildAt(2).performClick()
        assertTrue("second tap downloads and applies", waitFor { record.recordModel.mExpressionPath.isNotEmpty() })
        assertTrue(File(record.recordModel.mExpressionPath, "glasses.ofeffect").isFile)
    }

    @Test
    fun tappingTheAppliedStickerOrNoneTakesItOff() {
        val record = openRecordScreen()
        val grid = firstPageGrid(openPanel(record))
        val core = Axis.getService(IExpressionCore::class.java)!!

        grid.getChildAt(1).performClick()
        assertTrue("applied", waitFor { record.recordModel.mExpressionPath.isNotEmpty() && !core.isProcessingSticker })
        grid.getChildAt(1).performClick()
        assertTrue("a second tap takes it off", waitFor { record.recordModel.mExpressionPath.isEmpty() })
        assertEquals(-1, record.cameraController.stickerEffectId)
        assertEquals(null, core.getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT))

        // Downloaded once, a sticker goes on again without a download; the "none" cell takes it off.
        grid.getChildAt(1).performClick()
        assertTrue("applied from its unpacked folder", waitFor { record.recordModel.mExpressionPath.isNotEmpty() })
        grid.getChildAt(0).performClick()
        assertTrue("the none cell takes it off", waitFor { record.recordModel.mExpressionPath.isEmpty() })
        assertFalse(record.cameraController.stickerEffectId > 0)
        // No sticker is chosen any more, so the record screen does not put it back after the next clip.
        assertEquals(null, core.getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT))
    }
}

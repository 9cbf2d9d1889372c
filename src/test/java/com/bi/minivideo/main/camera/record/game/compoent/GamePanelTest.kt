package com.bi.minivideo.main.camera.record.game.compoent

import android.net.ConnectivityManager
import android.view.View
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.RecordActivity
import com.bi.minivideo.main.camera.record.RecordScreenSteps
import com.bi.minivideo.main.camera.record.component.game.RecordGameComponent
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson
import com.bi.minivideo.main.expression.IExpressionCore
import com.bi.minivideo.ofdebug.OfDebugCmdLiveData
import app.debug.OfDebugEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import java.io.File

/** The record screen's game panel, opened from its game entry, with the effect server's games. */
@RunWith(RobolectricTestRunner::class)
class GamePanelTest : RecordScreenSteps() {

    private var opened: Pair<RecordActivity, GameComponent>? = null

    /**
     * The panel hears the item taps on the app-wide message bus until it is destroyed, as when its
     * screen closes; a test's record screen stays open in the JVM, so its panel goes here. The debug
     * link's last command stays in its app-wide LiveData; it is cleared for the next test's panel.
     */
    @After
    fun closePanel() {
        opened?.let { (record, panel) -> record.supportFragmentManager.beginTransaction().remove(panel).commitNowAllowingStateLoss() }
        OfDebugCmdLiveData.value = null
    }

    /** Taps the record screen's game entry and waits for the panel with the server's effect groups. */
    private fun openGamePanel(record: RecordActivity): GameComponent {
        com.yy.mobile.util.CommonUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        record.findViewById<View>(R.id.expression_btn_icon).performClick()
        var panel: GameComponent? = null
        assertTrue("the game panel lists the effect groups", waitFor {
            panel = record.supportFragmentManager.findFragmentByTag("tag_expression_fragment") as GameComponent?
            panel?.effectAdapter?.count == 2
        })
        opened = record to panel!!
        return panel!!
    }

    /** The item view of the game at position on group groupId's page, once the page has laid it out. */
    private fun gameView(record: RecordActivity, panel: GameComponent, groupId: Int, position: Int): View {
        var view: View? = null
        assertTrue("group $groupId's page shows its games", waitFor {
            record.window.decorView.apply {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
            }
            val page = panel.childFragmentManager.fragments.filterIsInstance<GameTypeComponent>()
                    .firstOrNull { it.typeId == groupId && it.brickList != null }
            view = page?.brickList?.findViewHolderForAdapterPosition(position)?.itemView
            view != null
        })
        return view!!
    }

    private fun games(record: RecordActivity) =
            record.recordModel.recordComponentManager.findComponent("RecordGameComponent") as RecordGameComponent

    /** A game tapped in the panel is downloaded from the effect server, unpacked and applied to the camera's effects. */
    @Test
    fun aGameTappedInThePanelIsDownloadedAndApplied() {
        val record = openRecordScreen()
        val panel = openGamePanel(record)
        assertTrue("panel shown", waitFor { panel.isShowing })
        assertEquals(listOf("Games", "Faces"), panel.effectItems.map { it.name })
        // The music magic category lists its own group when chosen.
        record.findViewById<View>(R.id.layout_category2).performClick()
        assertEquals(listOf("Music magic"), panel.musicItems.map { it.name })
        record.findViewById<View>(R.id.layout_category1).performClick()

        val item = gameView(record, panel, 31, 0)
        item.performClick()
        val game = panel.presenter.getGameItem(3101)!!
        assertTrue("the game's package is downloaded and unpacked", waitFor { game.downloadState == 2 })
        assertTrue(File(game.unzipPath).walk().any { it.name == "catch.ofeffect" })
        // Applied: the camera's sticker effect is the unpacked game, the expression service names it.
        val controller = games(record).gameManager.controller
        assertEquals(game.unzipPath, record.recordModel.mExpressionPath)
        assertTrue(controller.stickerEffectId > 0)
        assertEquals("3101", Axis.getService(IExpressionCore::class.java)!!.getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT)!!.mImgId)
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.img_select).visibility)
    }

    /**
     * One game of a type is selected at a time; the clear button takes the applied effect off the
     * camera; Back closes the panel (not the screen) and brings the record buttons back.
     */
    @Test
    fun anotherGameReplacesTheFirstClearTakesItOffAndBackClosesThePanel() {
        val record = openRecordScreen()
        val panel = openGamePanel(record)
        val close = record.findViewById<View>(R.id.close_record_btn)
        assertEquals("the record buttons make way for the panel", View.INVISIBLE, close.visibility)
        // The second tab's page: two faces.
        panel.viewPager.setCurrentItem(1, false)
        gameView(record, panel, 32, 0).performClick()
        val eyes = panel.presenter.getGameItem(3201)!!
        assertTrue("first face applied", waitFor { eyes.downloadState == 2 && record.recordModel.mExpressionPath == eyes.unzipPath })
        gameView(record, panel, 32, 1).performClick()
        val ears = panel.presenter.getGameItem(3202)!!
        assertTrue("second face applied", waitFor { ears.downloadState == 2 && record.recordModel.mExpressionPath == ears.unzipPath })
        assertFalse("the first face is no longer selected", eyes.isSelected)
        assertTrue(ears.isSelected)

        record.findViewById<View>(R.id.img_clear).performClick()
        assertFalse(ears.isSelected)
        assertEquals("", record.recordModel.mExpressionPath)
        assertEquals(-1, games(record).gameManager.controller.stickerEffectId)
        assertNull(Axis.getService(IExpressionCore::class.java)!!.getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT))

        record.onBackPressed()
        assertTrue("Back closes the panel", waitFor { !panel.isShowing })
        assertFalse(record.isFinishing)
        assertEquals(View.VISIBLE, close.visibility)
    }

    /** Through the panel: a command from the effect debug link reloads the game list from the server. */
    @Test
    fun aDebugLinkCommandReloadsTheGameList() {
        val record = openRecordScreen()
        val panel = openGamePanel(record)
        val before = panel.presenter.model.gameData
        assertTrue(before != null)
        OfDebugCmdLiveData.value = OfDebugEvent(3)
        assertTrue("the list is asked again", waitFor { panel.presenter.model.gameData.let { it != null && it !== before } })
        assertEquals("已更新调试素材", ShadowToast.getTextOfLatestToast())
        assertEquals(2, panel.effectAdapter.count)
    }

    /** Offline, a tapped game is not fetched: the user is told, it shows its download mark again and nothing is applied. */
    @Test
    fun offlineATappedGameIsNotFetchedAndNothingIsApplied() {
        val record = openRecordScreen()
        val panel = openGamePanel(record)
        val item = gameView(record, panel, 32, 2)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        item.performClick()
        val nose = panel.presenter.getGameItem(3203)!!
        assertTrue("the download gave up", waitFor { nose.downloadState == 3 })
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.img_download).visibility)
        assertEquals("", record.recordModel.mExpressionPath)
        assertNull(Axis.getService(IExpressionCore::class.java)!!.getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT))
    }
}

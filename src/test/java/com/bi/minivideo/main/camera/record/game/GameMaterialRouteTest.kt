/*
 * Navigates the record screen's ARouter route with a material id from a set-up MainActivity, picks
 * the RecordActivity intent out of the activities Robolectric recorded as started, and builds that
 * screen from the intent. It then polls the game component's download presenter until game 3101
 * reaches state 2, and checks that the unpacked folder holds catch.ofeffect.
 */
package com.bi.minivideo.main.camera.record.game

import android.content.Intent
import com.ai.fly.biz.main.MainActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.bi.minivideo.main.camera.record.RecordActivity
import com.bi.minivideo.main.camera.record.RecordScreenSteps
import com.bi.minivideo.main.camera.record.component.game.RecordGameComponent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The record screen's route with a material id (as a push or
 * link names it) loads the effect server's game list and downloads and unpacks that game's package.
 */
@RunWith(RobolectricTestRunner::class)
class GameMaterialRouteTest : RecordScreenSteps() {

    @Test
    fun theRouteWithAMaterialIdPreloadsThatGameFromTheEffectServer() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // Runs the work that setup posted to the main looper before the route is taken.
        ShadowLooper.idleMainLooper()
        ARouter.getInstance().build("/Record/Activity/").withString("materialId", "3101")
                .withString("materialType", "expression").navigation(main)
        var intent: Intent? = null
        assertTrue("RecordActivity started by its route", waitFor {
            // generateSequence keeps draining recorded starts until one is null, so other
            // activities MainActivity started are skipped and only the RecordActivity intent is
            // kept.
            intent = generateSequence { shadowOf(app).nextStartedActivity }
                    .firstOrNull { it.component?.className == RecordActivity::class.java.name }
            intent != null
        })
        // Robolectric records the start without launching it, so the screen is built from the
        // caught intent to hand it the materialId extra.
        val record = Robolectric.buildActivity(RecordActivity::class.java, intent).setup().get()
        val games = record.recordModel.recordComponentManager.findComponent("RecordGameComponent") as RecordGameComponent
        val presenter = games.preloadComponent.downloadManager.presenter
        assertTrue("the game is downloaded and unpacked", waitFor {
            // getGameItem returns null until the game list has loaded, so the poll checks for null
            // before reading the state.
            val item = presenter.getGameItem(3101)
            item != null && item.downloadState == 2
        })
        val item = presenter.getGameItem(3101)!!
        assertTrue("the package's files are unpacked: ${item.unzipPath}",
                File(item.unzipPath).walk().any { it.name == "catch.ofeffect" })
    }
}

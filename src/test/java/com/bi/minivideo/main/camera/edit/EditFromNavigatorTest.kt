/*
 * Opens EditActivity the way ActivityNavigator.startEditActivity does, starting from a set-up
 * MainActivity. The started-activity queue is drained to find the EditActivity intent, which is
 * then used to build the screen. The test checks that both side panels are LuaLinearLayoutPanel,
 * and polls the view model's entranceItems until it holds a value. That value must list exactly
 * the types effect, sticker and music, in that order.
 */
package com.bi.minivideo.main.camera.edit

import android.content.Intent
import app.nav.ActivityNavigator
import com.ai.fly.biz.main.MainActivity
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.component.LuaLinearLayoutPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The edit screen as the record and import screens open it (ActivityNavigator.startEditActivity). */
@RunWith(RobolectricTestRunner::class)
class EditFromNavigatorTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun editScreenOpensWithItsLuaPanelsAndTheToolEntrancesOfItsAsset() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // The arguments 1 and -1L are passed as given; the built EditActivity reads whatever
        // extras the navigator puts from them.
        ActivityNavigator.startEditActivity(main, 1, -1L)
        // first throws NoSuchElementException if the queue empties without an EditActivity intent.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }
                .first { it.component?.className == EditActivity::class.java.name }
        val edit = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        assertTrue(edit.findViewById<android.view.View>(R.id.edit_left_panel) is LuaLinearLayoutPanel)
        assertTrue(edit.findViewById<android.view.View>(R.id.edit_right_panel) is LuaLinearLayoutPanel)
        var items: List<com.bi.minivideo.main.camera.edit.model.EntranceItem>? = null
        // Up to 100 rounds of 50 ms, about 5 s; each idle delivers values posted to the main
        // looper. If none arrives, items stays null and the !! below throws.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            items = edit.editViewModel.entranceItems.value
            if (items != null) break
            Thread.sleep(50)
        }
        // The comparison is on a list, so the entrances must appear in this exact order.
        assertEquals(listOf("effect", "sticker", "music"), items!!.map { it.type })
    }
}

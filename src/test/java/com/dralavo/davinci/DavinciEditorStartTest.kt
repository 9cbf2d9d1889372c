/*
 * Robolectric tests that start the cut-out editor the way the launcher does and check the pages it
 * builds. DavinciLauncher.start queues an intent on the shadow application. The tests pop that
 * intent, build DavinciEditorActivity from it, then poll the main looper until the fragments
 * exist. The first test runs a StubServer loaded with the catalogue JSON for the whole check, so
 * the background categories can arrive. The second test recreates the activity and checks where
 * the editor fragment's view is placed afterwards.
 */
package com.dralavo.davinci

import android.content.Intent
import android.view.View
import app.bridge.DavinciLauncher
import com.dralavo.davinci.editor.segment.SegmentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import androidx.lifecycle.ViewModelProvider
import davinci.editor.viewmodel.BackgroundViewModel
import stubserver.StubServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The home's "magic picture" launcher opens the cut-out editor, which builds its editor and cut-out pages. */
@RunWith(RobolectricTestRunner::class)
class DavinciEditorStartTest {

    @Test
    fun theLauncherOpensTheEditorWithItsPages() {
        // The catalogue is read from the test classpath; the !! makes the test fail at once if the
        // resource is absent.
        val catalogue = File(javaClass.getResource("/stubserver/catalogue.json")!!.toURI())
        val server = StubServer(catalogue).also { it.start() }
        // try/finally stops the server even when an assertion inside editorFromLauncher throws.
        try {
            editorFromLauncher()
        } finally {
            server.stop()
        }
    }

    /** Recreated (turned, or brought back after the system reclaimed it), the editor lays its pages out again. */
    @Test
    fun theEditorRecreatedKeepsItsPages() {
        val app = RuntimeEnvironment.getApplication()
        // An empty Intent is enough here; the activity the launcher opens is read back from the
        // shadow application's queue of started activities.
        DavinciLauncher.start(app, Intent())
        val controller = Robolectric.buildActivity(DavinciEditorActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Polls up to 50 times, sleeping 100 ms between rounds. If it times out it just falls
        // through, and the !! or requireView below reports the failure instead.
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            if (controller.get().supportFragmentManager.findFragmentByTag("editor_fragment_tag")?.view != null) break
            Thread.sleep(100)
        }
        // recreate tears the activity down and rebuilds it through its saved state, and the idle
        // lets the restored fragments attach their views.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val editor = controller.get().supportFragmentManager.findFragmentByTag("editor_fragment_tag")!!
        assertEquals(R.id.content_layout, (editor.requireView().parent as View).id)
    }

    private fun editorFromLauncher() {
        val app = RuntimeEnvironment.getApplication()
        DavinciLauncher.start(app, Intent())
        // nextStartedActivity removes the intent from the queue, so it is read only once and kept.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DavinciEditorActivity::class.java.name, started.component?.className)

        val activity = Robolectric.buildActivity(DavinciEditorActivity::class.java, started).setup().get()
        // The view model is scoped to the activity's store, so each lookup through this activity
        // returns the same instance.
        val backgrounds = ViewModelProvider(activity).get(BackgroundViewModel::class.java)
        var segment: SegmentFragment? = null
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            segment = activity.supportFragmentManager.findFragmentByTag("segment_fragment_tag") as? SegmentFragment
            // Both conditions must hold: the cut-out page has its view, and the categories have
            // been published. Otherwise the asserts below would read a list that is not there yet.
            if (segment?.view != null && backgrounds.observeCategories().value != null) break
            Thread.sleep(100)
        }
        // The background categories come from the server, after the local album entry.
        assertEquals(listOf("localAlbum", "plain", "scenery"), backgrounds.observeCategories().value!!.map { it.cateId })
        // The cut-out page starts empty: its list holds only the "add" tile.
        assertEquals(false, segment!!.getHasSegmentItems())
        // The editor page is checked too, since the same activity builds it alongside the cut-out
        // page.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("editor_fragment_tag"))
    }
}

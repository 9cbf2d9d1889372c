/*
 * Robolectric test of the cut-out editor's first-run guide, driven from the home tab. A StubServer
 * holds the catalogue for the whole class. Before each test the resource service is initialised
 * through Axis, and after each test it and related services are torn down. waitFor and nextStarted
 * do the polling and pick started intents out of a shadow activity's queue. The test opens the
 * editor from the home entry and waits for the guide intent. It taps "Got it", then builds a
 * second editor from the same intent and expects no guide this time.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.Intent
import android.view.View
import app.material.home.MaterialHomeFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.dralavo.venus.VenusResourceInternal
import com.dralavo.venus.VenusResourceService
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The guide: the cut-out editor, opened from the home tab's "magic picture" entry, shows its guide
 * the first time only; "Got it" closes the guide.
 */
@RunWith(RobolectricTestRunner::class)
class DavinciGuideFirstRunTest {

    companion object {
        /**
         * Shared by every test in the class; it stays null until startServer has run.
         */
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(DavinciGuideFirstRunTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // The safe call covers the case where startServer failed before assigning the field.
            server?.stop()
        }
    }

    /**
     * A getter rather than a stored value, so each access reads the application of the test that
     * is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun buildServices() {
        // The !! fails the test straight away if Axis has no VenusResourceService binding.
        Axis.getService(VenusResourceService::class.java)!!.init(app)
    }

    @After
    fun dropServices() {
        // onDestroy runs on the live instance before the services are dropped from Axis.
        Axis.getService(VenusResourceService::class.java)?.onDestroy()
        Axis.destroyService(VenusResourceService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(CommonService::class.java)
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        // Up to 150 rounds. Each round advances the main looper by 100 ms and then sleeps 200 ms.
        // It returns false on timeout, so the caller's assertTrue message names the step that
        // stalled.
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(200)
        }
        return false
    }

    /**
     * generateSequence pops intents until the queue is empty. Any intent for another activity that
     * is passed over on the way is discarded, not left for later calls.
     */
    private fun <T : Activity> nextStarted(from: Activity, type: Class<T>): Intent? =
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }

    @Test
    fun theEditorShowsItsGuideOnTheFirstRunOnly() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        assertTrue("home tab", waitFor {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            home?.view != null
        })
        home!!.magicPictureView.performClick()
        var editorIntent: Intent? = null
        // The editor intent appears only after an asynchronous load, hence the wait instead of a
        // single read.
        assertTrue("editor opened once the models loaded", waitFor {
            editorIntent = nextStarted(main, DavinciEditorActivity::class.java)
            editorIntent != null
        })

        val editor = Robolectric.buildActivity(DavinciEditorActivity::class.java, editorIntent).setup().get()
        var guideIntent: Intent? = null
        assertTrue("guide shown", waitFor {
            guideIntent = nextStarted(editor, DavinciGuideActivity::class.java)
            guideIntent != null
        })
        val guide = Robolectric.buildActivity(DavinciGuideActivity::class.java, guideIntent).setup().get()
        guide.findViewById<View>(R.id.btnGotIt).performClick()
        assertTrue(guide.isFinishing)

        // A second editor built from the same intent stands for the next run, after the guide has
        // been dismissed once.
        val again = Robolectric.buildActivity(DavinciEditorActivity::class.java, editorIntent).setup().get()
        // Waiting for the add button first ensures the editor has finished starting. Otherwise the
        // null check below could pass just because nothing had started yet.
        assertTrue("editor ready", waitFor { again.findViewById<View>(R.id.addSegmentItemBtn) != null })
        assertNull(nextStarted(again, DavinciGuideActivity::class.java))
    }
}

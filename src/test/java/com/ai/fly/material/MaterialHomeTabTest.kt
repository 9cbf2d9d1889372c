/*
 * Checks that the main screen's home tab fills its feed from a stub server started once for the
 * class, and that it shows the error view when the server fails. Before each test the services
 * that may hold another server's address are destroyed so they are built again; after each test
 * the server is set to answer again. homeTab starts the activity, then idles the main looper until
 * the tab's fragment has an adapter and the test's condition holds, or about six seconds pass.
 */
package com.ai.fly.material

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.material.home.MaterialHomeFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import com.dralavo.widget.MultiStatusView
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/** The main screen's "tab_home" shows the template feed that MaterialHomeService builds, from the server's catalogue. */
@RunWith(RobolectricTestRunner::class)
class MaterialHomeTabTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(MaterialHomeTabTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /** Services built by earlier tests may point at another server: they are built again here. */
    @Before
    fun rebuildServices() {
        // The next getService call builds each of these services again, against this class's
        // server.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
    }

    @After
    fun serverAnswers() {
        // Resets the failure so the next test gets answers.
        server?.setFailing(false)
    }

    /** Starts the main screen (home tab first) and waits until the feed's request has settled. */
    private fun homeTab(done: (MaterialHomeFragment) -> Boolean): MaterialHomeFragment {
        val app = RuntimeEnvironment.getApplication()
        // setup() takes the activity through create, start and resume, so the fragments are
        // attached.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var fragment: MaterialHomeFragment? = null
        // Up to 60 rounds of 100 ms each, about 6 s in all. Each round runs the posted main-thread
        // work so that network results can land; if the tab never appears, the !! below throws.
        for (i in 0 until 60) {
            ShadowLooper.idleMainLooper()
            fragment = activity.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            if (fragment?.materialAdapter != null && done(fragment)) break
            Thread.sleep(100)
        }
        return fragment!!
    }

    @Test
    fun theHomeTabListsTheCataloguesTemplates() {
        // Waits for a full first page of at least 10 items.
        val fragment = homeTab { (it.materialAdapter.data?.size ?: 0) >= 10 }
        val titles = fragment.materialAdapter.data.map { it.biName }
        // The first page (10 a page) of the catalogue, in its order.
        assertEquals(listOf("Diwali Lights", "Happy Birthday Balloons", "Love Story", "Funny Face Swap",
            "New Year Fireworks", "Holi Colours", "Sweet Heart", "Birthday Cake", "Dance Party", "Retro Film"),
            titles.take(10))
        assertTrue(fragment.contentRecyclerView.adapter!!.itemCount >= 10)
    }

    @Test
    fun aFailedFeedRequestShowsTheErrorView() {
        // Set before the screen starts, so the feed's first request already fails.
        server!!.setFailing(true)
        val fragment = homeTab { it.statusView.status == MultiStatusView.STATUS_ERROR }
        assertEquals(MultiStatusView.STATUS_ERROR, fragment.statusView.status)
        assertTrue(fragment.materialAdapter.data.isEmpty())
        val error = fragment.statusView.mErrorTextView
        assertEquals(View.VISIBLE, fragment.statusView.mErrorLayout.visibility)
        assertEquals(fragment.getString(com.ai.fly.material.home.R.string.app_load_material_info_failed), (error as TextView).text.toString())
    }
}

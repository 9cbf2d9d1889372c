/*
 * Checks that the fragment VideoService hands out fills its list from a StubServer loaded from the
 * catalogue.json resource, once placed into a bare FragmentActivity. The server runs once per
 * class. CommonService and VideoService are destroyed before each test so Axis builds them against
 * it.
 */
package com.ai.fly.video

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import com.ai.fly.base.service.CommonService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/** The status-video tab as the main screen hosts it: VideoService builds it and it lists the server's videos. */
@RunWith(RobolectricTestRunner::class)
class StatusHomeTabTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(StatusHomeTabTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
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
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VideoService::class.java)
    }

    @Test
    fun theTabListsTheServersStatusVideos() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Axis.getService(VideoService::class.java)!!.getVideoHomeFragment()
        // commitNow attaches the fragment synchronously, so its view exists before polling starts.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "status").commitNow()
        var count = 0
        // Up to 50 rounds of idling and 100 ms sleep, about 5 s. The count comes from the
        // fragment's RecyclerView adapter and is 0 while there is none. The cast throws if the
        // service returns another fragment type.
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
            val list: RecyclerView? = (fragment as app.video.list.StatusHomeFragment).videoRecyclerView
            count = list?.adapter?.itemCount ?: 0
            if (count >= 6) break
        }
        assertTrue("the list shows the first page (had $count)", count >= 6)
    }
}

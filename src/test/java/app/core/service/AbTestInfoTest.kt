package app.core.service

import android.content.Intent
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/**
 * The A/B test info the main screen's start asks for (StartupChain's ServiceRefreshStep →
 * checkAbInfoUpdate): the server places the device in its groups, the app keeps them, the next start
 * finds the device known, and the kept groups come back after a restart.
 */
@RunWith(RobolectricTestRunner::class)
class AbTestInfoTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(AbTestInfoTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private fun freshService(): ABTestService {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(ABTestService::class.java)
        return Axis.getService(ABTestService::class.java)!!
    }

    private fun waitFor(cond: () -> Boolean): Boolean {
        repeat(150) {
            ShadowLooper.idleMainLooper()
            if (cond()) return true
            Thread.sleep(100)
        }
        return false
    }

    private fun startMain() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
    }

    @Test
    fun theMainScreensStartFetchesTheDevicesGroupsWhichAreKeptAndRestored() {
        val service = freshService()
        startMain()
        // A device the server has not seen before is a new user.
        assertTrue(waitFor { service.getCurAbInfo().isNewUser == 1 })
        val first = service.getCurAbInfo()
        assertTrue(listOf(first.adTest, first.inputBeanAdTest, first.userUndertakeTest).all { it == 0 || it == 1 })

        startMain()
        assertTrue(waitFor { service.getCurAbInfo().isNewUser == 0 })
        // The same device keeps its groups.
        assertEquals(first.copy(isNewUser = 0), service.getCurAbInfo())

        // After a restart the kept groups come back before any call.
        assertEquals(service.getCurAbInfo(), freshService().getCurAbInfo())
    }
}

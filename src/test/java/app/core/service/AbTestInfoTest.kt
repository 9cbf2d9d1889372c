package app.core.service

import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * J120: the A/B test info the app asks for at start (ServiceRefreshStep → checkAbInfoUpdate): the
 * server places the device in its groups, the app keeps them and finds them again after a restart.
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
        repeat(50) {
            ShadowLooper.idleMainLooper()
            if (cond()) return true
            Thread.sleep(100)
        }
        return false
    }

    @Test
    fun theDevicesGroupsAreFetchedKeptAndRestored() {
        val service = freshService()
        service.checkAbInfoUpdate()
        // A device the server has not seen before is a new user.
        assertTrue(waitFor { service.getCurAbInfo().isNewUser == 1 })
        val first = service.getCurAbInfo()
        assertTrue(listOf(first.adTest, first.inputBeanAdTest, first.userUndertakeTest).all { it == 0 || it == 1 })

        service.checkAbInfoUpdate()
        assertTrue(waitFor { service.getCurAbInfo().isNewUser == 0 })
        // The same device keeps its groups.
        assertEquals(first.copy(isNewUser = 0), service.getCurAbInfo())

        // After a restart the kept groups come back before any call.
        assertEquals(service.getCurAbInfo(), freshService().getCurAbInfo())
    }
}

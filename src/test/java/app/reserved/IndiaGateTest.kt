package app.reserved

import app.ad.PushShowAdManager
import com.ai.fly.base.service.CommonService
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis

/**
 * The India region gate as a push click meets it (PushActionJumpHandler): a push that asks for
 * an ad gets one in other countries, none when the app's country is India.
 */
@RunWith(RobolectricTestRunner::class)
class IndiaGateTest {

    private val common get() = Axis.getService(CommonService::class.java)!!

    @After
    fun noCountry() {
        common.setDebugCountry("").blockingGet()
    }

    @Test
    fun pushAdsAreOffInIndiaOnly() {
        val action = "vfly://open.example?action=main/main&isNeedShowAd=1"
        common.setDebugCountry("US").blockingGet()
        PushActionJumpHandler().onAction(action)
        assertTrue(PushShowAdManager.shouldShowAd)

        common.setDebugCountry("in").blockingGet()
        PushActionJumpHandler().onAction(action)
        assertFalse(PushShowAdManager.shouldShowAd)
    }
}

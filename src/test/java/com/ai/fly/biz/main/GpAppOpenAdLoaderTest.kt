package com.ai.fly.biz.main

import android.app.Application
import app.ad.GpAdIdConfig
import app.ads.AdConfigImpl
import app.gson.GsonUtil
import com.ad.admob.GpAdIds
import com.ai.fly.login.LoginService
import com.dralavo.ad.GpAdService
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/** The app-open ad is asked for on each return to the foreground, but never for a member. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GpAppOpenAdLoaderTest {

    @Test
    fun aMemberGetsNoAppOpenAd() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.setAppContext(app)
        Axis.getService(GpAdService::class.java)!!.init(AdConfigImpl(app))
        // The unit id a flavour's built-in ad ids would give (this package matches no flavour).
        GpAdIdConfig.defaultAdIds = GsonUtil.fromJson("{\"appOpenAdId\":\"app-open-unit\"}", GpAdIds::class.java)
        val login = Axis.getService(LoginService::class.java)!!
        val before = GpAppOpenAdLoader.loadRequests
        GpAppOpenAdLoader.onForeground()
        assertEquals(before + 1, GpAppOpenAdLoader.loadRequests)

        login.setSubsPurchase(listOf(Purchase("token", listOf("vip_month"), Purchase.PurchaseState.PURCHASED, true)))
        assertTrue(login.isMember())
        GpAppOpenAdLoader.onForeground()
        assertEquals(before + 1, GpAppOpenAdLoader.loadRequests)
        login.setSubsPurchase(null)
    }
}

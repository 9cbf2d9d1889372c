package com.ai.fly.biz.main

import app.ad.GpAdIdConfig
import app.gson.GsonUtil
import com.ad.admob.GpAdIds
import com.ai.fly.login.LoginService
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis

/** Start-up (VFlyApplication) initialises the ad service; the app-open ad is asked for on each return to the foreground, but never for a member. */
@RunWith(RobolectricTestRunner::class)
class GpAppOpenAdLoaderTest {

    @Test
    fun aMemberGetsNoAppOpenAd() {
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

package com.ai.fly.boot

import com.ai.fly.login.LoginService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis

/**
 * Membership restore at start: VFlyApplication's start queries the user's subscriptions
 * through the billing helper and hands them to the login service, so a subscription bought before
 * (here the test's own purchase, set before the app starts) makes the user a member. Without one
 * the user is not a member (AccountJourneyTest's new user).
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionRestoreTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun boughtBefore() = BillingClient.setPurchasesForTest(
            listOf(Purchase("t-restore", listOf("vip_month"), Purchase.PurchaseState.PURCHASED, false)))

        @AfterClass
        @JvmStatic
        fun clear() = BillingClient.setPurchasesForTest(null)
    }

    @Test
    fun aSubscriptionBoughtBeforeMakesTheUserAMemberAtStart() {
        val login = Axis.getService(LoginService::class.java)!!
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (login.isMember()) break
            Thread.sleep(100)
        }
        assertTrue("the restored subscription makes a member", login.isMember())
    }
}

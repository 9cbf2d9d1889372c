/*
 * Checks ShareService's channel order across a rebuild. Destroying the service in Axis and getting
 * it again gives a fresh object, which must still put the last saved channel first. Destroying it
 * at the start means the test does not begin with an instance held over from an earlier test.
 */
package com.ai.fly.base.service

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis

/** The share sheet's channel order (ShareService, built by Axis): the last used channel comes first and stays first. */
@RunWith(RobolectricTestRunner::class)
class ShareServiceTest {

    @Test
    fun theLastUsedChannelLeadsAndIsKeptAcrossRestarts() {
        Axis.destroyService(ShareService::class.java)
        val service = Axis.getService(ShareService::class.java)!!
        assertEquals("WhatsApp", service.getShareList(null).first())
        service.saveShareList("Messenger")
        assertEquals(listOf("Messenger", "WhatsApp", "Instagram"), service.getShareList(listOf("Facebook")).take(3))

        Axis.destroyService(ShareService::class.java)
        val restarted = Axis.getService(ShareService::class.java)!!
        assertEquals("Messenger", restarted.getShareList(null).first())
        // After the rebuild the list still has six entries, so saving a channel reorders the list
        // rather than growing it.
        assertEquals(6, restarted.getShareList(null).size)
    }
}

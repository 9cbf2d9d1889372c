package com.bi.minivideo.main

import app.filecache.FileUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A screen built on BaseActivity stays open on a device with free storage. */
@RunWith(RobolectricTestRunner::class)
class GuideRecordActivityTest {

    @Test
    fun theRecordGuideOpensOnADeviceWithFreeStorage() {
        val activity = Robolectric.buildActivity(GuideRecordActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        assertTrue(FileUtils.getFreeExternalMb() > 64)
    }
}

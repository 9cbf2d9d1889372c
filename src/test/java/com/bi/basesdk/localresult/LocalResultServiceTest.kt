package com.bi.basesdk.localresult

import com.ai.fly.biz.material.edit.MaterialEditResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/**
 * When the video editor has saved a recorded video it hands it to IMaterialResultService (built by
 * Axis), which opens the result page with that file.
 */
@RunWith(RobolectricTestRunner::class)
class LocalResultServiceTest {

    @Test
    fun aSavedVideoOpensTheResultPage() {
        val app = RuntimeEnvironment.getApplication()
        Axis.getService(IMaterialResultService::class.java)!!
            .launchLocalVideoResult(app, "/sdcard/out.mp4", null, "edit")
        val result = generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == MaterialEditResultActivity::class.java.name }
        assertNotNull(result)
        assertEquals("/sdcard/out.mp4", result!!.getStringExtra(MaterialEditResultActivity.KEY_RESULT_PATH))
    }
}

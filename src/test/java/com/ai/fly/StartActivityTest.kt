package com.ai.fly

import android.content.Intent
import com.ai.fly.biz.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J02: the launcher's splash, on the manifest's Application. */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    /** No app-open ad fills, so after its 2 s wait the splash opens the main screen through MainService and ends. */
    @Test
    fun theSplashOpensTheMainScreenAfterTheAdWait() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity::class.java)
        val splash = Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()

        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(app).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)

        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}

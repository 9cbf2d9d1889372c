package com.ai.fly

import android.content.Intent
import com.ai.fly.biz.main.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The ad service at the app's start. A new user's start asks AdMob for the app-open ad (its
 * answer is reported to analytics) and the launcher waits up to 2 s for it; with no fill the main
 * screen follows.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppOpenAdTest {

    @Test
    fun aNewUsersStartWaitsForTheAppOpenAdThenOpensMain() {
        val app = RuntimeEnvironment.getApplication()
        val start = Robolectric.buildActivity(StartActivity::class.java, Intent(app, StartActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The app-open request got its no-fill answer, reported as a failed ad request.
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.contains("AdRequestResult"))
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name })
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), started.contains(MainActivity::class.java.name))
        assertEquals(false, start.isDestroyed)
    }
}

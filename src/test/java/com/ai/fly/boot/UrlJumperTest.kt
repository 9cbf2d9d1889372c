package com.ai.fly.boot

import android.app.Application
import android.content.Context
import app.jump.UrlJumper
import app.jump.routeUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Action URLs (deferred deep links, pushes, banners) name their target in the "action" query:
 * it becomes the route path; the few non-route actions are taken by routeUrl; a plain web URL
 * opened from a web page is left to that page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UrlJumperTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun theActionNamesTheRoutePath() {
        assertEquals(
            "/material/edit",
            UrlJumper.actionPath("https://api.example/?r=web/unsupport&action=material/edit&bi_id=7")
        )
        assertEquals("/home/category", UrlJumper.actionPath("vfly://open?action=/home/category&name=x"))
    }

    @Test
    fun aUrlWithoutAnActionHasNoPath() {
        assertNull(UrlJumper.actionPath("https://api.example/page"))
        assertNull(UrlJumper.actionPath("mailto:someone@example.com"))
        assertNull(UrlJumper.actionPath(""))
    }

    @Test
    fun nonRouteActionsAreTakenByTheRouter() {
        // From a screen, as MainActivity passes itself: the taken actions open their screens.
        val context = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        assertTrue(routeUrl(context, "https://api.example/?action=main/magicpic"))
        assertTrue(routeUrl(context, "https://api.example/?action=moment/promotevideo&videoId=5"))
        assertFalse(routeUrl(context, "https://api.example/?action=material/edit"))
    }

    @Test
    fun aWebPageKeepsItsOwnPlainLinks() {
        assertFalse(UrlJumper.handleUrl(context, "https://www.example.com/help", true))
        assertFalse(UrlJumper.handleUrl(context, null, false))
    }
}

/*
 * Drives the launcher splash under Robolectric on the manifest's Application. One test advances
 * the main looper's clock past the ad wait and checks which activity was started. The other asks
 * the package manager which activities take given view links, then builds the splash and the main
 * screen in turn to follow a link through to the editor. Started intents are read from the
 * application shadow's queue, and reading pops them, so assertions consume them in order.
 */
package com.ai.fly

import android.content.Intent
import android.net.Uri
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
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

/** The launcher's splash, on the manifest's Application. */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    /** No app-open ad fills, so after its 2 s wait the splash opens the main screen through MainService and ends. */
    @Test
    fun theSplashOpensTheMainScreenAfterTheAdWait() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity::class.java)
        val splash = Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()

        // 1900 ms is just short of the 2 s wait, so nothing may have started yet; the next 300 ms
        // brings the clock to 2200 ms, past the wait.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(app).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)

        // Unlike the peek above, nextStartedActivity removes the intent from the queue.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    /** The system hands the links DeepLinkParser takes to the splash (no others); a template link opens that template's editor. */
    @Test
    fun aLinkReachesTheSplashAndOpensTheScreenItNames() {
        val app = RuntimeEnvironment.getApplication()
        fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // Maps each resolved activity to its class name; an empty list means no manifest filter
        // takes that link.
        fun handlers(link: String) = app.packageManager.queryIntentActivities(view(link), 0).map { it.activityInfo.name }
        for (link in listOf("afshare://open?media_source=x", "https://share.example/p/9?action=web/interweb")) {
            assertEquals(link, listOf(StartActivity::class.java.name), handlers(link))
        }
        // A host that no filter names resolves to no activity, even when its action is a known
        // one.
        assertEquals(emptyList<String>(), handlers("https://other.example/?action=material/edit"))

        val link = view("vfly://deeplink.example?action=material/edit&bi_id=SDK_77")
        val splash = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(StartActivity::class.java.name, splash.name)
        // The intent is aimed at the resolved class by name, so the splash is built exactly as the
        // system would start it.
        Robolectric.buildActivity(StartActivity::class.java, link.setClassName(app, splash.name)).setup()
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
        // The main screen may start other activities first, so the queue is drained until the
        // editor's intent appears; first throws if it never does.
        val editor = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == MaterialEditActivity::class.java.name }
        assertEquals("SDK_77", editor.getStringExtra("bi_id"))
    }
}

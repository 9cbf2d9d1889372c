/*
 * Drives the real feedback flow under Robolectric. A plain host activity opens settings through
 * SettingService, a click on the feedback row starts FeedbackActivity, and submitting text there
 * starts the upload. A StubServer, started once for the whole class from the catalogue resource,
 * receives the upload. The test polls the server's stored files for one whose name starts with
 * Android_feedback_ and unzips it. Two log files are seeded first, and the assertion requires that
 * only main__com-ai-bfly.txt arrives in the pack, with its content unchanged.
 */
package feedback.impl

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.cleanup.SettingFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.settings.FeedbackActivity
import com.ai.fly.settings.FeedbackService
import com.ai.fly.settings.R
import com.ai.fly.settings.SettingActivity
import com.ai.fly.settings.SettingService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Sending feedback from settings also sends the app's recent log files (the hour around now),
 * packed into one zip by the feedback SDK (IFeedbackService, through its binder), to the server.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackLogUploadTest {

    companion object {
        /**
         * Shared by every test in the class; it is null until startServer runs and stays set after
         * stopServer.
         */
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(FeedbackLogUploadTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Test
    fun feedbackSendsTheRecentLogsAsAZip() {
        // Drops any cached CommonService and FeedbackService instances, so the next lookup through
        // Axis builds new ones for this run.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(FeedbackService::class.java)
        val logs = File(RuntimeEnvironment.getApplication().filesDir, "logs").apply { mkdirs() }
        File(logs, "main__com-ai-bfly.txt").writeText("21:30:01 I export finished\n")
        // This file is written but must be absent from the uploaded zip, as the final assertion
        // shows.
        File(logs, "old_2001_01_01_10.txt").writeText("an old log\n")

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(SettingService::class.java)!!.gotoSetting(host)
        // Each screen is built from the intent the previous one recorded as started, because
        // Robolectric does not launch started activities itself.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Runs pending main-looper tasks so the settings fragment is attached before it is looked
        // up.
        ShadowLooper.idleMainLooper()
        settings.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().first()
            .view!!.findViewById<View>(R.id.mFeedbackLayout).performClick()
        val page = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        page.findViewById<EditText>(R.id.content_et).setText("The app froze while exporting")
        page.findViewById<View>(R.id.submit_tv).performClick()

        var zip: ByteArray? = null
        // Polls up to 100 times with 100 ms sleeps, about 10 seconds, and drains the main looper
        // each round, because the upload finishes asynchronously.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            zip = server!!.storedFiles.entries.firstOrNull { it.key.startsWith("Android_feedback_") }?.value
            if (zip != null) break
            Thread.sleep(100)
        }
        assertNotNull("no log pack reached the server", zip)
        val entries = mutableMapOf<String, String>()
        ZipInputStream(ByteArrayInputStream(zip)).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                entries[entry.name] = input.readBytes().toString(Charsets.UTF_8)
                entry = input.nextEntry
            }
        }
        // only the log of the last hour goes along
        assertEquals(mapOf("main__com-ai-bfly.txt" to "21:30:01 I export finished\n"), entries)
    }
}

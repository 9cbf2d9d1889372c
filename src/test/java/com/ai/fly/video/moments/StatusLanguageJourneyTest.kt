/*
 * Robolectric journey test for the language choice in the Status tab. It starts a stub HTTP server
 * from a JSON catalogue once for the class and gives the phone an India SIM. It then opens the
 * main screen, switches to the tab tagged "tab_me" and polls until both the language dialog and
 * the feed appear. It picks the third language and confirms it, then checks the language stored on
 * the login service's user id and the feed that reloads.
 */
package com.ai.fly.video.moments

import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.base.wup.VF.MultiLangBase
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.login.LoginService
import com.ai.fly.video.home.widget.LanguageSelectDialog
import app.video.list.StatusHomeFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import com.ai.fly.video.R as VR

/** The Status tab of a phone in India offers the feed's languages; the one chosen decides the moments shown. */
@RunWith(RobolectricTestRunner::class)
class StatusLanguageJourneyTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The catalogue comes from the test resources; if it is missing, the `!!` fails the
            // whole class before any test runs.
            val file = File(StatusLanguageJourneyTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // Stopped only after every test in the class has run, so the server is shared by all
            // of them.
            server?.stop()
        }
    }

    /** The languages show on their own the first time; the one chosen is the user's language from then on, and the feed's. */
    @Test
    fun aLanguageIsChosenFromTheStatusTab() {
        val app = RuntimeEnvironment.getApplication()
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // The SIM's country and operator are set before the activity is built, so they are already
        // in place when MainActivity starts.
        phone.setSimCountryIso("in")
        phone.setSimOperator("40445")
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.tabMe).performClick()
        ShadowLooper.idleMainLooper()
        val tab = activity.supportFragmentManager.findFragmentByTag("tab_me")!!
        // The tab fragment is either the StatusHomeFragment itself or holds one as a child;
        // `first()` throws if neither holds.
        val feed = (tab as? StatusHomeFragment) ?: tab.childFragmentManager.fragments.filterIsInstance<StatusHomeFragment>().first()
        // Only wraps of iWrapType 0 are counted, so other wrap types in the adapter never enter
        // the id lists compared below.
        fun shown() = feed.videoListAdapter.data.filter { it.iWrapType == 0 }.map { it.lMomId }
        var dialog: LanguageSelectDialog? = null
        // Up to 150 rounds, each draining the main looper and sleeping 100 ms, which is about 15
        // s. A timeout is not an error here: the assertion that follows reports it.
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            dialog = ShadowDialog.getLatestDialog() as? LanguageSelectDialog
            if (dialog?.isShowing == true && shown().isNotEmpty()) break
            Thread.sleep(100)
        }
        // No language chosen yet: the feed shows the moments of every language.
        assertEquals(listOf(5001L, 5002L, 5003L, 5004L, 5005L, 5006L), shown())
        val list = dialog!!.findViewById<RecyclerView>(VR.id.mLanguageListRv)
        val languages = list.adapter as BaseQuickAdapter<MultiLangBase, *>
        assertEquals(listOf("Hindi", "English", "Tamil"), languages.data.map { it.sLangEng })
        // Position 2 is "Tamil", by the order asserted just above.
        languages.onItemClickListener!!.onItemClick(languages, list, 2)
        dialog.findViewById<View>(VR.id.mBtnConfirmIv).performClick()
        // Checked straight after the confirm click with no looper idling, so the language must be
        // stored synchronously.
        assertEquals("tamil", Axis.getService(LoginService::class.java)!!.getUserId().sLang)
        // The feed reloads with the Tamil moments only.
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            // Waits for exactly these three ids; any other list falls through to the assertion
            // below.
            if (shown() == listOf(5006L, 5007L, 5009L)) break
            Thread.sleep(100)
        }
        assertEquals(listOf(5006L, 5007L, 5009L), shown())
    }
}

package ad.material.input

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.material.home.MaterialHomeFragment
import com.ai.fly.R
import com.ai.material.videoeditor3.R as VE3
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import com.ai.fly.login.LoginService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * The rewarded-ad gate of a template's ad-locked photo slot. The server gives the SkyMedia
 * template "Dance Party" a photo input marked "showAd" and places every device in the rewarded
 * group of input_bean_ad_test; the ad stand-ins fill nothing.
 */
abstract class InputAdGateJourney {

    companion object {
        /** Dance Party, the catalogue's SkyMedia template, whose editor's input components go through the gate. */
        private const val TEMPLATE = "tpl009"
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val source = File(InputAdGateTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI()).parentFile
            val dir = Files.createTempDirectory("input-ad-gate").toFile()
            source.listFiles()!!.forEach { it.copyRecursively(File(dir, it.name)) }
            val catalogue = JsonParser.parseString(File(dir, "catalogue.json").readText()).asJsonObject
            catalogue.getAsJsonArray("templates").map { it.asJsonObject }.single { it.get("bi_id").asString == TEMPLATE }
                .getAsJsonArray("input_list").add(JsonParser.parseString(
                    "{\"id\": \"img0\", \"type\": \"image\", \"title\": \"Your photo\", \"path\": \"photo.png\", \"width\": 240, \"height\": 320, \"showAd\": true}"))
            File(dir, "catalogue.json").writeText(catalogue.toString())
            val services = JsonParser.parseString(File(dir, "services.json").readText()).asJsonObject
            services.getAsJsonArray("abTests").map { it.asJsonObject }.single { it.get("field").asString == "input_bean_ad_test" }
                .add("groups", JsonArray().apply { add(1) })
            File(dir, "services.json").writeText(services.toString())
            server = StubServer(File(dir, "catalogue.json")).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private fun idle(times: Int, until: () -> Boolean = { false }) {
        for (i in 0 until times) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    /**
     * From the main screen's home feed: taps the template and "Make a video", and answers the
     * editor with its photo slot (the slot's pick button and title).
     */
    protected fun photoSlot(): Triple<MaterialEditActivity, View, TextView> {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        idle(60) {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            home?.materialAdapter?.data?.any { it.biId == TEMPLATE } == true
        }
        val adapter = home!!.materialAdapter
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        adapter.onItemClickListener.onItemClick(adapter, home!!.contentRecyclerView, adapter.data.indexOfFirst { it.biId == TEMPLATE })
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle(50) { editor.findViewById<View>(R.id.submit_btn) != null }
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        idle(100) { editor.findViewById<View>(VE3.id.choose_tv) != null }
        while (shadowOf(editor).nextStartedActivity != null) { }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val slot = editor.findViewById<View>(VE3.id.choose_tv)
        val title = (slot.parent as View).findViewById<TextView>(VE3.id.title_tv)
        return Triple(editor, slot, title)
    }
}

@RunWith(RobolectricTestRunner::class)
class InputAdGateTest : InputAdGateJourney() {

    @Test
    fun aNewUsersPhotoSlotWaitsForTheAdAndStaysLockedWhenNoneFills() {
        val (editor, slot, title) = photoSlot()
        assertEquals(editor.getString(VE3.string.watch_ad_unlock), title.text.toString())
        slot.performClick()
        // The gate asks for the rewarded ad and waits for it behind the loading dialog.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        // No ad came: the user is told, and the slot stays locked.
        assertFalse(loading.isShowing)
        assertEquals(editor.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(editor.getString(VE3.string.watch_ad_unlock), title.text.toString())
        assertNull(shadowOf(editor).nextStartedActivity)
    }
}

/** A member, made by the purchase the billing stand-in hands to the app's start-up restore, passes the gate. */
@RunWith(RobolectricTestRunner::class)
class InputAdGateMemberTest : InputAdGateJourney() {

    companion object {
        @BeforeClass
        @JvmStatic
        fun purchase() {
            BillingClient.setPurchasesForTest(listOf(Purchase("gate-token", listOf("vip_month"), Purchase.PurchaseState.PURCHASED, true)))
        }

        @AfterClass
        @JvmStatic
        fun clearPurchases() = BillingClient.setPurchasesForTest(null)
    }

    @Test
    fun aMembersPhotoSlotOpensThePickerWithoutAnAd() {
        val (editor, slot, title) = photoSlot()
        assertTrue(Axis.getService(LoginService::class.java)!!.isMember())
        assertEquals("Your photo", title.text.toString())
        val dialogBefore = ShadowDialog.getLatestDialog()
        slot.performClick()
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        // No ad is asked for: no loading dialog, no "load failed".
        assertTrue(ShadowDialog.getLatestDialog() === dialogBefore)
        assertNotEquals(editor.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast())
        // The slot's action ran: the photo picker opened.
        assertNotNull(shadowOf(editor).nextStartedActivity)
    }
}

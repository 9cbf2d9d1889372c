/*
 * Follows settings to the feedback page and checks what reaches the StubServer: the written text,
 * a refused submission and an attached picture. It also checks the resource selector's crop round
 * trip. feedbackPage builds each screen from the intent the previous one queued. submit types the
 * text, clicks and polls until a toast appears or 80 rounds pass. The server is shared by the
 * class, so tests compare against counts taken beforehand and restore failing mode in finally.
 * CommonService and FeedbackService are destroyed before each test so that the next getService
 * builds them anew.
 */
package com.ai.fly.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.cleanup.SettingFragment
import com.ai.fly.base.service.CommonService
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import com.yy.bimodule.resourceselector.resource.ResourceImageCropActivity
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * Settings (SettingService.gotoSetting, as the homepage's settings button calls it) lead to
 * feedback; the text the user writes goes to the stand-in server's feedback form, and a refused
 * form keeps the page open with the error code.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackJourneyTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(FeedbackJourneyTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(FeedbackService::class.java)
    }

    /**
     * A plain Activity is enough as host for gotoSetting; the idle lets SettingFragment attach
     * before it is looked up.
     */
    private fun feedbackPage(): FeedbackActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(SettingService::class.java)!!.gotoSetting(host)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().first()
        fragment.view!!.findViewById<View>(R.id.mFeedbackLayout).performClick()
        return Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
    }

    /**
     * Polls up to 80 times, 100 ms apart, for any toast; after the last round it returns even with
     * none and leaves the assertions to fail.
     */
    private fun submit(page: FeedbackActivity, text: String) {
        page.findViewById<EditText>(R.id.content_et).setText(text)
        page.findViewById<View>(R.id.submit_tv).performClick()
        for (i in 0 until 80) {
            ShadowLooper.idleMainLooper()
            if (ShadowToast.getLatestToast() != null) break
            Thread.sleep(100)
        }
    }

    @Test
    fun feedbackFromSettingsReachesTheServer() {
        // Forms collect on the shared server, so the count is taken first and this test's form is
        // the last one.
        val before = server!!.feedbacks.size
        val page = feedbackPage()
        submit(page, "The export stops at 90%")
        assertTrue(page.isFinishing)
        assertEquals(before + 1, server!!.feedbacks.size)
        val form = server!!.feedbacks.last()
        assertEquals("The export stops at 90%", form["content"])
        // The appId field is filled without user input and must equal 77.
        assertEquals("77", form["appId"])
    }

    @Test
    fun aRefusedFeedbackKeepsThePageOpen() {
        // In failing mode the server refuses forms; finally turns it off so the later tests on the
        // shared server are not refused.
        server!!.setFailing(true)
        try {
            val page = feedbackPage()
            submit(page, "Please add more templates")
            assertFalse(page.isFinishing)
            // The toast must carry the error code -1.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("-1"))
        } finally {
            server!!.setFailing(false)
        }
    }

    /**
     * A phone's picture, picked in the selector (a content URI from Android 10 on), shows on
     * the page and is sent with the form: uploaded first, its address in the form.
     */
    @Test
    fun aPickedPictureShowsAndIsSentWithTheForm() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Storage permissions are granted up front so the selector can list the picture without a
        // prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }, "screen.png")
        // An 8x8 PNG gives the selector one picture to show and lets the upload be compared byte
        // for byte.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val page = feedbackPage()
        page.findViewById<View>(R.id.image_layout).performClick()
        val picker = shadowOf(page).nextStartedActivity
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, picker).setup().get()
        var grid: RecyclerView? = null
        // The selector loads media in the background, so this polls up to 400 times, 50 ms apart,
        // until position 1 is bound.
        for (i in 0 until 400) {
            ShadowLooper.idleMainLooper()
            grid = selector.findViewById(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
            if (grid?.findViewHolderForAdapterPosition(1) != null) break
            Thread.sleep(50)
        }
        // Position 0 is the camera tile.
        grid!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Robolectric does not deliver results by itself, so the selector's result is handed to
        // the page under the picker intent.
        shadowOf(page).receiveResult(picker, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        assertNotNull("the picture shows", page.findViewById<ImageView>(R.id.feedback_iv).drawable)

        submit(page, "The button overlaps the text")
        assertTrue(page.isFinishing)
        // The image field must hold an address under the server's base URL, and one uploaded file
        // must match the photo's bytes.
        val image = server!!.feedbacks.last()["image"]!!
        assertTrue(image, image.startsWith(server!!.baseUrl()))
        assertTrue(server!!.uploadedFiles.values.any { it.contentEquals(photo.readBytes()) })
    }

    /**
     * A picture picked with cropping on comes back cropped even when the selector was recreated
     * (the phone turned) while the crop page was open.
     */
    @Test
    fun aCroppedPictureComesBackAfterTheSelectorWasRecreated() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }, "crop.png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With cropping enabled, a pick opens ResourceImageCropActivity instead of returning at
        // once.
        val config = ResourceConfig.Builder(host).setMediaType(1).setCropEnabled(true).build()
        val intent = Intent(app, ResourceSelectorActivity::class.java).putExtra("config", config).putExtra("request_code", 7)
        val controller = Robolectric.buildActivity(ResourceSelectorActivity::class.java, intent).setup()
        var grid: RecyclerView? = null
        for (i in 0 until 400) {
            ShadowLooper.idleMainLooper()
            grid = controller.get().findViewById(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
            if (grid?.findViewHolderForAdapterPosition(1) != null) break
            Thread.sleep(50)
        }
        // Position 0 is the camera tile.
        grid!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The crop page is started for a result; its OUTPUT_URI is where the cropped picture goes,
        // and the final result's path must equal it.
        val crop = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(ResourceImageCropActivity::class.java.name, crop.intent.component?.className)
        val output = crop.intent.getParcelableExtra<Uri>("OUTPUT_URI")!!

        // Recreating the selector stands for the phone turning while the crop page is open; the
        // test expects the new instance still to know the pending pick.
        controller.recreate()
        val selector = controller.get()
        // An empty intent with RESULT_OK is enough, because the path comes from the OUTPUT_URI
        // given earlier.
        selector.activityResultRegistry.dispatchResult(crop.requestCode, Activity.RESULT_OK, Intent())
        ShadowLooper.idleMainLooper()
        assertTrue(selector.isFinishing)
        @Suppress("UNCHECKED_CAST")
        val result = shadowOf(selector).resultIntent.getSerializableExtra("select_result") as ArrayList<LocalResource>
        // single() fails unless exactly one resource comes back.
        assertEquals(output.path, result.single().path)
    }
}

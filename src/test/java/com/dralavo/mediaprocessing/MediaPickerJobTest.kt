/*
 * Robolectric tests of the app's media picker as the template editor and the profile-picture sheet
 * use it. A StubServer holds the catalogue for the whole class. setUp drops cached Axis services,
 * clears JalveVan's picker field and grants storage permissions, so each test resolves its picker
 * afresh. Each test writes a coloured PNG into the public Pictures folder. It then drives the
 * chain of activities by building each one from the intent its predecessor queued. Results are
 * carried back by hand with receiveResult, and the test ends by checking the delivered URI's bytes
 * against the written file.
 */
package com.dralavo.mediaprocessing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.account.SignInActivity
import app.jalvevan.JalveVan
import app.material.home.MaterialHomeFragment
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import com.dralavo.venus.VenusResourceInternal
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A template's picture slot asks the app's media picker (IMediaPicker, built through its
 * binder), which opens the resource selector on the device's pictures; the picked picture comes
 * back to the slot, which sends it on to the editor's cropper.
 */
@RunWith(RobolectricTestRunner::class)
class MediaPickerJobTest {

    companion object {
        /**
         * Shared by both tests and null until startServer assigns it.
         */
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(MediaPickerJobTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // The safe call covers a startServer that failed before assignment.
            server?.stop()
        }
    }

    /**
     * Read on each access, so it is always the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // These services are dropped so that each test builds them again against its own
        // application.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
        Axis.destroyService(ABTestService::class.java)
        // The editor's picker is resolved once a process; an earlier test may have resolved it.
        JalveVan::class.java.getDeclaredField("mediaPicker").apply { isAccessible = true }.set(JalveVan.getInstance(), null)
        // Granted before any screen starts, so that the selector's reads of the Pictures folder
        // are permitted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * 150 rounds of 100 ms of looper time plus a 200 ms sleep. It returns false on timeout, so the
     * assertTrue message names the step that stalled.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(200)
        }
        return false
    }

    /**
     * This uses the for-result queue, because the IntentForResult it returns is what receiveResult
     * needs later. Intents for other activities that are popped on the way are lost.
     */
    private fun started(from: Activity, type: Class<*>): ShadowActivity.IntentForResult? =
        generateSequence { shadowOf(from).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == type.name }

    @Test
    fun aTemplatesPictureSlotPicksAPhotoThroughTheMediaPicker() {
        // mkdirs, since the Pictures folder may not exist yet in the test environment.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // A 30x40 blue PNG; its exact bytes are the expected content at the end of the test.
        val picture = File(dir, "me.png").apply {
            outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        // At least four items must be loaded, so that index 3 exists.
        assertTrue("home feed", waitFor {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 3
        })
        // "Funny Face Swap" (a words slot and a picture slot); the feed drops taps within 800 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val adapter = home!!.materialAdapter
        // This guards that index 3 really is the two-slot template before it is tapped.
        assertEquals("Funny Face Swap", adapter.data[3].biName)
        // The click listener is called directly, not through a touch on the row.
        adapter.onItemClickListener.onItemClick(adapter, home!!.contentRecyclerView, 3)
        // first throws if the tap queued no editor intent. There is no wait here because the start
        // is read straight after the tap.
        val editorIntent = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == MaterialEditActivity::class.java.name }
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, editorIntent).setup().get()
        assertTrue("editor", waitFor { editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn) != null })
        // The click goes to the inner mSubmitLayout of the submit view.
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        assertTrue("slots", waitFor { editor.findViewById<View>(com.yy.bi.videoeditor.R.id.choose_tv) != null })
        // setUp cleared the field, so this checks the picker resolved during this test.
        assertTrue(JalveVan.getInstance().mediaPicker is MediaPickerImpl)

        editor.findViewById<View>(com.yy.bi.videoeditor.R.id.choose_tv).performClick()
        val pick = started(editor, ResourceSelectorActivity::class.java)!!
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick.intent).setup().get()
        var grid: RecyclerView? = null
        assertTrue("photo listed", waitFor {
            grid = selector.findViewById(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
            grid?.findViewHolderForAdapterPosition(0) != null
        })
        grid!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A single tap both picks the item and finishes the selector.
        assertTrue(selector.isFinishing)
        // Robolectric does not deliver results between separately built activities. receiveResult
        // hands the selector's code and intent to the editor, matched by the original request
        // intent.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        ShadowLooper.idleMainLooper()

        // The slot took the picked photo and sends it on to be cropped to the template's 240x320.
        val crop = started(editor, VEImageCropperActivity::class.java)!!
        // The cropper receives the picked picture under the INPUT_URI extra.
        val input = crop.intent.getParcelableExtra<Uri>("INPUT_URI")!!
        // A byte-for-byte comparison shows the picture reaches the cropper unchanged.
        assertTrue(app.contentResolver.openInputStream(input)!!.use { it.readBytes() }.contentEquals(picture.readBytes()))
    }

    /**
     * A slot that may take the user's profile picture opens the Facebook-or-album sheet; the
     * album choice opens the selector, whose pick goes back to the slot as an album picture.
     * Facebook opens the sign-in screen (the sign-in stand-in).
     */
    @Test
    fun theProfilePictureSheetOffersFacebookOrTheAlbum() {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val picture = File(dir, "album.png").apply {
            outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // A bare FragmentActivity and an empty Fragment host the call, so no app screen is
        // involved.
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val slotPage = androidx.fragment.app.Fragment()
        // commitNow attaches the fragment synchronously, so it can start an activity for result at
        // once.
        host.supportFragmentManager.beginTransaction().add(slotPage, "slot").commitNow()
        // getMediaPicker resolves the picker, unlike reading the mediaPicker field directly.
        val picker = JalveVan.getInstance().getMediaPicker()
        // What InputImageComponent.openImagePicker asks when the slot takes a profile picture.
        picker.startImagePickerForResult(slotPage, 11, 601, false, null, true, listOf(false))
        // The sheet is started on the host activity, the fragment's activity.
        val sheetStart = started(host, ThirdpartyAndAlbumActivity::class.java)!!
        val sheet = Robolectric.buildActivity(ThirdpartyAndAlbumActivity::class.java, sheetStart.intent).setup().get()

        sheet.findViewById<View>(com.dralavo.mediaprocessing.R.id.mBtnFacebookLayout).performClick()
        // This pops the sign-in intent, so the later search on the sheet's queue finds only the
        // selector.
        assertEquals(SignInActivity::class.java.name, shadowOf(sheet).nextStartedActivityForResult.intent.component!!.className)

        sheet.findViewById<View>(com.dralavo.mediaprocessing.R.id.mBtnLocalLayout).performClick()
        val pick = started(sheet, ResourceSelectorActivity::class.java)!!
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick.intent).setup().get()
        var grid: RecyclerView? = null
        assertTrue("photo listed", waitFor {
            grid = selector.findViewById(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
            grid?.findViewHolderForAdapterPosition(0) != null
        })
        grid!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The selector's result is routed to the sheet, not to the host.
        shadowOf(sheet).receiveResult(pick.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        // The sheet slides away, then closes with the album's pick as its result.
        assertTrue("sheet closed", waitFor { sheet.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)
        // The !! fails the test if the sheet's result cannot be parsed as an image pick.
        val picked = picker.parseImageResult(601, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)!!
        assertTrue(!picked.isThirdPartyAvatar)
        // The URI comes back from the album path and must hold the written file's bytes.
        assertTrue(app.contentResolver.openInputStream(picked.uri)!!.use { it.readBytes() }.contentEquals(picture.readBytes()))
    }
}

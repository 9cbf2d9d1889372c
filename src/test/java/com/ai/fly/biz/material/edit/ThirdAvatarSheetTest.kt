/*
 * Drives one user journey through Robolectric: the home feed, the material editor, the
 * Facebook-or-album sheet, the resource selector and the image cropper, then checks the photo
 * slot's final picture. Robolectric does not launch activities, so each hop reads the intent the
 * previous activity started, builds the next activity from that intent, and hands its result back
 * with receiveResult. A StubServer for the whole class serves the catalogue. setUp drops cached
 * Axis services and the editor's picker so that each test starts from a fresh state. waitFor both
 * pumps the main looper and sleeps, so posted work and work on other threads both make progress.
 */
package com.ai.fly.biz.material.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.jalvevan.JalveVan
import app.material.edit.impl.MaterialLocalVideoEditFragment
import app.material.home.MaterialHomeFragment
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import com.dralavo.mediaprocessing.ThirdpartyAndAlbumActivity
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
 * From the home feed, "Profile Frame" (its photo slot may take the user's profile picture)
 * opens the Facebook-or-album sheet through the app's media picker; the album's pick goes back to
 * the slot, is cropped to the template's size and becomes the slot's picture.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdAvatarSheetTest {

    companion object {
        /**
         * This is nullable and stopped with ?., so stopServer does nothing if startServer threw
         * before assigning it.
         */
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // toURI to File only works while the test resource sits on the file system rather than
            // inside a jar.
            val file = File(ThirdAvatarSheetTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            // The server is started once for the class and shared by every test in it.
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /**
     * This is a getter so that each access reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Destroying the services makes the next getService build fresh ones instead of reusing
        // instances, and their state, from earlier tests.
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
        Axis.destroyService(ABTestService::class.java)
        // The editor's picker is resolved once a process.
        JalveVan::class.java.getDeclaredField("mediaPicker").apply { isAccessible = true }.set(JalveVan.getInstance(), null)
        // The test writes its photo to public Pictures, and the album code reads it from there.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * It tries at most 150 rounds. Each round advances the main looper by 100 ms of virtual time,
     * checks the condition, then sleeps 200 ms of real time. After about 30 s it returns false, so
     * the caller's assertTrue fails with the name of the step that stalled.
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
     * This drains the queue of for-result starts and skips the ones for other classes. Skipped
     * intents are consumed, and the result is null when none matches.
     */
    private fun started(from: Activity, type: Class<*>): ShadowActivity.IntentForResult? =
        generateSequence { shadowOf(from).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == type.name }

    @Test
    fun theProfileFramesPhotoSlotTakesAnAlbumPictureThroughTheFacebookOrAlbumSheet() {
        // The 300x400 photo has the same 3:4 ratio as the 240x320 template. The whole photo is
        // green, so the centre pixel checked at the end is green whatever region the crop keeps.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        File(dir, "album.png").outputStream().use {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // setup() takes MainActivity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        // The home fragment only counts as ready once its adapter holds at least one item.
        assertTrue("home feed", waitFor {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > 0
        })
        val adapter = home!!.materialAdapter
        // Scrolled on, the feed loads its next page until "Profile Frame" is in it.
        while (adapter.data.none { it.biName == "Profile Frame" }) {
            val loaded = adapter.data.size
            home!!.loadData()
            assertTrue("next page", waitFor { adapter.data.size > loaded })
        }
        // The feed drops taps within 800 ms of the previous one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        adapter.onItemClickListener.onItemClick(adapter, home!!.contentRecyclerView, adapter.data.indexOfFirst { it.biName == "Profile Frame" })
        // The editor is opened with startActivity, not for a result. first() throws if no started
        // intent targets MaterialEditActivity.
        val editorIntent = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == MaterialEditActivity::class.java.name }
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, editorIntent).setup().get()
        var fragment: MaterialLocalVideoEditFragment? = null
        assertTrue("editor", waitFor {
            fragment = editor.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().firstOrNull()
            fragment != null && editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn) != null
        })
        // Clicking the submit layout is what brings up the slot views, including choose_tv.
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        assertTrue("slots", waitFor { editor.findViewById<View>(com.yy.bi.videoeditor.R.id.choose_tv) != null })

        // The photo slot opens the sheet rather than the album.
        editor.findViewById<View>(com.yy.bi.videoeditor.R.id.choose_tv).performClick()
        val sheetStart = started(editor, ThirdpartyAndAlbumActivity::class.java)!!
        val sheet = Robolectric.buildActivity(ThirdpartyAndAlbumActivity::class.java, sheetStart.intent).setup().get()
        // mBtnLocalLayout takes the album route of the sheet.
        sheet.findViewById<View>(com.dralavo.mediaprocessing.R.id.mBtnLocalLayout).performClick()
        val pick = started(sheet, ResourceSelectorActivity::class.java)!!
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick.intent).setup().get()
        var grid: RecyclerView? = null
        assertTrue("photo listed", waitFor {
            grid = selector.findViewById(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
            grid?.findViewHolderForAdapterPosition(0) != null
        })
        // Clicking the first grid item picks the only photo, which gives the selector its result.
        grid!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The result is handed back with the sheet's own start intent, so that its request code
        // matches the one the sheet used.
        shadowOf(sheet).receiveResult(pick.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        assertTrue("sheet closed", waitFor { sheet.isFinishing })
        // Idling afterwards lets the editor process the sheet's result and start the cropper.
        shadowOf(editor).receiveResult(sheetStart.intent, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        ShadowLooper.idleMainLooper()

        // An album picture (not a profile picture) is cropped to the template's 240x320 first.
        val crop = started(editor, VEImageCropperActivity::class.java)!!
        val cropper = Robolectric.buildActivity(VEImageCropperActivity::class.java, crop.intent).setup().get()
        // The cropper's inner ImageView gets a drawable only once the photo has been decoded.
        assertTrue("photo read", waitFor { (cropper.cropImageView.getChildAt(0) as android.widget.ImageView).drawable != null })
        cropper.doneView.performClick()
        assertTrue("cropped", waitFor { cropper.isFinishing })
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        ShadowLooper.idleMainLooper()
        // The crop intent's OUTPUT_URI names the file the cropper writes. The slot whose path is
        // "photo.png" must then hold that same path as its selectData.
        val output = crop.intent.getParcelableExtra<Uri>("OUTPUT_URI")!!.path!!
        assertEquals(output, fragment!!.editOptions.inputBeanList.first { it.path == "photo.png" }.selectData)
        val picture = BitmapFactory.decodeFile(output)
        // Width and height are compared as one pair, so a failure shows both values.
        assertEquals(240 to 320, picture.width to picture.height)
        assertEquals(Color.GREEN, picture.getPixel(120, 160))
    }
}

package com.dralavo.davinci

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.material.home.MaterialHomeFragment
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import davinci.ui.DavinciProvider
import com.dralavo.davinci.model.SegmentItem
import com.dralavo.davinci.editor.segment.SegmentViewModel
import com.dralavo.venus.VenusResourceInternal
import com.dralavo.venus.VenusResourceService
import com.yy.bimodule.resourceselector.resource.ResourceImageCropActivity
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * J58 and J66: the home tab's "magic picture" entry loads the segment and head models from the server,
 * opens the cut-out editor, whose "add" opens the resource selector on the device's pictures; the picked
 * picture (cropped) comes back and the segment page's mask of it holds the object, not the plain background.
 * (The page's own cut-out and the editor's saved PNG are followed under native graphics in CutoutSaveJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
class CutoutEditorJobTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(CutoutEditorJobTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    /** The device's media library: the pictures a test put there. */
    class DeviceMedia : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            val isImageQuery = args?.contains(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()) ?: true
            if (isImageQuery) {
                pictures.forEachIndexed { i, f ->
                    cursor.addRow(projection!!.map { column ->
                        when (column) {
                            MediaStore.Files.FileColumns._ID -> i + 1L
                            MediaStore.MediaColumns.DATA -> f.absolutePath
                            MediaStore.MediaColumns.DATE_MODIFIED -> f.lastModified() / 1000
                            MediaStore.MediaColumns.SIZE -> f.length()
                            MediaStore.MediaColumns.MIME_TYPE -> "image/png"
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME -> f.parentFile!!.name
                            else -> null
                        }
                    }.toTypedArray())
                }
            }
            return cursor
        }
        override fun openFile(uri: Uri, mode: String): android.os.ParcelFileDescriptor =
            android.os.ParcelFileDescriptor.open(pictures[uri.lastPathSegment!!.toInt() - 1], android.os.ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun rebuildServices() {
        dropServices()
        Axis.getService(VenusResourceService::class.java)!!.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(DeviceMedia::class.java, "media")
    }

    @After
    fun dropServices() {
        pictures.clear()
        Axis.getService(VenusResourceService::class.java)?.onDestroy()
        Axis.destroyService(VenusResourceService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(CommonService::class.java)
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun <T : Activity> nextStarted(from: Activity, type: Class<T>): Intent? =
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }

    /** A photo of a red square on a plain white background, in the device's Pictures folder. */
    private fun photo(): File {
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 10 until 30) for (y in 10 until 30) setPixel(x, y, Color.RED)
        }
        val dir = File(app.getExternalFilesDir(null), "Pictures").apply { mkdirs() }
        return File(dir, "toy.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    @Test
    fun theMagicPictureEntryCutsOutThePickedPhotosObject() {
        pictures.add(photo())
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        assertTrue("home tab", waitFor {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            home?.view != null
        })
        home!!.magicPictureView.performClick()
        var editorIntent: Intent? = null
        assertTrue("editor opened once the models loaded", waitFor {
            editorIntent = nextStarted(main, DavinciEditorActivity::class.java)
            editorIntent != null
        })
        assertNotNull(Axis.getService(VenusResourceService::class.java)!!.getVenusModelHadLoad("head"))

        val editor = Robolectric.buildActivity(DavinciEditorActivity::class.java, editorIntent).setup().get()
        assertTrue("editor ready", waitFor { editor.findViewById<View>(R.id.addSegmentItemBtn) != null })
        editor.findViewById<View>(R.id.addSegmentItemBtn).performClick()
        var pick: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        assertTrue("selector opened", waitFor {
            pick = generateSequence { shadowOf(editor).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == ResourceSelectorActivity::class.java.name }
            pick != null
        })

        // The selector lists the camera tile, then the device's photo; tapping the photo opens the cropper.
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick!!.intent).setup().get()
        var grid: RecyclerView? = null
        assertTrue("photo listed", waitFor {
            grid = selector.findViewById(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
            (grid?.adapter?.itemCount ?: 0) >= 2 && grid!!.findViewHolderForAdapterPosition(1) != null
        })
        grid!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val crop = generateSequence { shadowOf(selector).nextStartedActivityForResult }
            .first { it.intent.component?.className == ResourceImageCropActivity::class.java.name }
        val cropper = Robolectric.buildActivity(ResourceImageCropActivity::class.java, crop.intent).setup().get()
        assertTrue("photo shown for cropping", waitFor { cropper.findViewById<com.theartofdev.edmodo.cropper.CropImageView>(com.yy.bimodule.resourceselector.R.id.cropImageView).croppedImage != null })
        cropper.findViewById<View>(com.yy.bimodule.resourceselector.R.id.btn_done).performClick()
        assertTrue("cropped", waitFor { cropper.isFinishing })
        shadowOf(selector).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        assertTrue(selector.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(selector).resultCode)

        // What the editor reads back (SegmentFragment hands the result to its image picker): the cropped photo.
        val picked = DavinciProvider.imagePicker!!.resolveResultPath(1001, Activity.RESULT_OK, shadowOf(selector).resultIntent)!!
        // The selector was asked with the segment page's request code (1001: add a picture).
        assertEquals(1001, pick!!.intent.getIntExtra("request_code", 0))
        val photo = BitmapFactory.decodeFile(picked)
        assertEquals(Color.RED, photo.getPixel(20, 20))

        // The editor's segmenter (DavinciOption.segmentClass) on it, with the model the entry loaded:
        // the mask marks the red square as the subject and the white background as background.
        val mask = DavinciProvider.segmentProvider!!.process(photo)!!
        assertEquals(Color.WHITE, mask.getPixel(20, 20))
        assertEquals(Color.BLACK, mask.getPixel(2, 2))

        // The segment page's mask for the picked picture, as the page asks its view model for it
        // (SegmentViewModel.generateMask: the segmenter, then the cut-out engine's niceMask): an alpha
        // mask that keeps the square and drops the background, which the page's cut-out then applies.
        val item = SegmentItem().apply { path = picked }
        var code: Int? = null
        SegmentViewModel(app).generateMask(item).observeForever { code = it }
        assertTrue("mask written", waitFor { code != null })
        assertEquals(0, code)
        val alphaMask = BitmapFactory.decodeFile(item.maskPath)
        assertTrue(Color.alpha(alphaMask.getPixel(alphaMask.width / 2, alphaMask.height / 2)) > 0)
        assertEquals(0, Color.alpha(alphaMask.getPixel(alphaMask.width / 20, alphaMask.height / 20)))
    }
}

private val pictures = mutableListOf<File>()

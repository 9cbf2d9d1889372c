/*
 * Exercises the photo picker's album grid, its preview screens and the picture taker's edit style
 * under Robolectric. Each test starts from two 40×30 JPEGs in the DCIM Camera folder, written by
 * the shared phonePicture helper. photoGrid opens PhotoPickActivity on that folder's media-store
 * bucket with a chosen pick limit. Screens that would hand results to each other are built one by
 * one, and each result is passed on by hand with receiveResult. waitFor advances the main looper
 * and sleeps until a condition holds, because the pictures load asynchronously.
 */
package com.bi.minivideo.main.camera.localvideo.photopick

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import app.video.main.camera.local.media.album.AlbumPickParams
import com.bi.minivideo.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The photo picker's rules (limit, preview) and the screens the picture taker's chain holds that
 * nothing in the app opens: the upload preview (no caller) and the square crop of the
 * picture taker's edit style.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoPickerScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Absolute paths of a.jpg and b.jpg, rebuilt before every test.
     */
    private lateinit var pictures: List<String>

    @Before
    fun phoneWithPictures() {
        // Without these grants the pickers' permission checks would not pass under Robolectric.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The index becomes the age in minutes, so a.jpg is 0 minutes old and b.jpg is 1 minute
        // old.
        pictures = listOf("Camera/a.jpg", "Camera/b.jpg").mapIndexed { i, name -> phonePicture(name, 40, 30, i).path }
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        // Up to 150 rounds of idling the looper with a 100 ms sleep, about 15 s, before the named
        // wait fails.
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The photo grid of the Camera album, as the album list opens it, at most [amount] picks. */
    private fun photoGrid(amount: Int): Pair<PhotoPickActivity, ViewGroup> {
        val params = AlbumPickParams().apply { setPictureAmount(amount); setEnableFeatures(true) }.build()
        // Looks up a.jpg's BUCKET_ID. b.jpg is in the same Camera folder, so this one id opens an
        // album holding both.
        val bucket = app.contentResolver.query(mediaUri(pictures[0]), arrayOf(MediaStore.Images.Media.BUCKET_ID), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        val intent = Intent(app, PhotoPickActivity::class.java).putExtras(params).putExtra("params_bucket_id", bucket)
        val photos = Robolectric.buildActivity(PhotoPickActivity::class.java, intent).setup().get()
        val grid = photos.findViewById<ListView>(R.id.listview)
        // Both photos fit in one grid row, so exactly one child row is expected.
        waitFor("the album's photos") { grid.childCount == 1 }
        // Returns the activity with its only row, whose cells are container1, container2 and so
        // on.
        return photos to grid.getChildAt(0) as ViewGroup
    }

    /**
     * Builds the id name from the cell number, for example "container2". It then clicks that
     * cell's CheckBox and returns it, so the caller can read its state.
     */
    private fun ViewGroup.check(cell: Int) =
        findViewById<View>(resources.getIdentifier("container$cell", "id", app.packageName))
            .findViewById<CheckBox>(R.id.selected).apply { performClick() }

    @Test
    fun aPickOverTheLimitIsRefusedWithATip() {
        val (photos, row) = photoGrid(amount = 1)
        // With a limit of 1, the first check takes the only slot.
        row.check(1)
        // The second check is refused. The box stays unchecked, the count stays 1/1 and an
        // AlertDialog shows the limit.
        val second = row.check(2)
        assertEquals(false, second.isChecked)
        assertEquals("1/1", photos.findViewById<TextView>(R.id.count).text)
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("You can pick up to 1 photos", tip.findViewById<TextView>(R.id.message_content).text)

        // Done returns only a.jpg's path.
        photos.findViewById<View>(R.id.complete).performClick()
        assertEquals(arrayListOf(pictures[0]),
            shadowOf(photos).resultIntent.getStringArrayListExtra("result_params_selected_paths"))
    }

    @Test
    fun aTappedPhotoOpensThePreviewWhoseDoneEndsThePick() {
        val (photos, row) = photoGrid(amount = 9)
        // Tapping the cell itself, not its CheckBox, opens the preview. The second cell gives
        // position 1.
        row.findViewById<View>(R.id.container2).performClick()
        val preview = shadowOf(photos).nextStartedActivityForResult
        assertEquals(PhotoPickPreviewActivity::class.java.name, preview.intent.component!!.className)
        assertEquals(1, preview.intent.getIntExtra("params_preview_position", -1))

        val screen = Robolectric.buildActivity(PhotoPickPreviewActivity::class.java, preview.intent).setup().get()
        // The preview pager holds both photos of the album.
        waitFor("the preview pager") { screen.previewFragment?.adapter?.count == 2 }
        // Checks the photo on show, b.jpg, and then finishes the preview.
        screen.checkBox.performClick()
        screen.findViewById<View>(R.id.photo_pick_preview_finish).performClick()
        assertTrue(screen.isFinishing)
        // the preview hands its photos back, the one checked there with them; the grid's "Done" follows
        shadowOf(photos).receiveResult(preview.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // The grid finishes with b.jpg alone.
        assertTrue(photos.isFinishing)
        assertEquals(arrayListOf(pictures[1]),
            shadowOf(photos).resultIntent.getStringArrayListExtra("result_params_selected_paths"))
    }

    /** The preview turned (recreated) keeps its limit: a photo can still be checked there. */
    @Test
    fun theRecreatedPreviewStillTakesAPick() {
        val (photos, row) = photoGrid(amount = 9)
        row.findViewById<View>(R.id.container2).performClick()
        val preview = shadowOf(photos).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(PhotoPickPreviewActivity::class.java, preview.intent).setup()
        waitFor("the preview pager") { controller.get().previewFragment?.adapter?.count == 2 }
        // recreate destroys and rebuilds the activity from its saved state, as a rotation would.
        val screen = controller.recreate().get()
        waitFor("the preview pager again") { screen.previewFragment?.adapter?.count == 2 }
        screen.checkBox.performClick()
        assertTrue(screen.checkBox.isChecked)
        // After the check, the selection holds b.jpg only.
        assertEquals(listOf(pictures[1]), screen.getSelectedPhotos().map { it.image })
    }

    @Test
    fun theTitleBarSwitchesTheGridToAllPhotos() {
        // The 2-minute-old picture in Screenshots is outside the Camera album the grid opens.
        val shot = phonePicture("Screenshots/shot.jpg", 40, 30, 2)
        val (photos, _) = photoGrid(amount = 9)
        val titleBar = photos.findViewById<ViewGroup>(R.id.title_photo_pick)
        (titleBar.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        val albumPick = shadowOf(photos).nextStartedActivityForResult
        assertEquals(AlbumPickActivity::class.java.name, albumPick.intent.component!!.className)

        // the album list in cover mode starts with "All photos", counting every album's photos
        val albums = Robolectric.buildActivity(AlbumPickActivity::class.java, albumPick.intent).setup().get()
        val albumList = albums.findViewById<ListView>(R.id.listview)
        waitFor("the albums") { albumList.adapter.count == 3 }
        val all = albumList.adapter.getView(0, null, albumList)
        assertEquals("All photos", all.findViewById<TextView>(R.id.name).text)
        // 3 counts a.jpg, b.jpg and shot.jpg.
        assertEquals("(3)", all.findViewById<TextView>(R.id.count).text)
        // Picking row 0 finishes the album list at once.
        albumList.performItemClick(all, 0, 0)
        assertTrue(albums.isFinishing)

        // The grid receives the All photos choice and reloads itself.
        shadowOf(photos).receiveResult(albumPick.intent, shadowOf(albums).resultCode, shadowOf(albums).resultIntent)
        val adapter = photos.pickFragment.adapter
        // The reload is asynchronous, so the test waits for it. Paths are compared as a set
        // because the test does not fix their order.
        waitFor("every album's photos") { adapter.photos.size == 3 }
        assertEquals(setOf(pictures[0], pictures[1], shot.path), adapter.photos.map { it.image }.toSet())
    }

    /** No caller in the app: the upload preview gives back the photos left checked. */
    @Test
    fun theUploadPreviewGivesBackThePhotosLeftChecked() {
        // Opened directly with two photos, showing position 1.
        val intent = Intent(app, PhotoUploadPreviewActivity::class.java)
            .putStringArrayListExtra("params_preview_photos", ArrayList(pictures))
            .putExtra("params_preview_position", 1)
        val screen = Robolectric.buildActivity(PhotoUploadPreviewActivity::class.java, intent).setup().get()
        waitFor("the preview pager") { screen.previewFragment?.adapter?.count == 2 }
        // The photos arrive already checked. Unchecking b.jpg leaves a.jpg.
        assertTrue(screen.checkBox.isChecked)
        screen.checkBox.performClick()
        screen.findViewById<View>(R.id.photo_pick_preview_finish).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(arrayListOf(pictures[0]), shadowOf(screen).resultIntent.getStringArrayListExtra("result_preview_photos"))
    }

    /** The upload preview turned (recreated) keeps its photos and the one unchecked. */
    @Test
    fun theRecreatedUploadPreviewKeepsItsSelection() {
        val intent = Intent(app, PhotoUploadPreviewActivity::class.java)
            .putStringArrayListExtra("params_preview_photos", ArrayList(pictures))
            .putExtra("params_preview_position", 1)
        val controller = Robolectric.buildActivity(PhotoUploadPreviewActivity::class.java, intent).setup()
        // b.jpg is unchecked before the recreate.
        controller.get().checkBox.performClick()
        val screen = controller.recreate().get()
        // The unchecked state survives the recreate, so the result is a.jpg alone.
        assertFalse(screen.checkBox.isChecked)
        screen.findViewById<View>(R.id.photo_pick_preview_finish).performClick()
        assertEquals(arrayListOf(pictures[0]), shadowOf(screen).resultIntent.getStringArrayListExtra("result_preview_photos"))
    }

    /** The picture taker's edit style (no caller in the app) crops the given photo to a square. */
    @Test
    fun theEditStyleCropsThePhotoToASquare() {
        val photo = phonePicture("wide.jpg", 80, 40, 0)
        val intent = Intent(app, PictureTakerActivity::class.java)
            .putExtra("edit_photo_path_key", photo.path).putExtra("act_style_key", 3)
        val taker = Robolectric.buildActivity(PictureTakerActivity::class.java, intent).setup().get()
        // Use crops the photo and returns the cropped file's path.
        taker.findViewById<View>(R.id.btn_use).performClick()
        assertTrue(taker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(taker).resultCode)
        val cropped = shadowOf(taker).resultIntent.getStringExtra("portrait_clip_key")!!
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(cropped, size)
        // The 80×40 source gives a 40×40 square, the length of its shorter side.
        assertEquals(40, size.outWidth)
        assertEquals(40, size.outHeight)
    }
}

/*
 * Opens the picture taker the way the app does, through the main screen's action URL, and follows
 * each way of picking back to its result. pictureTakerFromTheMainScreen takes the
 * PictureTakerActivity intent from the activities the main screen starts. When there is no gallery
 * app, it makes unresolvable starts fail, so the taker's own panel stays open. pickedPaths reads
 * the finished taker's result. A stub server reads a catalogue resource and runs for the whole
 * class. The tests set up three pictures in two folders, and results travel between the separately
 * built activities through receiveResult.
 */
package com.bi.minivideo.main.camera.localvideo.photopick

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.ai.fly.biz.main.MainActivity
import com.bi.minivideo.main.R
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File

/**
 * The picture taker, opened by its action URL (/PICTURETAKER/Activity) from the main screen,
 * gives back the paths of the pictures the user picks: from the phone's gallery app, from the
 * device's albums in the app's own album and photo pickers, or taken with the camera app.
 */
@RunWith(RobolectricTestRunner::class)
class PictureTakerJobTest {

    /**
     * The server is started once before any test in the class and stopped after all of them.
     */
    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The resource has to exist and be a plain file for toURI and File to work. Otherwise
            // the !! or the File constructor throws.
            val file = File(PictureTakerJobTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // The safe call skips stop when the start failed and left the server null.
            server?.stop()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var pictures: List<String>

    @Before
    fun phoneWithPictures() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Three pictures aged 0, 1 and 2 minutes: a.jpg and b.jpg in Camera, shot.jpg in
        // Screenshots.
        pictures = listOf("Camera/a.jpg", "Camera/b.jpg", "Screenshots/shot.jpg").mapIndexed { i, name -> phonePicture(name, 40, 30, i).path }
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (check()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The main screen opens the action URL; the picture taker it starts, as Android would show it. */
    private fun pictureTakerFromTheMainScreen(galleryApp: Boolean): PictureTakerActivity {
        Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("action", "vfly://open?action=PICTURETAKER/Activity")).setup()
        ShadowLooper.idleMainLooper()
        // Drains the started activities until it finds the picture taker's. The sequence ends at
        // the first null, and first() throws if no match came before that.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == PictureTakerActivity::class.java.name }
        // A phone without a gallery app: the picture taker's own panel stays.
        if (!galleryApp) shadowOf(app).checkActivities(true)
        return Robolectric.buildActivity(PictureTakerActivity::class.java, intent).setup().get()
    }

    /** The result the picture taker finished with: the picked paths. */
    private fun pickedPaths(taker: PictureTakerActivity): Array<String> {
        // The taker's result must be finished and RESULT_OK. Here portrait_clip_key holds a string
        // array, and the !! fails if it is missing.
        assertTrue(taker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(taker).resultCode)
        return shadowOf(taker).resultIntent.getStringArrayExtra("portrait_clip_key")!!
    }

    @Test
    fun aPictureFromTheGalleryAppComesBackAsItsPath() {
        val taker = pictureTakerFromTheMainScreen(galleryApp = true)
        val gallery = shadowOf(taker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        assertEquals("image/*", gallery.intent.type)

        // The gallery returns b.jpg's content URI, and the taker gives back the matching file
        // path.
        shadowOf(taker).receiveResult(gallery.intent, Activity.RESULT_OK,
            Intent().setData(mediaUri(pictures[1])))
        assertArrayEquals(arrayOf(pictures[1]), pickedPaths(taker))
    }

    @Test
    fun picturesPickedInAnAlbumComeBackAsTheirPaths() {
        val taker = pictureTakerFromTheMainScreen(galleryApp = false)
        // The gallery start failed, so the taker stays open with its own buttons.
        assertFalse(taker.isFinishing)
        taker.findViewById<View>(R.id.btn_album).performClick()
        val albumPick = shadowOf(taker).nextStartedActivityForResult
        assertEquals(AlbumPickActivity::class.java.name, albumPick.intent.component!!.className)

        // the albums: Camera (2), Screenshots (1)
        val albums = Robolectric.buildActivity(AlbumPickActivity::class.java, albumPick.intent).setup().get()
        val albumList = albums.findViewById<ListView>(R.id.listview)
        // Only the two folders are listed here, Camera first, with no combined entry.
        waitFor("the albums") { albumList.adapter.count == 2 }
        val camera = albumList.adapter.getView(0, null, albumList)
        assertEquals("Camera", camera.findViewById<TextView>(R.id.name).text)
        assertEquals("(2)", camera.findViewById<TextView>(R.id.count).text)
        albumList.performItemClick(camera, 0, 0)
        val photoPick = shadowOf(albums).nextStartedActivityForResult
        assertEquals(PhotoPickActivity::class.java.name, photoPick.intent.component!!.className)

        // the Camera album's photos: both checked, then "Done"
        val photos = Robolectric.buildActivity(PhotoPickActivity::class.java, photoPick.intent).setup().get()
        val grid = photos.findViewById<ListView>(R.id.listview)
        // Waits until the adapter has its one row and that row is laid out as a child.
        waitFor("the album's photos") { grid.adapter.count == 1 && grid.childCount == 1 }
        val row = grid.getChildAt(0) as ViewGroup
        row.findViewById<View>(R.id.container1).findViewById<CheckBox>(R.id.selected).performClick()
        row.findViewById<View>(R.id.container2).findViewById<CheckBox>(R.id.selected).performClick()
        // Two are checked out of a limit of 9.
        assertEquals("2/9", photos.findViewById<TextView>(R.id.count).text)
        photos.findViewById<View>(R.id.complete).performClick()
        assertTrue(photos.isFinishing)

        // handed back through the album list to the picture taker
        shadowOf(albums).receiveResult(photoPick.intent, shadowOf(photos).resultCode, shadowOf(photos).resultIntent)
        assertTrue(albums.isFinishing)
        shadowOf(taker).receiveResult(albumPick.intent, shadowOf(albums).resultCode, shadowOf(albums).resultIntent)
        assertArrayEquals(arrayOf(pictures[0], pictures[1]), pickedPaths(taker))
    }

    @Test
    fun aPhotoTakenWithTheCameraAppComesBackAsItsPath() {
        // the phone has a camera app, no gallery app
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" }
        })
        val taker = pictureTakerFromTheMainScreen(galleryApp = false)
        taker.findViewById<View>(R.id.btn_camera).performClick()
        val camera = shadowOf(taker).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)

        // the camera app writes its photo where the output uri points
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The file path behind the output URI. The test writes the photo there, as a camera app
        // would, before returning RESULT_OK with no data.
        val path = app.contentResolver.query(output, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        phonePicture(path, 40, 30, 0)
        shadowOf(taker).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(path), pickedPaths(taker))
    }
}

/** A blue JPEG in the phone's DCIM folder (or at [name] if absolute), [age] minutes old. */
internal fun phonePicture(name: String, width: Int, height: Int, age: Int): File {
    // An absolute name is used as given, as for the camera's output path. Any other name is
    // resolved under DCIM.
    val file = if (name.startsWith("/")) File(name)
        else File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name)
    file.parentFile!!.mkdirs()
    file.outputStream().use {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }
    // Moves the file time back by age minutes. For example, an age of 2 gives 120,000 ms earlier
    // than now.
    file.setLastModified(System.currentTimeMillis() - age * 60_000L)
    return file
}

/** The phone's media library's content URI of the picture at [path]. */
internal fun mediaUri(path: String): Uri =
    RuntimeEnvironment.getApplication().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=?", arrayOf(path), null)!!
        .use { it.moveToFirst(); ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0)) }

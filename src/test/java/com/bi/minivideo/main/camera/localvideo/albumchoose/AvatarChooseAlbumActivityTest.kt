/*
 * Drives the avatar picker end to end under Robolectric. It writes two pictures into the DCIM
 * Camera folder, waits for the album list to show them, and opens the combined album. There it
 * checks that the oversized picture is refused and that the normal one opens AvatarEditFragment,
 * then presses done and measures the saved JPEG. Each step goes through waitFor because loading
 * and saving finish away from the test thread, and the main looper only runs when the test
 * advances it.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.album.list.AvatarEditFragment
import com.bi.minivideo.main.R
import com.yy.mobile.config.BasicConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

/**
 * The avatar picker lists the images of the phone's media library, a picked image opens the crop screen,
 * and "done" writes the part inside the round frame as a square JPEG.
 */
@RunWith(RobolectricTestRunner::class)
class AvatarChooseAlbumActivityTest {

    /**
     * A getter, so each use returns the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper (and lets the io threads finish) until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        // Runs at most 200 rounds. Each round advances the main looper by 20 ms (4 s of looper
        // time in all) and sleeps 100 ms of real time (about 20 s), which gives background threads
        // time to post their results.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Checked after idling, so callbacks that were posted in this round have already run.
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    /**
     * A RecyclerView only has view holders for laid-out positions, so this waits for the holder to
     * exist; after that the !! below cannot fail.
     */
    private fun RecyclerView.item(position: Int): View {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aPickedImageIsCroppedToTheFrame() {
        // Both files are written before the activity is built, so its media scan can see them.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").apply { mkdirs() }
        val photo = File(dir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // 6 MiB: over the 5 MB limit once rounded down to whole MiB.
        val big = File(dir, "big.jpg").also { RandomAccessFile(it, "rw").use { f -> f.setLength(6L shl 20) } }

        val activity = Robolectric.buildActivity(AvatarChooseAlbumActivity::class.java, Intent(app, AvatarChooseAlbumActivity::class.java)).setup().get()
        val albums = activity.findViewById<RecyclerView>(R.id.all_album_rv)
        // Two album rows are expected. Row 0 is the combined entry, and it counts both files.
        waitFor { albums.adapter?.itemCount == 2 }
        val all = albums.item(0)
        assertEquals("All Photos", all.findViewById<TextView>(R.id.album_name).text)
        assertEquals("2", all.findViewById<TextView>(R.id.album_image_number).text)

        all.performClick()
        waitFor { activity.findViewById<RecyclerView>(R.id.single_album_rv) != null }
        val images = activity.findViewById<RecyclerView>(R.id.single_album_rv)
        assertEquals("All Photos", activity.findViewById<TextView>(R.id.bucket_name_title).text)

        // The 6 MiB picture is refused with a toast.
        images.item(0).findViewById<ImageView>(R.id.image_item).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The picture exceeds the 5MB size limitation.", ShadowToast.getTextOfLatestToast())
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.image_target_fragment_container))

        // The test expects big.jpg at position 0 and photo.jpg at position 1 of the grid.
        images.item(1).findViewById<ImageView>(R.id.image_item).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.image_target_fragment_container) is AvatarEditFragment }
        val edit = activity.supportFragmentManager.findFragmentById(R.id.image_target_fragment_container) as AvatarEditFragment
        assertEquals(photo.path, edit.requireArguments().getString("IMAGE_PATH"))
        // The crop size comes from the view's laid-out size, so the test waits for both an image
        // and a nonzero width.
        waitFor { edit.xuanImageView.drawable != null && edit.xuanImageView.width > 0 }

        val avatarDir = File(BasicConfig.getAvatarSavePath()!!)
        // Old avatars are cleared, so that single() below sees only the file this click writes.
        avatarDir.listFiles()?.forEach { it.delete() }
        edit.requireView().findViewById<TextView>(R.id.doneEntry).performClick()
        // The wait ends once a file is in the avatar folder and the latest toast matches
        // R.string.saving_failed.
        waitFor { avatarDir.listFiles()?.isNotEmpty() == true && ShadowToast.getTextOfLatestToast() == app.getString(R.string.saving_failed) }

        // The saved avatar is the frame's square: the view's smaller side less 24 dp each side.
        val view = edit.blurringView
        // Example: a 320×480 view at density 1.0 gives 320 - 2*24 = 272. At density 1.5 the margin
        // is 36, so the side is min - 72. toInt truncates each margin before it is doubled.
        val side = minOf(view.width, view.height) - 2 * (24 * app.resources.displayMetrics.density).toInt()
        // single() fails if the folder holds no file or more than one.
        val saved = avatarDir.listFiles()!!.single()
        assertTrue(saved.name.startsWith("avatar_edit_"))
        // inJustDecodeBounds fills only outWidth and outHeight, without decoding pixels.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(saved.path, opts)
        assertEquals(side, opts.outWidth)
        assertEquals(side, opts.outHeight)
    }
}

/*
 * Picks a cover frame in ChooseCoverActivity with a real touch and checks the saved image's
 * colour. recordedTake renders a three-second clip, red for one second and blue for two, with
 * every frame a key frame so a seek lands on the exact frame. The test waits until the seek bar
 * has a maximum, taps at 70% of the display width, and saves. It then checks RESULT_OK, the
 * coverPath extra and that the centre pixel of the saved bitmap is blue.
 */
package com.bi.minivideo.main.camera

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.bi.minivideo.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The cover picker (ChooseCoverActivity; nothing in the app starts it: started with the extras it reads). */
@RunWith(RobolectricTestRunner::class)
class ChooseCoverPickTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Polls up to 300 times with 50 ms sleeps, about 15 s of wall time. Each round idles the main
     * looper so results posted from background work are delivered.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 300) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** A recorded take of three seconds: red for the first, blue for the others (every frame a key frame). */
    private fun recordedTake(): File {
        val file = File(app.filesDir, "video/record_tmp/take.mp4").apply { parentFile!!.mkdirs() }
        // At 10 fps the red part is frames 0 to 9 and the blue part frames 10 to 29; -g 1 makes
        // every frame a key frame.
        val code = ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "color=c=red:s=160x120:r=10:d=1",
                "-f", "lavfi", "-i", "color=c=blue:s=160x120:r=10:d=2", "-filter_complex", "[0][1]concat=n=2:v=1",
                "-c:v", "libx264", "-g", "1", "-pix_fmt", "yuv420p", file.path)
                .redirectErrorStream(true).redirectOutput(File(app.cacheDir, "ffmpeg.log")).start().waitFor()
        assertEquals(0, code)
        return file
    }

    @Test
    fun theFramePickedOnTheStripIsSavedAsTheCover() {
        val take = recordedTake()
        val picker = Robolectric.buildActivity(ChooseCoverActivity::class.java,
                Intent(app, ChooseCoverActivity::class.java).putExtra("videoPath", take.path)).setup().get()
        // The seek bar's maximum stays 0 until the video's length is known.
        assertTrue("video loaded", waitFor { picker.seekBar.max > 0 })
        // A finger at 70% of the frame strip picks a frame of the blue part.
        val strip = picker.seekBar
        // x is 70% of the display width, so it falls at 70% of the strip only when the strip spans
        // the screen.
        val x = app.resources.displayMetrics.widthPixels * 0.7f
        val now = SystemClock.uptimeMillis()
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5f, 0))
        // The finger lifts at the same x 50 ms later with no move between, a tap rather than a
        // drag.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5f, 0))
        // Blue begins one third of the way in (1 s of 3), so any progress past half the maximum
        // lies in the blue part.
        assertTrue("a frame in the blue part picked: ${strip.progress}", strip.progress > strip.max / 2)

        picker.findViewById<View>(R.id.action_save).performClick()
        // Saving may finish off the main thread, so the finish is polled.
        assertTrue("saved and closed", waitFor { picker.isFinishing })
        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val cover = File(result.resultIntent.getStringExtra("coverPath")!!)
        assertTrue("cover written: $cover", cover.length() > 0)
        // The cover is the picked frame: blue.
        val bitmap = BitmapFactory.decodeFile(cover.path)
        val pixel = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        // getPixel returns ARGB: the low byte is blue and must exceed 0xc0, and bits 16 to 23 are
        // red and must stay below 0x40.
        assertTrue("blue frame: ${Integer.toHexString(pixel)}", (pixel and 0xff) > 0xc0 && (pixel shr 16 and 0xff) < 0x40)
    }
}

package com.dralavo.videocropper

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.jalvevan.JalveVan
import com.dralavo.mediaprocessing.MediaPickerImpl
import com.yy.bi.videoeditor.component.InputVideoExComponent
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.pojo.InputBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * J45: a template's video slot hands its video to the app's media picker (IMediaPicker), whose
 * cropper plays it, lets the user keep a range of the slot's length and writes the range, cropped
 * to the slot's size, as a real video file (ffmpeg) that becomes the slot's value.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCropJobTest {

    class SlotPage(private val slot: InputVideoExComponent) : Fragment() {
        @Deprecated("the editor's input page still takes results this way")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
            slot.onActivityResult(requestCode, resultCode, data)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        JalveVan::class.java.getDeclaredField("mediaPicker").apply { isAccessible = true }.set(JalveVan.getInstance(), null)
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun ffmpeg(vararg args: String): String {
        val p = ProcessBuilder(listOf(*args)).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        p.waitFor()
        return out
    }

    /** A 4 s 320x240 clip in the device's storage, which the device's media library can read. */
    private fun clip(): File {
        val file = File(app.getExternalFilesDir(null), "Movies/trip.mp4").apply { parentFile!!.mkdirs() }
        ffmpeg("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "4", "-pix_fmt", "yuv420p", "-y", file.absolutePath)
        mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "320", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "240",
            MediaMetadataRetriever.METADATA_KEY_DURATION to "4000", MediaMetadataRetriever.METADATA_KEY_BITRATE to "400000")
            .forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, k, v) }
        return file
    }

    @Test
    fun aVideoSlotsVideoIsCroppedToTheSlotsRangeAndSize() {
        val source = clip()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.setTheme(com.yy.bi.videoeditor.R.style.VideoEditorTheme)
        val slot = InputVideoExComponent(host, LinearLayout(host), 0)
        // The editor's input page hands each result to its slots (UserInputFragment).
        val fragment = SlotPage(slot)
        host.supportFragmentManager.beginTransaction().add(fragment, "editor").commitNow()
        val resDir = File(app.cacheDir, "template").apply { mkdirs() }

        // The slot as the editor builds it (InputUIParser), with the picker the editor asks for.
        slot.setKey(resDir.absolutePath)
        slot.attachToFragment(fragment)
        slot.setInputBean(InputBean().apply { type = "video"; title = "Your clip"; path = "clip.mp4"; width = 160; height = 120; maxLength = 2000; aspectRatioType = 3 })
        slot.setMediaPicker(JalveVan.getInstance().getMediaPicker())
        assertTrue(Axis.getService(IMediaPicker::class.java) is MediaPickerImpl)
        assertTrue(slot.getMediaPicker() is MediaPickerImpl)

        // A video handed to the slot (as a preset, or from the picker) goes to the cropper.
        slot.setPendingPath(source.absolutePath)
        slot.onFragmentResume()
        var crop: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        assertTrue("cropper opened", waitFor {
            crop = generateSequence { shadowOf(host).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == VideoCropActivity::class.java.name }
            crop != null
        })
        // On a device the screen is laid out before the video's metadata is read.
        val controller = Robolectric.buildActivity(VideoCropActivity::class.java, crop!!.intent).create().start().postCreate(null).visible()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val cropper = controller.resume().get()
        assertTrue("video read", waitFor { cropper.thumbAdapter != null })
        // A 2 s window of the 4 s video: "Selected: 2 s".
        assertTrue(cropper.sliderTimeText.text.toString().contains("2"))
        cropper.findViewById<View>(R.id.trim_tv).performClick()
        assertTrue("cropped: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " w=" + cropper.videoContainer.width, waitFor { cropper.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)

        shadowOf(host).receiveResult(crop!!.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        ShadowLooper.idleMainLooper()
        val out = File(slot.getInputBean().selectData as String)
        assertEquals(slot.getOutputPath(), out.absolutePath)
        val probe = ffmpeg("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height:format=duration", "-of", "default=nw=1", out.absolutePath)
        assertTrue(probe, probe.contains("width=160") && probe.contains("height=120"))
        val seconds = Regex("duration=([0-9.]+)").find(probe)!!.groupValues[1].toDouble()
        assertTrue(probe, seconds in 1.5..2.5)
    }

    @Test
    fun theCropperClosesOnAMissingVideoAndGivesNoResult() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        JalveVan.getInstance().getMediaPicker().startVideoCropperForResult(host, File(app.cacheDir, "gone.mp4").absolutePath,
            File(app.cacheDir, "out.mp4").absolutePath, 2000L, 160, 120, 0, 3, 42)
        val crop = shadowOf(host).nextStartedActivityForResult
        assertEquals(42, crop.requestCode)
        val cropper = Robolectric.buildActivity(VideoCropActivity::class.java, crop.intent).setup().get()
        assertTrue(cropper.isFinishing)
        assertNull(JalveVan.getInstance().getMediaPicker().parseVideoCropResult(42, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent))
    }
}

package com.dralavo.videocropper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.jalvevan.JalveVan
import com.dralavo.mediaprocessing.MediaPickerImpl
import com.yy.bi.videoeditor.component.InputVideoComponent
import com.yy.bi.videoeditor.component.InputVideoExComponent
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A template's video slot hands its video to the app's media picker (IMediaPicker), whose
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

    /** A template's video slot as the editor builds it (InputUIParser), on a page that hands it results. */
    private fun videoSlot(host: AppCompatActivity, lengthMs: Int): InputVideoExComponent {
        host.setTheme(com.yy.bi.videoeditor.R.style.VideoEditorTheme)
        val slot = InputVideoExComponent(host, LinearLayout(host), 0)
        // The editor's input page hands each result to its slots (UserInputFragment).
        val fragment = SlotPage(slot)
        host.supportFragmentManager.beginTransaction().add(fragment, "editor").commitNow()
        slot.setKey(File(app.cacheDir, "template").apply { mkdirs() }.absolutePath)
        slot.attachToFragment(fragment)
        slot.setInputBean(InputBean().apply { type = "video"; title = "Your clip"; path = "clip.mp4"; width = 160; height = 120; maxLength = lengthMs; aspectRatioType = 3 })
        slot.setMediaPicker(JalveVan.getInstance().getMediaPicker())
        return slot
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(200)
        }
        return false
    }

    private fun ffmpeg(vararg args: String): String {
        val p = ProcessBuilder(listOf(*args)).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        p.waitFor()
        return out
    }

    /** A 4 s 320x240 clip in the phone's Movies folder, which its media library lists. */
    private fun clip(): File {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "trip.mp4").apply { parentFile!!.mkdirs() }
        ffmpeg("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "4", "-pix_fmt", "yuv420p", "-y", file.absolutePath)
        return file
    }

    @Test
    fun aVideoSlotsVideoIsCroppedToTheSlotsRangeAndSize() {
        val source = clip()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val slot = videoSlot(host, 2000)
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

    /**
     * On the phone's 9:20 display (the start command's) the result page's wallpaper crop, the
     * display's shape, of a 320x480 video (taller than the preview area is wide) stays inside the video.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun aPortraitVideoIsCroppedToTheDisplaysShapeForWallpaper() {
        val source = File(app.cacheDir, "result.mp4")
        ffmpeg("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x480:rate=25", "-t", "4", "-pix_fmt", "yuv420p", "-y", source.path)
        val out = File(app.cacheDir, "wallpaper.mp4")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // as MaterialLocalVideoResultFragment.startVideoCrop asks: 2 to 30 s, the display's size, crop type 3
        JalveVan.getInstance().getMediaPicker().startVideoCropperForResult(host, source.path, out.path, 2000L, 30000L, 360, 800, 0, 3, 1224)
        val controller = Robolectric.buildActivity(VideoCropActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .create().start().postCreate(null).visible()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val cropper = controller.resume().get()
        assertTrue("video read", waitFor { cropper.thumbAdapter != null })
        cropper.findViewById<View>(R.id.trim_tv).performClick()
        assertTrue("cropped: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), waitFor { cropper.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        val probe = ffmpeg("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "default=nw=1", out.path)
        assertTrue(probe, probe.contains("width=360") && probe.contains("height=800"))
    }

    /** A range the user picked is still the range when they leave the cropper and come back to it. */
    @Test
    fun aPickedRangeStaysWhenTheUserLeavesAndComesBack() {
        val source = clip()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // a free range of up to the whole 4 s
        JalveVan.getInstance().getMediaPicker().startVideoCropperForResult(host, source.path,
            File(app.cacheDir, "range.mp4").path, 0L, 4000L, 160, 120, 0, 3, 7)
        val controller = Robolectric.buildActivity(VideoCropActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .create().start().postCreate(null).visible()
        ShadowLooper.idleMainLooper()
        val cropper = controller.resume().get()
        cropper.metaTask!!.get()
        ShadowLooper.idleMainLooper()
        assertEquals(0, cropper.startMs)

        // the user drags the range's start a quarter along the bar
        val bar = cropper.sliceSeekBar
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to bar.width / 4f, MotionEvent.ACTION_UP to bar.width / 4f)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1f, 0))
        }
        val picked = cropper.startMs to cropper.endMs
        assertTrue(picked.toString(), picked.first > 0)

        controller.pause().stop().restart().start().resume()
        cropper.metaTask?.get()
        ShadowLooper.idleMainLooper()
        assertEquals(picked, cropper.startMs to cropper.endMs)
    }

    /**
     * A video slot that shows the template's own video crops a video the user then picks into the
     * slot's file, and leaves the template's video as it is.
     */
    @Test
    fun aVideoPickedForASlotShowingTheTemplatesVideoIsCroppedIntoTheSlotsOwnFile() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.setTheme(com.yy.bi.videoeditor.R.style.VideoEditorTheme)
        val page = Fragment()
        host.supportFragmentManager.beginTransaction().add(page, "editor").commitNow()
        val template = File(app.cacheDir, "template").apply { mkdirs() }
        val templateVideo = File(template, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        val slot = InputVideoComponent(host, LinearLayout(host), 0)
        slot.setKey(template.absolutePath)
        slot.attachToFragment(page)
        slot.setMediaPicker(JalveVan.getInstance().getMediaPicker())
        slot.setInputBean(InputBean().apply { type = "video"; title = "Your clip"; path = "clip.mp4"; selectData = templateVideo.absolutePath; width = 160; height = 120; maxLength = 2000 })

        val picked = File(app.cacheDir, "mine.mp4").apply { writeBytes(ByteArray(16)) }
        val result = Intent().putExtra("select_result", arrayListOf(LocalResource(LocalResource.TYPE_VIDEO, picked.absolutePath, 1000, 0, 4000, "video/mp4")))
        assertTrue(slot.onActivityResult(slot.id.toInt(), Activity.RESULT_OK, result))

        val crop = generateSequence { shadowOf(host).nextStartedActivityForResult }
            .first { it.intent.component?.className == VideoCropActivity::class.java.name }
        val out = (crop.intent.getSerializableExtra("CONFIG") as CropConfig).outputVideoPath
        assertEquals(File(template, "video_wtp" + slot.id + "_" + slot.subId + ".mp4").absolutePath, out)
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

    /**
     * From Android 10 on the device's media library hands the selector content URIs: a video picked
     * there for a template's video slot reaches the cropper as a file it can play and crop.
     */
    @Test
    fun aVideoSlotTakesAVideoPickedFromTheDevicesMediaLibrary() {
        val video = clip()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val slot = videoSlot(host, 6000)
        // The slot's throttle drops taps within 500 ms of an earlier one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        slot.thumbView.performClick()
        val pick = generateSequence { shadowOf(host).nextStartedActivityForResult }
            .first { it.intent.component?.className == ResourceSelectorActivity::class.java.name }
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick.intent).setup().get()
        var grid: RecyclerView? = null
        assertTrue("video listed", waitFor {
            grid = selector.findViewById(com.yy.bimodule.resourceselector.R.id.res_recycler_iew)
            grid?.findViewHolderForAdapterPosition(0) != null
        })
        grid!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(selector.isFinishing)
        shadowOf(host).receiveResult(pick.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        ShadowLooper.idleMainLooper()

        // The cropper gets a readable copy of the picked video.
        val crop = generateSequence { shadowOf(host).nextStartedActivityForResult }
            .first { it.intent.component?.className == VideoCropActivity::class.java.name }
        val source = (crop.intent.getSerializableExtra("CONFIG") as CropConfig).inputVideoPath
        assertTrue(source, File(source).readBytes().contentEquals(video.readBytes()))
        val cropper = Robolectric.buildActivity(VideoCropActivity::class.java, crop.intent).setup().get()
        assertTrue("video read", waitFor { cropper.thumbAdapter != null })
    }
}

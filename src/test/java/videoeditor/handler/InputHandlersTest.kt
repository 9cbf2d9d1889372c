package videoeditor.handler

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.component.BaseInputComponent
import com.yy.bi.videoeditor.component.InputEffectComponent
import com.yy.bi.videoeditor.component.InputMultiImageComponent
import com.yy.bi.videoeditor.component.InputMusicComponent
import com.yy.bi.videoeditor.component.InputOpenCameraComponent
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.record.EffectRecordData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import tv.athena.util.RuntimeInfo
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/** A template's slot handlers: the user's pick is written into the template, and a pick they cannot use ends the slot with a failure. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InputHandlersTest {

    /** What the slot's editing screen hears: one success or one failure. */
    private class Outcome : EditCallback {
        var succeeded = false
        var successes = 0
        var failure: VideoEditException? = null
        override fun onStart() {}
        override fun onSuccess(component: BaseInputComponent<*>?, last: ComponentHandler<*>?, done: Boolean) { succeeded = true; successes++ }
        override fun onFailure(component: BaseInputComponent<*>?, e: VideoEditException?) { failure = e }
        override fun isCanceled() = false
        override fun onProgress(p: Int) {}
        override fun onCancel() {}

        /** Waits up to 5 s (the handlers work in the background and end on the main thread). */
        fun await(): Outcome {
            for (i in 0 until 100) {
                ShadowLooper.idleMainLooper()
                if (succeeded || failure != null) break
                Thread.sleep(50)
            }
            return this
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun host(): AppCompatActivity {
        RuntimeInfo.setAppContext(app)
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /** Hands [photo] to a one-photo slot of a new template folder [name] and returns the slot's file, once written. */
    private fun photoWrittenIntoSlot(name: String, photo: Uri, slot: InputMultiBean): File {
        val activity = host()
        val template = File(app.cacheDir, name).apply { mkdirs() }
        val component = InputMultiImageComponent(activity, LinearLayout(activity), 1)
        component.setInputBean(InputBean().apply { type = "multi_image"; title = "Pick your photo"; multiPath = mutableListOf(slot.apply { path = "img/a.png" }) })
        component.images = listOf(UriResource(photo, 10000L))

        val outcome = Outcome()
        InputMultiImageHandler(activity, template.path).process(component, outcome)
        assertTrue(outcome.await().succeeded)
        return File(template, "img/a.png")
    }

    @Test
    fun aPickedPhotoWithoutAnExtensionIsWrittenIntoItsSlot() {
        // A photo of the phone's media library, as its content address (which has no extension).
        val photo = Uri.parse("content://media/external/images/media/1234")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png) }
        assertTrue(photoWrittenIntoSlot("multi", photo, InputMultiBean().apply { autoScaleType = "fillCenter" }).length() > 0)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aWidePhotoInATallFitTopSlotIsDrawnAtItsTop() {
        // A red photo twice as wide as high, for a slot twice as high as wide.
        val photo = File(app.cacheDir, "wide.png")
        photo.outputStream().use { out -> Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, out) }
        val file = photoWrittenIntoSlot("fit-top", Uri.fromFile(photo), InputMultiBean().apply { width = 20; height = 40; autoScaleFit = true; autoScaleType = "fitTop" })
        val slot = BitmapFactory.decodeFile(file.path)
        // The photo fills the slot's top 20x10, the rest is the black background.
        assertEquals(Color.RED, slot.getPixel(10, 5))
        assertEquals(Color.BLACK, slot.getPixel(10, 20))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aWidePhotoInATallFillCenterSlotFillsItCroppedAtTheSides() {
        // A photo twice as wide as high, red on its left half and blue on its right, for a slot twice as high as wide.
        val photo = File(app.cacheDir, "halves.png")
        val halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED); for (x in 20 until 40) for (y in 0 until 20) setPixel(x, y, Color.BLUE) }
        photo.outputStream().use { out -> halves.compress(Bitmap.CompressFormat.PNG, 100, out) }
        val file = photoWrittenIntoSlot("fill-center", Uri.fromFile(photo), InputMultiBean().apply { width = 20; height = 40; autoScaleFit = true; autoScaleType = "fillCenter" })
        val slot = BitmapFactory.decodeFile(file.path)
        // The photo's middle covers the whole slot, sharp right up to its top corners.
        assertEquals(Color.RED, slot.getPixel(2, 2))
        assertEquals(Color.BLUE, slot.getPixel(17, 2))
    }

    @Test
    fun aPhotoSlotThatNamesNoFillModeGetsThePickedPhoto() {
        val photo = File(app.cacheDir, "plain.png")
        photo.outputStream().use { out -> Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out) }
        assertTrue(photoWrittenIntoSlot("no-fill-mode", Uri.fromFile(photo), InputMultiBean()).length() > 0)
    }

    @Test
    fun anEffectOptionThatCannotBeCopiedEndsTheSlotWithAFailureAlone() {
        val activity = host()
        val template = File(app.cacheDir, "effect").apply { mkdirs() }
        // The chosen option names a folder of the template, which cannot be read as a file.
        File(template, "effect/snow").mkdirs()
        val component = InputEffectComponent(activity, LinearLayout(activity), 4)
        component.setInputBean(InputBean().apply { type = "effect"; title = "Pick an effect"; path = "effect/current.ofeffect"; dropdown = listOf(InputBean.Dropdown().apply { name = "Snow"; path = "effect/snow" }) })

        val outcome = Outcome()
        CopyFileHandler(activity, template.path).process(component, outcome)
        assertNotNull(outcome.failure)
        assertEquals(0, outcome.successes)
    }

    @Test
    fun aSongTheBeatFinderCannotReadEndsTheMusicSlotWithAFailure() {
        val activity = host()
        val template = File(app.cacheDir, "music").apply { mkdirs() }
        val component = InputMusicComponent(activity, LinearLayout(activity), 2)
        component.setInputBean(InputBean().apply { type = "music"; path = "music.m4a"; autoSegmenting = true; segmentRelativePath = "segments.json" })
        // A picked song that is not an MP3, which is all the beat finder reads.
        component.musicPath = File(app.cacheDir, "song.m4a").apply { writeBytes(ByteArray(4096) { it.toByte() }) }.path
        component.processedMusicPath = File(app.cacheDir, "song.wav").apply { writeBytes(ByteArray(4096)) }.path

        val outcome = Outcome()
        InputMusicHandler(activity, template.path).process(component, outcome)
        assertNotNull(outcome.await().failure)
        assertFalse(outcome.succeeded)
    }

    @Test
    fun aTwoCameraSlotWritesBothTakesAndEndsWithOneSuccess() {
        val activity = host()
        val template = File(app.cacheDir, "camera").apply { mkdirs() }
        val takes = listOf("front.mp4", "back.mp4").map { File(app.cacheDir, it).apply { writeBytes(it.toByteArray()) }.path }
        val component = InputOpenCameraComponent(activity, LinearLayout(activity), 3)
        component.setInputBean(InputBean().apply {
            type = "open_camera"; title = "Film both sides"
            multiCameraInfo = listOf("video/cam0.mp4", "video/cam1.mp4").map { out -> InputBean.CameraInfo().apply { outputPath = out } }
            selectData = EffectRecordData().apply { videoList = ArrayList(takes); firstFrameList = arrayListOf("", "") }
        })

        val outcome = Outcome()
        InputCameraHandler(activity, template.path).process(component, outcome)
        assertEquals(1, outcome.await().successes)
        assertEquals("back.mp4", File(template, "video/cam1.mp4").readText())
    }
}

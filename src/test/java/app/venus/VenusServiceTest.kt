package app.venus

import android.graphics.Bitmap
import android.graphics.Color
import app.bridge.VenusSegmenter
import app.venus.model.VenusModelBean
import com.dralavo.venus.VenusResourceService
import com.dralavo.venus.VenusResourceServiceImpl
import com.dralavo.venus.VenusService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo
import java.io.File

/** The Venus face/segmentation service as the editors reach it through Axis, on a photo without a face. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VenusServiceTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun photo() = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 150, 100)) }

    /** Puts a model of [type] on disk and marks it ready, as a finished download does. */
    private fun downloaded(resources: VenusResourceServiceImpl, type: String) {
        val bean = VenusModelBean(listOf("model.bin"), "0123456789abcdef0123456789abcdef", "1.0", "http://127.0.0.1:1/$type.zip", type, 6, 1f)
        File(VenusResourceService.getModelDir(context, bean), "model.bin").apply { parentFile!!.mkdirs(); writeText(type) }
        resources.currentModelMap[type] = bean
    }

    @Test
    fun axisBuildsTheServiceWhichSegmentsAndFindsNoFaceOnceModelsAreReady() {
        RuntimeInfo.setAppContext(context)
        val service = Axis.getService(VenusService::class.java)
        assertTrue(service is VenusServiceImpl)
        // Without a downloaded model every call answers "not loaded".
        assertNull(service!!.fetchSegmentMask(photo(), false))

        val resources = Axis.getService(VenusResourceService::class.java) as VenusResourceServiceImpl
        resources.init(context)
        val types = listOf("segment", "venus", "venusV2", "cartoon")
        try {
            types.forEach { downloaded(resources, it) }
            // The cut-out tool's segmenter: a mask of the photo's size, all background (no person seen).
            val mask = VenusSegmenter().process(photo())!!
            assertEquals(4 to 3, mask.width to mask.height)
            assertEquals(Color.BLACK, mask.getPixel(3, 2))
            assertFalse(service.hasFace(photo()))
            // Cartoon needs a face: code -4 and no image.
            val cartoon = service.fetchCartoon(photo())
            assertEquals(-4, cartoon.type)
            assertNull(cartoon.bitmap)
        } finally {
            types.forEach { resources.currentModelMap.remove(it) }
        }
    }
}

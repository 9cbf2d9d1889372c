/*
 * Checks how VenusUtils and ImageBitmapConverter turn raw engine bytes into bitmaps: mask bytes
 * are read as unsigned grey levels, the greyscale and threshold passes rewrite those masks in
 * place, and image buffers are read in A,R,G,B or R,G,B byte order with a size check.
 */
package app.venus

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How engine output turns into bitmaps and masks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VenusUtilsTest {

    @Test
    fun maskBytesAreUnsignedGreyAndGreyscaleMakesBackgroundOpaque() {
        val mask = VenusUtils.maskToBitmap(byteArrayOf(0, 127, -128, -1), 2, 2)
        // The 2×2 mask is filled row by row, so (0,1) is index 2, which holds -128 and reads
        // unsigned as 128; (1,1) holds -1 and reads as 255.
        assertEquals(Color.rgb(128, 128, 128), mask.getPixel(0, 1))
        assertEquals(Color.WHITE, mask.getPixel(1, 1))
        // Alpha becomes 255 - grey on black: background (0) fully masks out, foreground (255) keeps.
        VenusUtils.toGrayscale(mask)
        assertEquals(Color.BLACK, mask.getPixel(0, 0))
        // Grey 127 at (1,0) gives alpha 255 - 127 = 128.
        assertEquals(Color.argb(128, 0, 0, 0), mask.getPixel(1, 0))
        assertEquals(Color.TRANSPARENT, mask.getPixel(1, 1))

        val grey = VenusUtils.maskToBitmap(byteArrayOf(50, 51), 2, 1)
        // At threshold 50, grey 50 turns transparent and grey 51 turns red, so only levels above
        // the threshold take the colour.
        VenusUtils.threshold(grey, 50, Color.RED)
        assertEquals(Color.TRANSPARENT, grey.getPixel(0, 0))
        assertEquals(Color.RED, grey.getPixel(1, 0))
    }

    @Test
    fun engineImagesAreReadInTheirByteOrder() {
        // Four bytes per pixel: -1 is alpha 255, followed by red, green and blue.
        val argb = ImageBitmapConverter.argb32ToBitmap(byteArrayOf(-1, 10, 20, 30, 0x40, 1, 2, 3), 2, 1)
        assertEquals(Color.argb(255, 10, 20, 30), argb.getPixel(0, 0))
        assertEquals(0x40, Color.alpha(argb.getPixel(1, 0)))
        val rgb = ImageBitmapConverter.rgb24ToBitmap(byteArrayOf(10, 20, 30, -1, 0, 0), 2, 1)
        assertEquals(Color.rgb(10, 20, 30), rgb.getPixel(0, 0))
        assertEquals(Color.RED, rgb.getPixel(1, 0))
        assertThrows(IllegalArgumentException::class.java) { ImageBitmapConverter.rgb24ToBitmap(ByteArray(5), 2, 1) }
    }
}

/*
 * Checks BitmapUtils under Robolectric with a bare Application. Each test builds tiny bitmaps or
 * paths in memory, calls one helper and compares exact sizes, pixels or bytes, so the tests share
 * no state and can run in any order.
 */
package app.editor.util

import android.graphics.Bitmap
import android.graphics.Color
import app.davinci.editor.provider.segment.SegmentLevel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The bitmap rules the editors rest on: sampling, solid backgrounds, mask tint and RGBA bytes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BitmapUtilsTest {

    @Test
    fun sampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAtLeastTheTarget() {
        assertEquals(1, BitmapUtils.calculateInSampleSize(1000, 1000, 1000, 1000))
        // At 2 the sides are 2000x1500, both at least 1080x1500. At 4 the width falls to 1000,
        // below 1080, so 2 is kept.
        assertEquals(2, BitmapUtils.calculateInSampleSize(4000, 3000, 1080, 1500))
        // At 4 the sides are 1000x750, which still covers 1000x700. At 8 the width is 500, which
        // does not.
        assertEquals(4, BitmapUtils.calculateInSampleSize(4000, 3000, 1000, 700))
        // A zero target is expected to give 1.
        assertEquals(1, BitmapUtils.calculateInSampleSize(4000, 3000, 0, 0))
    }

    @Test
    fun missingFilesDecodeToNull() {
        // Both decodeFile forms answer a path that does not exist with null instead of throwing.
        assertNull(BitmapUtils.decodeFile(File("/no/such/file.jpg"), 100, 100))
        assertNull(BitmapUtils.decodeFile(null, "/no/such/file.jpg"))
    }

    @Test
    fun solidBitmapHasTheSizeAndColour() {
        val bmp = BitmapUtils.createSolidBitmap(Color.WHITE, 3, 2)
        assertEquals(3, bmp.width)
        assertEquals(2, bmp.height)
        // Pixel (2, 1) is the far corner from the origin, so the fill reaches the last column and
        // row.
        assertEquals(Color.WHITE, bmp.getPixel(2, 1))
    }

    @Test
    fun altBytesAreRgbaPixelByPixel() {
        val bmp = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        bmp.setPixel(0, 0, Color.argb(255, 10, 20, 30))
        bmp.setPixel(1, 0, Color.argb(128, 1, 2, 3))
        val bytes = BitmapUtils.getBitmapBytesAlt(bmp)
        // Bytes go R, G, B, A per pixel. Alpha 255 reads back as the signed byte -1 and alpha 128
        // as -128.
        assertArrayEquals(byteArrayOf(10, 20, 30, -1, 1, 2, 3, -128), bytes)
    }

    @Test
    fun maskTintKeepsOnlyTheKeptAreaAtThePercentage() {
        val mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        mask.setPixel(0, 0, Color.argb(255, 255, 255, 255))
        mask.setPixel(1, 0, Color.TRANSPARENT)
        BitmapUtils.colorizeMask(mask, 30, SegmentLevel.DEFAULT)
        val kept = mask.getPixel(0, 0)
        // Alpha 255 at 30 percent is 255*30/100 = 76 with integer division. The transparent pixel
        // must stay at alpha 0.
        assertEquals(255 * 30 / 100, Color.alpha(kept))
        assertEquals(Color.red(SegmentLevel.DEFAULT.color), Color.red(kept))
        assertEquals(0, Color.alpha(mask.getPixel(1, 0)))
    }
}

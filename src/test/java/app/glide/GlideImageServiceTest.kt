/*
 * Tests the image service obtained through Axis, plus two URL-building helpers. The load test
 * writes a real PNG with ImageIO and asks the service to load its path into a sized ImageView. It
 * then pumps the main looper until Glide sets a BitmapDrawable or ten seconds pass. The other
 * tests are plain string checks on OssImageCompressureUtil.compressUrl and ImageResourceParser,
 * with the expected URLs spelled out in full.
 */
package app.glide

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.glide.api.CacheOptions
import app.image.util.ImageResourceParser
import com.bi.baseapi.image.ImageResource
import com.bi.baseapi.service.image.IImageService
import com.bi.basesdk.image.util.OssImageCompressureUtil
import com.bi.minivideo.main.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The image service, found through Axis, loads a local picture into an ImageView; URL rules behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GlideImageServiceTest {

    @Test
    fun serviceLoadsALocalFileIntoAnImageViewLikeTheVideoGrid() {
        // RuntimeInfo gets the application context before any service is requested.
        tv.athena.util.RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        // setup() takes the activity through create, start and resume, and its cache directory
        // holds the source file.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val file = File(activity.cacheDir, "thumb.png")
        // A 64x48 PNG written with the JVM's ImageIO. The view gets the same size, so the loaded
        // bitmap is expected to keep 64x48.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file)
        val view = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(64, 48) }

        val service = Axis.getService(IImageService::class.java)
        assertNotNull(service)
        // The call VideoGridAdapter makes for a thumbnail path.
        val target = service!!.universalLoadUrl(file.absolutePath, view, R.drawable.bg_default_video,
            false, false, CacheOptions(false, DiskCacheStrategy.RESOURCE), false, -1)
        // A non-null target only shows the request was accepted. The pixels arrive later.
        assertNotNull(target)

        val deadline = System.currentTimeMillis() + 10_000
        // Glide decodes off the main thread and delivers the drawable on it. The loop therefore
        // idles the looper and sleeps until a BitmapDrawable appears or the deadline passes.
        while (view.drawable !is BitmapDrawable && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val bitmap = (view.drawable as? BitmapDrawable)?.bitmap
        assertNotNull("image not loaded, view shows ${view.drawable}", bitmap)
        assertEquals(64, bitmap!!.width)
        assertEquals(48, bitmap.height)
    }

    @Test
    fun ossCompressAddsTheProcessParameterOnlyToHttpUrlsWithoutOne() {
        val u = OssImageCompressureUtil
        // Null yields an empty string, and a local path comes back as is.
        assertEquals("", u.compressUrl(null, 1))
        assertEquals("/sdcard/a.jpg", u.compressUrl("/sdcard/a.jpg", 1))
        // Level 1 appends quality and resize at 60. Level 3 uses 100 and joins with & when a query
        // already exists.
        assertEquals("https://h.test/a.jpg?x-oss-process=image/quality,Q_60/resize,p_60", u.compressUrl("https://h.test/a.jpg", 1))
        assertEquals("https://h.test/a.jpg?v=2&x-oss-process=image/quality,Q_100/resize,p_100", u.compressUrl("https://h.test/a.jpg?v=2", 3))
        // Level 2 gives a 70x70 fit resize instead of a percentage.
        assertEquals("https://h.test/a.jpg?x-oss-process=image/resize,m_lfit,h_70,w_70", u.compressUrl("https://h.test/a.jpg", 2))
        // A URL that already has x-oss-process is left alone, and level 5 adds nothing.
        assertEquals("https://h.test/a.jpg?x-oss-process=image/resize,p_50", u.compressUrl("https://h.test/a.jpg?x-oss-process=image/resize,p_50", 1))
        assertEquals("https://h.test/a.jpg", u.compressUrl("https://h.test/a.jpg", 5))
    }

    @Test
    fun imageResourceUrlsPickTheNearestThumbnailWidthOrTheOriginal() {
        // The widths are listed out of order, so the nearest must be found by value, not by
        // position.
        val domain = ImageResource.Domain("img.test", "w", mutableListOf(800, 200, 400))
        val res = ImageResource("a/b.jpg", listOf(ImageResource.Domain("", "w", null), domain))
        // 0.9 x 200 = 180: nearest width 200; the blank-host domain is skipped; a slash is added.
        assertEquals("https://img.test/a/b.jpg/w/200", ImageResourceParser.parseDefaultUrl(res, 200))
        // No width: the original image.
        assertEquals("https://img.test/a/b.jpg", ImageResourceParser.parseDefaultUrl(res, -1))
        // The domain's fourth argument lists http, so the scheme is http. The path already starts
        // with a slash, so none is added.
        val http = ImageResource("/c.jpg", listOf(ImageResource.Domain("img.test", "w", null, listOf("http"))))
        assertEquals("http://img.test/c.jpg", ImageResourceParser.parseDefaultUrl(http, 200))
        // With no domains there is nothing to build from, and an empty string comes back.
        assertEquals("", ImageResourceParser.parseDefaultUrl(ImageResource("d.jpg", emptyList()), 200))

        // Cover widths clamp to 240..460 (100 -> 240 -> nearest 200), and the first URL per path is kept.
        val cover = ImageResource("cover/e.jpg", listOf(domain))
        assertEquals("https://img.test/cover/e.jpg/w/200", ImageResourceParser.parseCoverUrl(cover, 100))
        // 1000 clamps to 460, which on its own would pick 400. The URL built by the earlier call
        // for this path comes back instead.
        assertEquals("https://img.test/cover/e.jpg/w/200", ImageResourceParser.parseCoverUrl(cover, 1000))
    }
}

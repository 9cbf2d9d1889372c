package app.wallpaper

import android.app.Application
import android.app.WallpaperManager
import android.content.ComponentName
import app.fly.wallpaper.common.WallpaperConfig
import com.ai.wallpaper.WallpaperService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis

/**
 * The wallpaper service that start-up initialises through Axis: setting a video wallpaper keeps the
 * video and volume for the wallpaper engine and opens the system live-wallpaper preview of the app's
 * VideoWallpaperService; the crop size is 90% of the video, with a fallback for unusable sizes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WallpaperServiceTest {

    @Test
    fun settingAVideoWallpaperStoresItAndOpensTheLiveWallpaperPreview() {
        val app = RuntimeEnvironment.getApplication()
        val service = Axis.getService(WallpaperService::class.java)!!
        service.init(app)

        service.setVideoWallpaper(app, "/sdcard/clip.mp4", 0.4f)

        assertEquals("/sdcard/clip.mp4", WallpaperConfig.getPath())
        assertEquals(0.4f, WallpaperConfig.getVolume(), 0f)
        val intent = shadowOf(app).nextStartedActivity
        assertNotNull(intent)
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        val component = intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
        assertEquals(ComponentName(app.packageName, "com.ai.wallpaper.service.VideoWallpaperService"), component)

        // Without a volume the one last chosen is kept.
        service.setVideoWallpaper(app, "/sdcard/other.mp4")
        assertEquals("/sdcard/other.mp4", WallpaperConfig.getPath())
        assertEquals(0.4f, WallpaperConfig.getVolume(), 0f)
    }

    @Test
    fun cropSizeIsNinetyPercentWithAFallbackForUnusableSizes() {
        val service = WallpaperServiceImpl()
        assertArrayEquals(arrayOf(972, 1728), service.getVideoOptionWH(1080, 1920))
        assertArrayEquals(arrayOf(554, 960), service.getVideoOptionWH(1, 1920))
        assertArrayEquals(arrayOf(554, 960), service.getVideoOptionWH(0, 0))
        assertTrue(service.getVideoOptionWH(720, 1280)[0] == 648)
    }
}

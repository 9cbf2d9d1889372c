/*
 * Checks the path from setting a video as wallpaper to the live-wallpaper engine playing it.
 * video() renders a one-second clip with the host's ffmpeg, and setVideoWallpaper is called with
 * that path and a volume. The first test reads the chooser intent from the page, then drives
 * VideoWallpaperService's engine by hand in a fixed order: onCreate, shown, surface created, then
 * an idle of the main looper before the player is inspected. The second test moves onRinging ahead
 * of surface creation and expects the player to stay paused.
 */
package com.ai.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.view.SurfaceView
import com.ai.wallpaper.service.VideoWallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A result page's "set as wallpaper" (WallpaperService.setVideoWallpaper) keeps the video and
 * opens Android's live-wallpaper chooser for VideoWallpaperService; the service's engine then plays
 * that video file and pauses while a call rings.
 */
@RunWith(RobolectricTestRunner::class)
class VideoWallpaperJourneyTest {

    /**
     * Writes a 64x64 solid-colour clip one second long into the app's files directory;
     * ProcessBuilder finds "ffmpeg" on the host PATH, so the tests need it installed.
     */
    private fun video(): File {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "wallpaper.mp4")
        val ffmpeg = ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1",
            "-pix_fmt", "yuv420p", file.path).redirectErrorStream(true).start()
        // waitFor with a timeout returns false if ffmpeg is still running after 60 s, failing here
        // instead of hanging; the exit code is not read, only that a non-empty file appeared.
        assertTrue(ffmpeg.waitFor(60, TimeUnit.SECONDS))
        assertTrue("ffmpeg made no video", file.length() > 0)
        return file
    }

    @Test
    fun aVideoSetAsWallpaperOpensTheChooserAndTheEngineLoopsItUntilACallRings() {
        val file = video()
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The 0.5f volume passed here is read back below as the player's left volume.
        Axis.getService(WallpaperService::class.java)!!.setVideoWallpaper(page, file.path, 0.5f)

        // nextStartedActivity pops the oldest activity intent the page started, which must be the
        // live-wallpaper chooser.
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        val component = chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
        assertEquals(VideoWallpaperService::class.java.name, component!!.className)

        val service = Robolectric.setupService(VideoWallpaperService::class.java)
        val engine = service.onCreateEngine() as VideoWallpaperService.WallpaperEngine
        val holder = SurfaceView(page).holder
        engine.onCreate(holder)
        showOnScreen(engine)
        // The surface is created only after the engine is made visible; the second test reverses
        // ringing and surface creation to cover the other order.
        engine.onSurfaceCreated(holder)
        // Idling the main looper for one second runs work the engine posted or delayed on surface
        // creation before the player is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val player = engine.mediaPlayer
        // 1000 ms is the d=1 of the generated clip, so this ties the player to the file chosen
        // above.
        assertEquals("the engine plays the chosen 1 s video", 1000, player.duration)
        assertTrue(player.isPlaying)
        assertTrue("the video loops", player.isLooping)
        assertEquals(0.5f, shadowOf(player).leftVolume, 0f)

        // A ring both pauses playback and drops the volume from 0.5 to 0.
        engine.onRinging()
        assertFalse("a ringing call pauses the wallpaper", player.isPlaying)
        assertEquals(0f, shadowOf(player).leftVolume, 0f)

        // Surface destruction comes before onDestroy, and after both the engine no longer holds a
        // player.
        engine.onSurfaceDestroyed(holder)
        engine.onDestroy()
        assertEquals(null, engine.mediaPlayer)
    }

    @Test
    fun aCallRingingWhileTheVideoLoadsKeepsTheWallpaperSilent() {
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(WallpaperService::class.java)!!.setVideoWallpaper(page, video().path, 0.5f)
        val service = Robolectric.setupService(VideoWallpaperService::class.java)
        val engine = service.onCreateEngine() as VideoWallpaperService.WallpaperEngine
        val holder = SurfaceView(page).holder
        engine.onCreate(holder)
        showOnScreen(engine)
        // The call rings before a surface exists, so nothing is playing yet when the ring arrives.
        engine.onRinging()
        engine.onSurfaceCreated(holder)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // Even after the one-second idle that lets the video load, playback must not have started.
        assertFalse("the wallpaper stays silent during the call", engine.mediaPlayer.isPlaying)
        engine.onSurfaceDestroyed(holder)
        engine.onDestroy()
    }

    /** The system shows the wallpaper: the engine is reported visible, as WallpaperService does. */
    private fun showOnScreen(engine: android.service.wallpaper.WallpaperService.Engine) {
        // The framework Engine keeps reported visibility in the private field mReportedVisible,
        // set here by reflection; if a platform release renames it, getDeclaredField throws
        // NoSuchFieldException.
        android.service.wallpaper.WallpaperService.Engine::class.java.getDeclaredField("mReportedVisible")
            .apply { isAccessible = true }.setBoolean(engine, true)
        // The visibility callback is delivered after the flag is set, so the engine sees a visible
        // state when it reacts.
        engine.onVisibilityChanged(true)
    }
}

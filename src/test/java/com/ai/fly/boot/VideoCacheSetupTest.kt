/*
 * Feeds VideoPlayerManager's attachListener a minimal VideoCache and checks which directory
 * VideoCacheDir then reports. It also checks the singleton's player pool. setUp initialises
 * RuntimeContext with the application. tearDown resets VideoCacheDelegate to null so later tests
 * do not inherit this one's cache. The manager is a singleton, so players returned in one test
 * stay pooled for the tests after it.
 */
package com.ai.fly.boot

import android.app.Application
import android.content.Context
import app.share.manager.VideoPlayerManager
import app.video.cache.VideoCacheDir
import app.video.cache.api.VideoCache
import app.video.cache.api.VideoCacheDelegate
import app.video.cache.listener.PlaybackListener
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.transvod.player.PlayerOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * Start-up's video-cache step: the app's VideoCache goes to the player manager, which makes its
 * directory the players' disk cache (created on the spot), or falls back to the app cache.
 * Players are pooled: a returned player is handed out again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoCacheSetupTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The directory is nullable so that a test can take the fallback branch.
     */
    private class Cache(private val dir: File?) : VideoCache {
        override fun isCacheEnabled() = true
        override fun getCacheDir() = dir
        // The origin URL is returned unchanged, so no proxying takes place.
        override fun getProxyUrl(originUrl: String?) = originUrl
        override fun getListener(): PlaybackListener? = null
    }

    @Before
    fun setUp() {
        RuntimeContext.init(context)
    }

    @After
    fun tearDown() {
        VideoCacheDelegate.setDelegate(null)
    }

    @Test
    fun attachingTheAppCacheCreatesItsDirectory() {
        val dir = File(context.filesDir, "videoCacheTest")
        // The directory is removed first, so isDirectory afterwards shows that attaching created
        // it.
        dir.deleteRecursively()

        VideoPlayerManager.getInstance().attachListener(Cache(dir))

        assertEquals(dir, VideoCacheDir.getCacheDir())
        assertTrue(dir.isDirectory)
    }

    @Test
    fun withoutADirectoryTheAppCacheIsUsed() {
        VideoPlayerManager.getInstance().attachListener(Cache(null))

        // With a null directory, the fallback is ".vflyVideo" under the app's cacheDir, and it is
        // created too.
        assertEquals(File(context.cacheDir, ".vflyVideo"), VideoCacheDir.getCacheDir())
        assertTrue(VideoCacheDir.getCacheDir()!!.isDirectory)
    }

    @Test
    fun aReturnedPlayerIsReused() {
        val manager = VideoPlayerManager.getInstance()
        val first = manager.getPlayer(context, PlayerOptions())
        val second = manager.getPlayer(context, PlayerOptions())
        // Two players held at the same time carry different playerUIDs.
        assertNotEquals(first.playerUID, second.playerUID)

        manager.returnPlayer(first)

        // After returnPlayer, the next request hands back that same object.
        assertSame(first, manager.getPlayer(context, PlayerOptions()))
    }
}

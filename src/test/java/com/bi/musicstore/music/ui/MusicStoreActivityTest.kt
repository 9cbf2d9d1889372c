/*
 * Two Robolectric checks of the store's UI, neither of which needs a server. The first sets
 * RuntimeInfo's context and MSServices.launchOption before it builds MusicStoreActivity, then
 * checks the pager's two pages and opens the featured one. The second drives a MusicWaveLayout
 * directly and records the start time that its scroll-done callback reports.
 */
package com.bi.musicstore.music.ui

import androidx.viewpager.widget.ViewPager
import com.bi.musicstore.R
import com.bi.musicstore.music.MSLaunchOption
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.ui.widget.MusicWaveLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The music store opens with its local and featured tabs; the featured page builds its refresh list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicStoreActivityTest {

    @Test
    fun storeShowsLocalAndFeaturedTabs() {
        tv.athena.util.RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        // Replaces the launch option with one whose cache dir is the app's cache dir before the
        // activity reads it.
        MSServices.launchOption = MSLaunchOption().apply { cacheDir = RuntimeEnvironment.getApplication().cacheDir }
        val activity = Robolectric.buildActivity(MusicStoreActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.music_store_pager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals("Local", pager.adapter!!.getPageTitle(0).toString())
        assertEquals("Featured", pager.adapter!!.getPageTitle(1).toString())

        pager.currentItem = 1
        // Runs queued tasks so the featured fragment is created and its view inflated.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val featured = activity.supportFragmentManager.fragments.filterIsInstance<MusicFeaturedFragment>().first()
        assertNotNull(featured.requireView().findViewById<android.view.View>(R.id.smartRefreshLayout))
    }

    @Test
    fun waveStripMapsItsScrollToTheClipStart() {
        val wave = MusicWaveLayout(RuntimeEnvironment.getApplication())
        var done = -1
        wave.setOnMusicScrollListener(object : MusicWaveLayout.OnMusicScrollListener {
            override fun onMusicScrolling(startTime: Int) {}
            override fun onMusicScrollDone(startTime: Int, duration: Int) { done = startTime }
        })
        // The clip length is in seconds and the track duration in milliseconds: a 15 s clip of a
        // 60000 ms track.
        wave.setCutMusicDuring(15)
        wave.setOnePageWidth(1500)
        wave.setMusicDuration(60_000)
        wave.scrollToByTime(30_000)
        assertEquals(30_000, done)
        // Past the last full clip the start stops at duration - clip.
        wave.scrollToByTime(59_000)
        // 59000 is clamped to 60000 − 15 × 1000 = 45000.
        assertEquals(45_000, done)
    }
}

package com.bi.musicstore.music

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.nav.ActivityNavigator
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.bi.musicstore.R
import com.bi.musicstore.music.ui.MusicCategoryActivity
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicSearchActivity
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstorewrapper.IMusicStoreService
import com.bi.musicstorewrapper.MusicStoreServiceImpl
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

/** J59-J62, J64: the music store as the record screen's music entry opens it, on the stand-in server's music.json. */
@RunWith(RobolectricTestRunner::class)
class MusicStoreJobsTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(MusicStoreJobsTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Services built by earlier tests may point at another server. */
    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(IMusicStoreService::class.java)
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun adapterOf(root: View): MusicFeaturedAdapter = root.findViewById<RecyclerView>(R.id.recyclerView).adapter as MusicFeaturedAdapter

    private fun names(adapter: MusicFeaturedAdapter) = adapter.data.map { it.name }

    /** What the record screen's music entry does: ActivityNavigator.startMusicStore, then the store it opened. */
    private fun openStore(): MusicStoreActivity {
        val host = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        ActivityNavigator.startMusicStore(host, 5, 15000, "music_from_record")
        val started = generateSequence { shadowOf(host).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicStoreActivity::class.java.name }
        assertEquals(5, started.requestCode)
        return Robolectric.buildActivity(MusicStoreActivity::class.java, started.intent).setup().get()
    }

    private fun featuredTab(store: MusicStoreActivity): Fragment {
        store.findViewById<ViewPager>(R.id.music_store_pager).currentItem = 1
        var featured: Fragment? = null
        assertTrue("featured tab", waitFor {
            featured = store.supportFragmentManager.fragments.firstOrNull { it is MusicFeaturedFragment }
            featured?.view != null
        })
        return featured!!
    }

    @Test
    fun theRecordScreensMusicEntryOpensTheStoreWithTheServersFeaturedTracksAndCategories() {
        val store = openStore()
        // The launch option the entry built (15 s clip, upload entry shown) is in place.
        assertEquals(15, MSServices.launchOption.clipDurationS)
        assertEquals(View.VISIBLE, store.findViewById<View>(R.id.music_store_upload).visibility)
        val featured = featuredTab(store).requireView()
        assertTrue("first page", waitFor { adapterOf(featured).data.size >= 10 })
        assertEquals(listOf("Morning Walk", "City Lights", "Monsoon Love", "Diwali Drums", "Sunset Drive",
            "Sweet Memories", "New Year Night", "Rain Song", "Wedding Bells", "Summer Breeze"), names(adapterOf(featured)))
        val header = adapterOf(featured).headerLayout.getChildAt(0) as HorizontalScrollView
        val chips = header.getChildAt(0) as LinearLayout
        assertEquals(listOf("Pop", "Romance", "Festival"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })

        // J60: a category chip opens that category's tracks.
        chips.getChildAt(1).performClick()
        val categoryIntent = generateSequence { shadowOf(store).nextStartedActivity }
            .first { it.component?.className == MusicCategoryActivity::class.java.name }
        val category = Robolectric.buildActivity(MusicCategoryActivity::class.java, categoryIntent).setup().get()
        var list: RecyclerView? = null
        assertTrue("category tracks", waitFor {
            list = category.findViewById(R.id.recyclerView)
            ((list?.adapter as? MusicFeaturedAdapter)?.data?.size ?: 0) >= 5
        })
        assertEquals(listOf("Monsoon Love", "Heartbeat", "Sweet Memories", "Rain Song", "Wedding Bells"),
            names(list!!.adapter as MusicFeaturedAdapter))
    }

    @Test
    fun theStoresSearchFindsTracksByNameOrSinger() {
        val store = openStore()
        store.findViewById<View>(R.id.music_store_search).performClick()
        val searchIntent = generateSequence { shadowOf(store).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicSearchActivity::class.java.name }.intent
        val search = Robolectric.buildActivity(MusicSearchActivity::class.java, searchIntent).setup().get()
        ShadowLooper.idleMainLooper()
        val field = search.findViewById<EditText>(R.id.searchEt)
        field.setText("asha")
        field.onKeyDown(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.onKeyUp(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue("results", waitFor { (list.adapter as MusicFeaturedAdapter).data.size >= 3 })
        assertEquals(listOf("Morning Walk", "Monsoon Love", "New Year Night"), names(list.adapter as MusicFeaturedAdapter))
    }

    @Test
    fun theMusicDataOtherPartsReadPagesThroughTheServersLists() {
        val service = Axis.getService(IMusicStoreService::class.java)
        assertTrue(service is MusicStoreServiceImpl)
        assertEquals(listOf("Pop", "Romance", "Festival"), service!!.fetchMusicCategory().blockingFirst().map { it.name })
        val first = service.fetchMusicList(0, null).blockingFirst()
        assertEquals(10, first.dataList!!.size)
        assertEquals(113L, first.nextCursor)
        val second = service.fetchMusicList(0, first.nextCursor).blockingFirst()
        assertEquals(listOf("Lantern Festival"), second.dataList!!.map { it.name })
        assertTrue(second.isEnd)
        // Each track carries the server's audio and, where it has beats, its beat file.
        val morning = first.dataList!!.first()
        assertTrue(morning.musicUrl!!.startsWith(server!!.baseUrl()))
        assertNotNull(morning.beatConfigUrl)
        assertEquals(20L, morning.musicDuration)
    }
}

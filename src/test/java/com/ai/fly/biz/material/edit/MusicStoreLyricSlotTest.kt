package com.ai.fly.biz.material.edit

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.jalvevan.JalveVan
import app.material.edit.impl.MaterialLocalVideoEditFragment
import app.material.home.MaterialHomeFragment
import com.ai.fly.R
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.view.MaterialSubmitLayout
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.bi.musicstore.music.ui.MusicCategoryActivity
import com.bi.musicstore.music.ui.MusicCategoryFragment
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.dralavo.venus.VenusResourceInternal
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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

/** J16: the lyric of a song picked in the music store's category page for a template's music slot. */
@RunWith(RobolectricTestRunner::class)
class MusicStoreLyricSlotTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(MusicStoreLyricSlotTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Before
    fun rebuildServices() {
        Axis.destroyService(CommonService::class.java)
        Axis.destroyService(VenusResourceInternal::class.java)
        Axis.destroyService(MaterialHomeService::class.java)
        Axis.destroyService(MaterialEditService::class.java)
        Axis.destroyService(IVideoWatermarkService::class.java)
        Axis.destroyService(ABTestService::class.java)
    }

    private fun idle(times: Int, until: () -> Boolean = { false }) {
        for (i in 0 until times) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(100)
        }
    }

    /** From the main screen's home feed, the template at that position and its "Make a video": the editor with its input slots. */
    private fun openSlots(position: Int): Pair<MaterialEditActivity, MaterialLocalVideoEditFragment> {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        var home: MaterialHomeFragment? = null
        idle(150) {
            home = main.supportFragmentManager.findFragmentByTag("tab_home") as? MaterialHomeFragment
            (home?.materialAdapter?.data?.size ?: 0) > position
        }
        // The feed ignores a tap within 800 ms of the previous one (the clock starts near 0).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val adapter = home!!.materialAdapter
        adapter.onItemClickListener.onItemClick(adapter, home!!.contentRecyclerView, position)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, intent.component!!.className)
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, intent).setup().get()
        var fragment: MaterialLocalVideoEditFragment? = null
        idle(150) {
            fragment = editor.supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().firstOrNull()
            fragment != null
        }
        editor.findViewById<MaterialSubmitLayout>(R.id.submit_btn).mSubmitLayout.performClick()
        idle(150) { editor.findViewById<View>(R.id.value_et) != null }
        return editor to fragment!!
    }

    /**
     * "Sing Along", a song with a lyric in the music store's Festival category, picked for the music slot:
     * the slot downloads its lyric from the server and shows the lyric button.
     */
    @Test
    fun theMusicSlotDownloadsTheLyricOfTheSongPickedInACategory() {
        val (editor, fragment) = openSlots(1)
        assertEquals("Happy Birthday Balloons", fragment.materialItem.biName)
        val slots = ArrayList<View>()
        editor.window.decorView.findViewsWithText(slots, "Your music", View.FIND_VIEWS_WITH_TEXT)
        slots.first().performClick()
        val pick = generateSequence { shadowOf(editor).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicStoreActivity::class.java.name }
        val store = Robolectric.buildActivity(MusicStoreActivity::class.java, pick.intent).setup().get()
        // The store's local tab asks for storage, and the user declines. The system answers such a request before
        // the store's later results: the store's fragments take their results in the order they asked.
        val asked = shadowOf(store).lastRequestedPermission
        store.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        store.findViewById<ViewPager>(com.bi.musicstore.R.id.music_store_pager).currentItem = 1
        var chips: LinearLayout? = null
        idle(150) {
            val featured = store.supportFragmentManager.fragments.firstOrNull { it is MusicFeaturedFragment }
            val adapter = featured?.view?.findViewById<RecyclerView>(com.bi.musicstore.R.id.recyclerView)?.adapter as? MusicFeaturedAdapter
            chips = (adapter?.headerLayout?.getChildAt(0) as? HorizontalScrollView)?.getChildAt(0) as? LinearLayout
            (chips?.childCount ?: 0) == 3
        }
        // The "Festival" chip opens the category's page.
        chips!!.getChildAt(2).performClick()
        val categoryPick = generateSequence { shadowOf(store).nextStartedActivityForResult }
            .first { it.intent.component?.className == MusicCategoryActivity::class.java.name }
        val category = Robolectric.buildActivity(MusicCategoryActivity::class.java, categoryPick.intent).setup().get()
        var list: RecyclerView? = null
        var row = -1
        idle(150) {
            // The category's page loads after a short delay.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            list = category.findViewById(com.bi.musicstore.R.id.recyclerView)
            val adapter = list?.adapter as? MusicFeaturedAdapter
            val index = adapter?.data?.indexOfFirst { it.name == "Sing Along" } ?: -1
            row = if (index < 0) -1 else index + adapter!!.headerLayoutCount
            if (row >= 0) list!!.scrollToPosition(row)
            row >= 0 && list!!.findViewHolderForAdapterPosition(row) != null
        }
        list!!.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(com.bi.musicstore.R.id.musicClip).performClick()
        var clip: DialogFragment? = null
        idle(150) {
            val songs = category.supportFragmentManager.fragments.first { it is MusicCategoryFragment }
            clip = songs.childFragmentManager.findFragmentByTag("MusicClipComponent") as? DialogFragment
            clip?.view != null
        }
        clip!!.requireView().findViewById<View>(com.bi.musicstore.R.id.actionBtn).performClick()
        idle(200) { category.isFinishing }
        // The category page's pick ends the store with it, and the store's ends in the editor's slot.
        shadowOf(store).receiveResult(categoryPick.intent, shadowOf(category).resultCode, shadowOf(category).resultIntent)
        assertTrue(store.isFinishing)
        shadowOf(editor).receiveResult(pick.intent, shadowOf(store).resultCode, shadowOf(store).resultIntent)
        // The song's lyric comes down into the editor's lyric folder, named by the lyric URL's last segment.
        val lyric = File(JalveVan.getInstance().cache.lyricDir, "114.lrc")
        val button = editor.findViewById<View>(com.yy.bi.videoeditor.R.id.lyric_btn)
        idle(150) { lyric.isFile && button.visibility == View.VISIBLE }
        assertTrue(lyric.isFile && lyric.readText().contains("Sing along with me") && lyric.readText().contains("All night long"))
        assertEquals(View.VISIBLE, button.visibility)
    }
}

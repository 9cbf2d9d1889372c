/*
 * Robolectric tests of MisaVikFragment, the online image gallery, hosted inside
 * ResourceSelectorActivity's page. A StubServer serves the catalogue for the whole class and can
 * be switched to failing. The @After step resets it. galleryInTheSelector starts the selector
 * through ResourceConfig.Builder, waits for its page and adds the gallery as a child fragment with
 * the same config and request code. One test walks tabs, paging and a pick. The other forces a
 * failed load and retries it from the error status.
 */
package com.dralavo.misavik

import android.Manifest
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.widget.MultiStatusView
import com.google.android.material.tabs.TabLayout
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * No caller in the app (nothing opens the online gallery): the gallery, hosted in the resource
 * selector's page as its other tabs are, lists the server's image categories as tabs and the first
 * category's images a page at a time (MisaVikInternal, built through its binder); a tapped image is
 * the selector's pick.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineGalleryJobTest {

    companion object {
        /**
         * Shared by both tests and null until startServer assigns it.
         */
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(OnlineGalleryJobTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // The safe call covers a startServer that failed before assignment.
            server?.stop()
        }
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            // This sleep is 50 ms, shorter than in the other tests' helpers. There are still 150
            // rounds of 100 ms looper time.
            Thread.sleep(50)
        }
        return false
    }

    @After
    fun serverAnswers() {
        // Because the server is shared, failing mode is switched off after every test, even one
        // that threw midway.
        server?.setFailing(false)
    }

    /** The selector opened as the app opens it (ResourceConfig.Builder.start), with the gallery added to its page. */
    private fun galleryInTheSelector(): Pair<ResourceSelectorActivity, MisaVikFragment> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Request code 31 here must match the request_code argument given to the gallery below.
        ResourceConfig.Builder(host).setMediaType(LocalResource.TYPE_IMAGE).setRequestCode(31).start()
        val pick = shadowOf(host).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(ResourceSelectorActivity::class.java, pick.intent).setup().get()
        // The selector's page must be added first, because its child fragment manager hosts the
        // gallery.
        assertTrue("selector page", waitFor { selector.fragment?.isAdded == true })

        val gallery = MisaVikFragment()
        gallery.arguments = Bundle().apply {
            // The gallery gets the selector's own config object, so both apply the same selection
            // settings.
            putSerializable("config", selector.config)
            putInt("request_code", 31)
        }
        // commitNow adds the gallery synchronously into the page's content_layout.
        selector.fragment.childFragmentManager.beginTransaction()
            .add(com.yy.bimodule.resourceselector.R.id.content_layout, gallery, "gallery").commitNow()
        return selector to gallery
    }

    @Test
    fun theGalleryListsCategoriesAndPagesOfImagesAndATappedImageIsPicked() {
        val (selector, gallery) = galleryInTheSelector()
        val tabs = gallery.requireView().findViewById<TabLayout>(R.id.tabLayout)
        assertTrue("categories", waitFor { tabs.tabCount == 2 })
        assertEquals("Flowers", tabs.getTabAt(0)!!.text)
        assertEquals("Sky", tabs.getTabAt(1)!!.text)

        var grid: RecyclerView? = null
        assertTrue("first page", waitFor {
            // Several item pages may exist; the resumed one is the visible first category.
            val page = gallery.childFragmentManager.fragments.firstOrNull { it is MisaVikItemFragment && it.isResumed }
            grid = page?.view?.findViewById(R.id.galleryRv)
            // 25 items make up the first page from the server.
            grid?.adapter?.itemCount == 25
        })
        // Scrolled to its end, the grid asks for the category's second (last) page.
        grid!!.scrollToPosition(24)
        // Scrolling past the end triggers the next load; 27 means the second page added 2 items.
        grid!!.scrollBy(0, 10000)
        assertTrue("second page", waitFor { grid!!.adapter!!.itemCount == 27 })

        grid!!.scrollToPosition(0)
        // The row must be laid out again after scrolling back before it can be clicked.
        assertTrue(waitFor { grid!!.findViewHolderForAdapterPosition(0) != null })
        grid!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue("picked", waitFor { selector.isFinishing })
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(selector).resultIntent.getSerializableExtra("select_result") as ArrayList<LocalResource>
        assertTrue(picked[0].isFromOnline)
        assertEquals(1001L, picked[0].onLineImage.id)
        assertTrue(picked[0].onLineImage.url!!.endsWith("r=vfly/imgLibraryFile&id=1001"))
    }

    /** With the server unreachable the gallery shows its error status; a tap on it loads the categories again. */
    @Test
    fun aFailedCategoryLoadShowsTheErrorStatusAndATapRetries() {
        // Set before the gallery is built, so that its first category load fails.
        server!!.setFailing(true)
        val (_, gallery) = galleryInTheSelector()
        var status: MultiStatusView? = null
        assertTrue("error status", waitFor {
            val root = gallery.requireView() as ViewGroup
            // The status view is found among the root's direct children by its type, not by an id.
            status = (0 until root.childCount).map { root.getChildAt(it) }.firstOrNull { it is MultiStatusView } as? MultiStatusView
            // The test waits for status value 2, which it takes as the error state.
            status?.status == 2
        })
        val tabs = gallery.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The tabs stay hidden while the load has failed.
        assertEquals(View.GONE, tabs.visibility)

        server!!.setFailing(false)
        // The tap on the status view is what starts the second load.
        status!!.performClick()
        assertTrue("categories after the retry", waitFor { tabs.tabCount == 2 && tabs.visibility == View.VISIBLE })
        // After a successful retry the status view is hidden.
        assertEquals(View.GONE, status!!.visibility)
    }
}

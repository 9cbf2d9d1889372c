/*
 * Drives ResourceAdapter inside a real RecyclerView on a Robolectric FragmentActivity and checks
 * what its item click listener is given. shownAdapter builds the activity, a four-column grid and
 * the adapter. Each test then feeds LocalResource items through setData and lays the list out with
 * layOut so that view holders exist. It then clicks an item view and reads the position or the
 * loadErrors array passed to OnItemClickListener. A layout pass must follow every data change,
 * because findViewHolderForAdapterPosition finds only holders that have been laid out.
 */
package app.resourceselector.ui

import android.os.Looper
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourceAdapterTest {

    /**
     * Measures and lays out at a fixed 400 by 400 pixels. Without this pass the RecyclerView
     * creates no view holders, and the later findViewHolderForAdapterPosition calls would return
     * null.
     */
    private fun layOut(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 400, 400)
    }

    private fun shownAdapter(): Triple<FragmentActivity, RecyclerView, ResourceAdapter> {
        tv.athena.util.RuntimeInfo.setAppContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val rv = RecyclerView(activity)
        rv.layoutManager = GridLayoutManager(activity, 4)
        // With no item animator, a removal is applied on the next layout and not after an
        // animation, so positions are final when the click happens.
        rv.itemAnimator = null
        activity.setContentView(rv)
        val adapter = ResourceAdapter(activity, null, null, false, false, null, 0)
        rv.adapter = adapter
        return Triple(activity, rv, adapter)
    }

    @Test
    fun tapAfterRemoveReportsTheItemsNewPosition() {
        val (activity, rv, adapter) = shownAdapter()
        adapter.setData((0 until 3).map { LocalResource().apply { type = 1; path = File(activity.cacheDir, "p$it.jpg").path } })
        layOut(rv)
        var clicked = -1
        adapter.setOnItemClickListener(object : OnItemClickListener() {
            override fun onItemClick(view: View, position: Int, loadErrors: SparseArray<String>?) { clicked = position }
        })

        // Items 0, 1 and 2 become 1 and 2 at positions 0 and 1. The holder now at position 1 was
        // first bound at position 2, so the click must report the position at click time, 1, and
        // not the stale 2.
        adapter.remove(0)
        layOut(rv)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1, clicked)
    }

    @Test
    fun anotherFolderDoesNotInheritTheLastFoldersLoadErrors() {
        val (activity, rv, adapter) = shownAdapter()
        adapter.setData(listOf(LocalResource().apply { type = 1; path = File(activity.cacheDir, "missing.jpg").path }))
        layOut(rv)
        // Polls for up to ten seconds, running the main looper on each turn, because the error for
        // the missing image is recorded asynchronously. The loop ends as soon as loadErrors holds
        // an entry for position 0.
        val deadline = System.currentTimeMillis() + 10_000
        while (adapter.loadErrors.get(0) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull(adapter.loadErrors.get(0))

        val png = File(activity.cacheDir, "ok.png")
        // Writes a real 8 by 8 PNG, so the second folder's only item has a file that can be read.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png)
        adapter.setData(listOf(LocalResource().apply { type = 1; path = png.path }))
        layOut(rv)
        // The starting text tells a listener that never ran apart from one that got null. The test
        // passes only if the click happens and position 0 carries no error left over from
        // missing.jpg.
        var reported: String? = "no click"
        adapter.setOnItemClickListener(object : OnItemClickListener() {
            override fun onItemClick(view: View, position: Int, loadErrors: SparseArray<String>?) { reported = loadErrors?.get(position) }
        })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertNull(reported)
    }
}

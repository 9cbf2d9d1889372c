/*
 * Checks that a ViewPager backed by an anonymous FragmentListAdapter subclass adds the first
 * fragment in its list once the pager has been measured and laid out.
 */
package app.ui.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FragmentListAdapterTest {

    @Test
    fun pagerAddsTheFirstPageFragment() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The pager gets a generated view id, which fragments added into it can use as their
        // container.
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        val first = Fragment()
        val adapter = object : FragmentListAdapter(activity.supportFragmentManager) {}
        adapter.fragments = listOf(first, Fragment())
        pager.adapter = adapter
        // A fixed 100 by 100 measure and layout pass lets the pager fill its pages, so the first
        // fragment is added only after this step.
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 100, 100)
        assertTrue(first.isAdded)
    }
}

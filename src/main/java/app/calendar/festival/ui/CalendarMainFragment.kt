/*
 * Shows festival sections in a list under a calendar widget and keeps the list in step with a
 * FestivalViewModel shared by the host activity. initView creates the view model, layout manager
 * and adapter. initData loads festivals from FestivalService, groups them into sections with
 * headers, and hands them to both the adapter and mainSectionsLive. initListener makes every later
 * change to mainSectionsLive replace the adapter data. Picking a day scrolls the list to that
 * day's entry, and tapping a row's switch flips its visibility and saves it through the view
 * model.
 */
package app.calendar.festival.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ui2.BaseFragment2
import app.util.DensityUtil2
import app.festival.section.FestivalSectionUtils
import com.ai.bfly.calendar.custom.CalendarMainAdapter
import com.ai.bfly.calendar.custom.bean.FestivalSection
import com.ai.bfly.festival.FestivalService
import com.ai.fly.view.BaseRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.R
import tv.athena.core.axis.Axis

/**
 * onCalendarSelect scrolls the list to the selected date; onCalendarOutOfRange does nothing.
 */
class CalendarMainFragment : BaseFragment2(), CalendarLayout.CalendarScrollView, CalendarView.OnCalendarSelectListener {
    private var adapter: CalendarMainAdapter? = null
    private var viewModel: FestivalViewModel? = null
    private var observer: Observer<ArrayList<FestivalSection>>? = null

    // Scrolls the festival list to the entry of the selected date
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        calendar?.let {
            val year = calendar.year
            val month = calendar.month
            val day = calendar.day

            val data = adapter?.data

            var pos = -1
            // The scan does not stop at a match, so pos ends at the index indexOf returns for the
            // last matching entry. An entry with a null t falls back to -2, so it never matches.
            data?.forEach { item ->
                if (item.t?.year ?: -2 == year) {
                    // the festival's month is zero-based, the calendar's is not
                    if ((item.t?.month ?: -2) + 1 == month) {
                        if (item.t?.dayOfMonth == day) {
                            pos = data.indexOf(item)
                        }
                    }
                }
            }
            if (pos > -1) {
                // SnapScroller returns -1, the SNAP_TO_START value of LinearSmoothScroller, so the
                // matched row settles at the top of the list rather than just inside the visible
                // area.
                val scroller = SnapScroller(activity)
                scroller.targetPosition = pos
                view?.findViewById<BaseRecyclerView>(R.id.dayRv)?.layoutManager?.startSmoothScroll(scroller)
            }
        }
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {}

    override fun getRootLayoutId(): Int = R.layout.fragment_calendar_main

    override fun initData() {
        super.initData()
        // The service lookup may return null, which is passed on as it is.
        val sections = FestivalSectionUtils.buildSectionsWithHeaders(Axis.getService(FestivalService::class.java)?.getIndiaFestival())
        // Only a non-empty result is pushed to the shared LiveData; the adapter below still gets
        // whatever was built, even null or empty.
        if (sections != null && sections.isNotEmpty()) {
            viewModel?.mainSectionsLive?.value = ArrayList(sections)
        }
        adapter?.setNewData(sections)
    }

    override fun initListener() {
        super.initListener()
        // Every list posted by the view model, including posts from its worker threads, replaces
        // the adapter data here.
        observer = object : Observer<ArrayList<FestivalSection>> {
            override fun onChanged(t: ArrayList<FestivalSection>?) {
                adapter?.setNewData(t)
            }
        }
        activity?.let {
            // observeForever is not tied to a lifecycle, so onDestroyView must remove this
            // observer or it would outlive the view.
            observer?.let { viewModel?.mainSectionsLive?.observeForever(it) }
        }
        adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.switchIv -> {
                        // A null isVisible counts as off, so the first tap turns it on. The row is
                        // redrawn at once, while the database update runs later on a worker
                        // thread.
                        val item = adapter.getItem(position) as FestivalSection?
                        item?.t?.isVisible = item?.t?.isVisible != true
                        viewModel?.toggleFestival(item)
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Scoping to the activity lets other screens of the same activity share mainSectionsLive.
        // If no activity is attached, viewModel stays null and every later call on it is skipped.
        viewModel = activity?.let { ViewModelProvider(it).get(FestivalViewModel::class.java) }
        view!!.findViewById<BaseRecyclerView>(R.id.dayRv).addItemDecoration(ItemSpacingDecoration(0, DensityUtil2.dp2px(12.0f), 0, 0))
        view!!.findViewById<BaseRecyclerView>(R.id.dayRv).layoutManager = LinearLayoutManager(activity)
        adapter = CalendarMainAdapter(false, R.layout.layout_calendar_item, R.layout.layout_setcion)
        view!!.findViewById<BaseRecyclerView>(R.id.dayRv).adapter = adapter
    }

    override fun isScrollToTop(): Boolean {
        // CalendarLayout asks this to decide whether the list is at its top; it is true only at a
        // scroll offset of exactly 0.
        return view!!.findViewById<BaseRecyclerView>(R.id.dayRv).computeVerticalScrollOffset() == 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        observer?.let { viewModel?.mainSectionsLive?.removeObserver(it) }
    }

    companion object {
        @JvmStatic
        fun newInstance(): CalendarMainFragment = CalendarMainFragment()
    }
}

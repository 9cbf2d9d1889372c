/*
 * Lists the festivals marked for reminding from the activity-scoped FestivalViewModel's
 * mainSectionsLive, sorted into sections in a RecyclerView. Selecting a calendar date scrolls the
 * list to the matching section. Tapping an item's switch toggles its checked flag and republishes
 * every checked section to sectionsLive, or null when none is checked. The list reloads in
 * initData and each time the fragment is shown again. Both loading and publishing need the view
 * model and the adapter that initView creates.
 */
package app.calendar.festival.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ui2.BaseFragment2
import app.festival.section.FestivalSectionUtils
import app.util.DensityUtil2
import com.ai.bfly.calendar.custom.CalendarMainAdapter
import com.ai.bfly.calendar.custom.bean.FestivalSection
import com.ai.fly.view.BaseRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.R

class CalendarListFragment : BaseFragment2(), CalendarLayout.CalendarScrollView, CalendarView.OnCalendarSelectListener {
    private var adapter: CalendarMainAdapter? = null
    private var viewModel: FestivalViewModel? = null

    override fun getRootLayoutId(): Int = R.layout.fragment_calendar_delete

    override fun initData() {
        super.initData()
        loadFestivals()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadFestivals()
        }
    }

    override fun initListener() {
        super.initListener()
        adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id != R.id.switchIv) {
                    return
                }
                // Toggles only the tapped row's flag, and notifyItemChanged redraws only that row.
                val section = adapter.getItem(position) as FestivalSection?
                section?.let { it.checked = !it.checked }
                adapter.notifyItemChanged(position)
                publishSelection()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        viewModel = activity?.let { ViewModelProvider(it).get(FestivalViewModel::class.java) }
        requireView().findViewById<BaseRecyclerView?>(R.id.dayRv)
            ?.addItemDecoration(ItemSpacingDecoration(0, DensityUtil2.dp2px(12f), 0, 0))
        requireView().findViewById<BaseRecyclerView?>(R.id.dayRv)?.layoutManager = LinearLayoutManager(activity)
        adapter = CalendarMainAdapter(true, R.layout.layout_calendar_item, R.layout.layout_setcion)
        requireView().findViewById<BaseRecyclerView?>(R.id.dayRv)?.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    override fun onCalendarSelect(calendar: Calendar?, fromClick: Boolean) {
        if (calendar == null) {
            return
        }
        var targetIndex = -1
        val adapter = adapter ?: return
        val sections = adapter.data ?: return
        // The last matching section wins
        for (section in sections) {
            val info = section.t
            // The festival month is zero-based and the calendar month one-based, hence the +1: a
            // section with month 0 matches calendar month 1. A missing year or month becomes -2,
            // which never matches.
            if ((info?.year ?: -2) == calendar.year && (info?.month ?: -2) + 1 == calendar.month &&
                (info?.dayOfMonth == calendar.day)
            ) {
                targetIndex = sections.indexOf(section)
            }
        }
        if (targetIndex > -1) {
            // The list scrolls only when a match was found; otherwise it stays where it is.
            val scroller = SnapScroller(activity)
            scroller.targetPosition = targetIndex
            requireView().findViewById<BaseRecyclerView?>(R.id.dayRv)?.layoutManager?.startSmoothScroll(scroller)
        }
    }

    /**
     * True only when the vertical offset is exactly 0. A missing list gives null, which compares
     * as false.
     */
    override fun isScrollToTop(): Boolean = requireView().findViewById<BaseRecyclerView?>(R.id.dayRv)?.computeVerticalScrollOffset() == 0

    private fun publishSelection() {
        var selected: ArrayList<FestivalSection>? = null
        val sections = adapter?.data
        if (sections != null) {
            selected = ArrayList()
            for (item in sections) {
                if (item.checked) {
                    selected.add(item)
                }
            }
        }
        // With no view model nothing is published. An empty selection publishes null rather than
        // an empty list, and a non-empty one is published as a fresh copy.
        val liveData = viewModel ?: return
        if (selected == null || selected.isEmpty()) {
            liveData.sectionsLive?.setValue(null)
        } else {
            liveData.sectionsLive?.setValue(ArrayList(selected))
        }
    }

    private fun loadFestivals() {
        // Keeps only sections whose festival is reminded. When nothing is left or there is no
        // data, an empty list is set, so stale rows are cleared.
        val festivals = viewModel?.mainSectionsLive?.value as ArrayList<*>?
        var filtered: java.util.ArrayList<Any>? = null
        if (festivals != null) {
            val kept = ArrayList<Any>()
            for (item in festivals) {
                if ((item as FestivalSection).t?.reminded == true) {
                    kept.add(item)
                }
            }
            filtered = kept
        }
        val recyclerAdapter = adapter
        if (filtered != null && filtered.isNotEmpty()) {
            recyclerAdapter?.setNewData(FestivalSectionUtils.buildSortedSections(filtered.filterIsInstance<FestivalSection>()))
        } else {
            recyclerAdapter?.setNewData(ArrayList())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): CalendarListFragment = CalendarListFragment()
    }
}

/*
 * Runs the calendar reminder screen: a calendar view whose dates are marked from the view model's
 * main section list, and a content area that swaps between a main fragment and a deletion list
 * fragment. The view model's LiveData drives the UI: mainSectionsLive rebuilds the date markings
 * and hides the loading view, and sectionsLive keeps the delete button's count current. Calendar
 * selection events arrive at one listener registered in initListener and are forwarded to
 * whichever fragment showMainFragment or showDeleteFragment last made current. Deletion starts
 * from the overflow menu, enters delete mode, and ends with a confirm dialog that calls
 * removeFestivals and returns to the main fragment.
 */
package com.ai.bfly.calendar.custom

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.calendar.festival.ui.CalendarAddDialogFragment
import app.calendar.festival.ui.CalendarListFragment
import app.calendar.festival.ui.CalendarMainFragment
import app.calendar.festival.ui.FestivalAddedListener
import app.calendar.festival.ui.FestivalViewModel
import app.dialog.AlertDialogHolder
import app.dialog.BottomListDialog
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import com.ai.bfly.calendar.custom.bean.FestivalSection
import com.ai.fly.biz.base.BizBaseActivity
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.R
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_calendar_reminder.*
import java.util.Date

class CalendarReminderActivity : BizBaseActivity(), CalendarView.OnMonthChangeListener, FestivalAddedListener {

    /**
     * Created on first use and scoped to this activity through ViewModelProvider, so the same
     * instance is kept across configuration changes; both observers in initListener and all add,
     * remove, enable and disable calls go through it.
     */
    private val viewModel: FestivalViewModel by lazy { ViewModelProvider(this).get(FestivalViewModel::class.java) }
    /**
     * Target that the calendar view's selection events are forwarded to; reassigned to the
     * fragment just shown on each content switch, and null until the first switch.
     */
    private var calendarSelectListener: CalendarView.OnCalendarSelectListener? = null
    /**
     * Last delete confirmation dialog shown, kept so onDestroy can dismiss it if it is still open.
     */
    private var deleteDialog: AlertDialogHolder? = null

    companion object {

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, CalendarReminderActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Tags let each switch find a fragment already added and show it again instead of adding a
         * second copy.
         */
        private const val mainFragTag = "frag_main"
        private const val delFragTag = "frag_del"

        /**
         * Indexed by zero-based month, so index 0 is January and 11 is December; updateTitle
         * bounds-checks against this size.
         */
        private val monthNames = arrayOf("January", "February", "March", "April",
                "May", "June", "July", "August", "September",
                "October", "November", "December")
    }

    /**
     * Null or empty input replaces the scheme map with an empty one, so no markings remain.
     * Otherwise the whole scheme map is rebuilt and replaced.
     */
    private fun setSchemeDates(sections: ArrayList<FestivalSection>?) {
        if (sections.isNullOrEmpty()) {
            calendarView.setSchemeDate(HashMap<String, Calendar>())
            return
        }
        val schemes = HashMap<String, Calendar>()
        for (section in sections) {
            // The section date is passed to Date as epoch milliseconds and split into fields in
            // the device's default time zone.
            val calendar = java.util.Calendar.getInstance()
            calendar.time = Date(section.t.date)
            // Reminded and visible gives type 1, reminded but not visible gives 2, and anything
            // not reminded, including a null t, gives 3; for example reminded=true with
            // visible=false yields 2.
            val scheme = createSchemeCalendar(calendar, if (section.t?.reminded == true) {
                if (section.t?.visible == true) {
                    1
                } else {
                    2
                }
            } else 3)
            // Entries are keyed by the scheme's string form, so two sections producing the same
            // string collapse into one entry and the later section's type wins.
            schemes[scheme.toString()] = scheme
        }
        calendarView.setSchemeDate(schemes)
    }

    /**
     * Builds a library Calendar for the same day as the given java.util.Calendar, carrying exactly
     * one scheme of the given type.
     */
    private fun createSchemeCalendar(calendar: java.util.Calendar, type: Int): Calendar {
        val scheme = Calendar()
        scheme.year = calendar.get(java.util.Calendar.YEAR)
        // java.util.Calendar months are zero-based, hence the +1: a March date has MONTH 2 and
        // gets month 3.
        scheme.month = calendar.get(java.util.Calendar.MONTH) + 1
        scheme.day = calendar.get(java.util.Calendar.DATE)
        val schemes = mutableListOf<Calendar.Scheme>()
        schemes.add(Calendar.Scheme().apply {
            setType(type)
        })
        scheme.schemes = schemes
        return scheme
    }

    /**
     * Registers the fragment as the CalendarLayout container's scroll view so the layout's scroll
     * handling tracks the fragment now shown; both switchers call it for new and reused fragments
     * alike.
     */
    private fun bindScrollView(scrollView: CalendarLayout.CalendarScrollView) {
        contentFl.setScrollView(scrollView)
    }

    /**
     * Takes a zero-based month; month 0 shows the year followed by January, while -1 or 12 leave
     * the title unchanged.
     */
    private fun updateTitle(year: Int, month: Int) {
        if (month > -1 && month < monthNames.size) {
            toolbarView.title = year.toString() + " " + monthNames[month]
        }
    }

    private fun showAddDialog() {
        CalendarAddDialogFragment.show(supportFragmentManager, this)
    }

    private fun setDeleteBarVisible(visible: Boolean) {
        delBottomRl.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Fills the count into a format string; the sectionsLive observer calls it and passes 0 for a
     * null list.
     */
    private fun updateDeleteCount(count: Int) {
        delConfirm.text = resources.getString(R.string.calendar_del_confirm, count)
    }

    /**
     * Switches to delete mode: hides the main fragment, shows the tagged list fragment or adds a
     * new one into contentFl, then points selection forwarding at it. commitAllowingStateLoss does
     * not throw after state is saved, but the transaction can be lost on restore.
     */
    private fun showDeleteFragment() {
        val curFrag = supportFragmentManager.findFragmentByTag(mainFragTag)
        val trans = supportFragmentManager.beginTransaction()
        if (curFrag != null) {
            trans.hide(curFrag)
        }
        var frag: Fragment? = supportFragmentManager.findFragmentByTag(delFragTag)
        if (frag != null && frag is CalendarListFragment) {
            bindScrollView(frag)
            trans.show(frag).commitAllowingStateLoss()
        } else {
            frag = CalendarListFragment.newInstance().apply {
                bindScrollView(this)
            }
            trans.add(R.id.contentFl, frag, delFragTag)
            trans.commitAllowingStateLoss()
        }
        // The cast requires the shown fragment to implement OnCalendarSelectListener, or it throws
        // ClassCastException.
        calendarSelectListener = frag as CalendarView.OnCalendarSelectListener?
        addRl.visibility = View.GONE
        // The selection clear that follows resets this bar's count to 0 through the sectionsLive
        // observer.
        setDeleteBarVisible(true)
        // 先清空所有选择
        viewModel.sectionsLive.setValue(null)
    }

    /**
     * Builds a fresh dialog on each call and replaces the deleteDialog reference with it.
     */
    private fun showDeleteDialog() {
        val holder = AlertDialogHolder(this).apply {
            setCancelTextRes(R.string.calendar_del_cancel)
            setOkTextRes(R.string.calendar_del_fianl_confirm)
            setMessageRes(R.string.calendar_del_title)
            setOnButtonClickListener(DialogInterface.OnClickListener { dialog, which ->
                // 0: cancel, 1: confirm deletion of the selected sections
                when (which) {
                    0 -> {
                        dialog.dismiss()
                    }
                    1 -> {
                        // The selection is read again at click time; with nothing selected the
                        // dialog stays open and only a toast appears.
                        val sections = viewModel.sectionsLive.getValue()
                        if (sections != null && !sections.isNullOrEmpty()) {
                            dialog.dismiss()
                            // Removes the selected sections through the view model, then leaves
                            // delete mode.
                            viewModel.removeFestivals(sections)
                            showMainFragment()
                        } else {
                            ToastUtil.showToast("please select")
                        }
                    }
                }
            })
        }
        deleteDialog = holder
        holder.show()
    }

    /**
     * Mirror of showDeleteFragment for normal mode: hides the list fragment, shows or adds the
     * main fragment, routes selection to it, shows the add button and hides the delete bar; unlike
     * delete mode it leaves the selection untouched.
     */
    private fun showMainFragment() {
        val curFrag = supportFragmentManager.findFragmentByTag(delFragTag)
        val trans = supportFragmentManager.beginTransaction()
        if (curFrag != null) {
            trans.hide(curFrag)
        }
        var frag: Fragment? = supportFragmentManager.findFragmentByTag(mainFragTag)
        if (frag != null && frag is CalendarMainFragment) {
            bindScrollView(frag)
            trans.show(frag).commitAllowingStateLoss()
        } else {
            frag = CalendarMainFragment.newInstance().apply {
                bindScrollView(this)
            }
            trans.add(R.id.contentFl, frag, mainFragTag)
            trans.commitAllowingStateLoss()
        }
        calendarSelectListener = frag as CalendarView.OnCalendarSelectListener?
        addRl.visibility = View.VISIBLE
        setDeleteBarVisible(false)
    }

    /**
     * Positions 0 and 1 show the loading view, which the mainSectionsLive observer hides, and call
     * enableAll or disableAll through loadMoreFestivals and refreshFestivals; position 2 enters
     * delete mode. Choices are reported as 1, 2 or 3, any other position as 4; the first item is
     * tinted by matching its text.
     */
    private fun showMoreMenu() {
        val items = listOf(
                getString(R.string.calendar_open_reminder),
                getString(R.string.calendar_close_reminder),
                getString(R.string.calendar_delete_reminder))
        val dialog = BottomListDialog(this, items)
        dialog.setItemColor(getString(R.string.calendar_open_reminder), "#FF6C1D")
        dialog.show(object : BottomListDialog.OnItemClickListener {
            override fun onItemClick(position: Int, txt: String) {
                when (position) {
                    0 -> {
                        showLoadingView()
                        loadMoreFestivals()
                        reportSelection(1)
                    }
                    1 -> {
                        showLoadingView()
                        refreshFestivals()
                        reportSelection(2)
                    }
                    2 -> {
                        reportSelection(3)
                        showDeleteFragment()
                    }
                    else -> {
                        reportSelection(4)
                    }
                }
            }
        })
    }

    private fun reportSelection(type: Int) {
        val map = HashMap<String, String>()
        map["key1"] = type.toString()
        StatsReporter.getInstance().onEventWithParams("10010", "0005", map)
    }

    /**
     * This activity is passed to CalendarAddDialogFragment.show in showAddDialog; null results are
     * ignored and anything else goes to the view model.
     */
    override fun onFestivalAdded(section: FestivalSection?) {
        if (section == null) return
        viewModel.addFestival(section)
    }

    /**
     * The calendar reports a one-based month, shifted here to updateTitle's zero-based index:
     * month 3 becomes index 2, shown as March.
     */
    override fun onMonthChange(year: Int, month: Int) {
        updateTitle(year, month - 1)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_calendar_reminder
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun initListener() {
        super.initListener()
        calendarView.setOnMonthChangeListener(this)
        // One forwarding listener is registered up front, so a fragment switch only reassigns
        // calendarSelectListener; events arriving while it is null are dropped.
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                calendarSelectListener?.onCalendarSelect(calendar, isClick)
            }

            override fun onCalendarOutOfRange(calendar: Calendar?) {
                calendarSelectListener?.onCalendarOutOfRange(calendar)
            }
        })
        // With ?. calls, a missing toolbar or button means that click handler is simply not set.
        toolbarView?.findViewById<View>(R.id.backBtn)?.setOnClickListener {
            finish()
        }
        toolbarView?.findViewById<View>(R.id.rightMenuIv)?.setOnClickListener {
            StatsReporter.getInstance().onEvent("10010", "0004")
            showMoreMenu()
        }
        addRl.setOnClickListener {
            StatsReporter.getInstance().onEvent("10010", "0002")
            showAddDialog()
        }
        // Reports type 2 with value 0 and returns to normal mode; the selection is not cleared
        // here.
        delCancelTv.setOnClickListener {
            reportEvent("2", "0")
            showMainFragment()
        }
        // Reports type 1 with the selected count, then asks for a second confirmation in the
        // dialog; with nothing selected only a toast appears.
        delConfirm.setOnClickListener {
            val sections = viewModel.sectionsLive.getValue()
            if (sections != null && !sections.isNullOrEmpty()) {
                reportEvent("1", sections.size.toString())
                showDeleteDialog()
            } else {
                ToastUtil.showToast("please select")
            }
        }
        // Every selection change, including the null set on entering delete mode, refreshes the
        // confirm label's count.
        viewModel.sectionsLive.observe(this, Observer { sections: ArrayList<FestivalSection>? ->
            updateDeleteCount(sections?.size ?: 0)
        })
        // Each new main list rebuilds all date markings and ends any loading view started from the
        // menu.
        viewModel.mainSectionsLive.observe(this, Observer { sections: ArrayList<FestivalSection>? ->
            setSchemeDates(sections)
            hideLoadingView()
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The current month is shifted down by one, as in onMonthChange; showMainFragment then
        // sets the first selection target.
        updateTitle(calendarView.curYear, calendarView.curMonth - 1)
        showMainFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a delete dialog that is still open so it is not left attached to the destroyed
        // activity.
        dismissDeleteDialog()
    }

    private fun refreshFestivals() {
        viewModel.disableAll()
    }

    private fun loadMoreFestivals() {
        viewModel.enableAll()
    }

    /**
     * key1 carries the delete-bar action type and key2 its value.
     */
    private fun reportEvent(type: String, value: String) {
        val paratems = HashMap<String, String>()
        paratems["key1"] = type
        paratems["key2"] = value
        StatsReporter.getInstance().onEventWithParams("10010", "0006", paratems)
    }

    private fun dismissDeleteDialog() {
        val dialog = deleteDialog
        // Checking isDialogShowing first means nothing happens when no dialog was created or it is
        // already closed.
        if (dialog != null && dialog.isDialogShowing()) {
            dialog.dismissDialog()
        }
    }
}

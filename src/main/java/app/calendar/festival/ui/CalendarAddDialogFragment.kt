/*
 * Shows a centred dialog where the user names a festival and picks a date on an embedded wheel
 * picker, then hands a new FestivalSection to a FestivalAddedListener. The picker's range runs
 * from now to December 31 five years ahead. setupPicker, called from initView, seeds selectedDate,
 * currentYear and maxYear. The picker callbacks, the year arrows and setSelectedDate then keep
 * selectedDate, the year label and the arrow visibility in step. Pressing add flushes the picker
 * before submitFestival reads selectedDate, and the dialog closes whether or not a section was
 * delivered.
 */
package app.calendar.festival.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.base.ui2.BaseDialogFragment2
import app.feast.FeastInfo
import app.util.KeyboardUtils
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import com.ai.bfly.calendar.custom.bean.FestivalSection
import com.bi.basesdk.AppService
import com.haibin.calendarview.R
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import tv.athena.core.axis.Axis
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarAddDialogFragment : BaseDialogFragment2(), View.OnClickListener {
    private var listener: FestivalAddedListener? = null
    /**
     * Last date reported by the picker or the arrows. A null from a picker callback makes
     * submitFestival treat the date as 0 and add nothing.
     */
    private var selectedDate: Date? = null
    private var picker: TimePickerView? = null
    /**
     * currentYear and maxYear bound arrow navigation: at either year the arrow pointing past it is
     * hidden. Both are set in setupPicker.
     */
    private var currentYear = 0
    private var maxYear = 0

    fun setListener(listener: FestivalAddedListener?) {
        this.listener = listener
    }

    /**
     * Used as the picker's custom-layout callback, so the custom layout is inflated without
     * binding anything. One shared instance serves every dialog.
     */
    private class NoOpClickListener : com.bigkoo.pickerview.listener.CustomListener {
        override fun customLayout(v: View?) = Unit

        companion object {
            @JvmField
            val NO_OP = NoOpClickListener()
        }
    }

    override fun getRootLayoutId(): Int = R.layout.fagment_add_calendar
    override fun initListener() {
        super.initListener()
        // onClick matches these same views by identity, so a view that gets no listener here is
        // never handled there.
        requireView().findViewById<ImageView?>(R.id.closeIv)?.setOnClickListener(this)
        requireView().findViewById<TextView?>(R.id.addTv)?.setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.leftArrowIv)?.setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.rightArrowIv)?.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setupPicker()
        requireView().findViewById<EditText?>(R.id.nameEt)?.requestFocus()
    }

    /**
     * The full-width layout is applied here, once the dialog window exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onClick(view: View?) {
        when (view) {
            requireView().findViewById<ImageView?>(R.id.closeIv) -> {
                KeyboardUtils.hideKeyboard(activity, requireView().findViewById<EditText?>(R.id.nameEt))
                dismiss()
            }

            requireView().findViewById<TextView?>(R.id.addTv) -> {
                val text = requireView().findViewById<EditText?>(R.id.nameEt)?.text?.toString().orEmpty()
                // A name that is empty or only whitespace shows a toast and keeps the dialog open.
                if (text.trim().isBlank()) {
                    ToastUtil.show("please set name")
                } else {
                    StatsReporter.getInstance().reportEvent("10010", "0003")
                    // Makes the picker report its current wheel values through onTimeSelect, which
                    // updates selectedDate before submitFestival reads it.
                    picker?.returnData()
                    submitFestival()
                    dismiss()
                }
            }

            requireView().findViewById<ImageView?>(R.id.leftArrowIv) -> {
                // Moves the date one year back, keeping month and day, then syncs the picker
                // wheels, the label and the arrows.
                val calendar = Calendar.getInstance().apply { time = selectedDate }
                val year = calendar[Calendar.YEAR]
                setYearKeepingDay(calendar, year - 1)
                picker?.setDate(calendar)
                setSelectedDate(calendar.time)
            }

            requireView().findViewById<ImageView?>(R.id.rightArrowIv) -> {
                val calendar = Calendar.getInstance().apply { time = selectedDate }
                val year = calendar[Calendar.YEAR]
                setYearKeepingDay(calendar, year + 1)
                picker?.setDate(calendar)
                setSelectedDate(calendar.time)
            }

            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns without effect when there is no listener, the trimmed name is empty or the date is
     * not positive. Otherwise the festival is marked reminded and visible, its section starts
     * unchecked, and the section is headed by the festival's yearMonth.
     */
    private fun submitFestival() {
        val listener = listener ?: return
        val name = requireView().findViewById<EditText?>(R.id.nameEt)?.text?.toString().orEmpty().trim()
        val date = selectedDate?.time ?: 0L
        if (TextUtils.isEmpty(name) || date <= 0L) {
            return
        }
        val festivalInfo = FeastInfo(name, buildGreetingText(name), date)
        val section = FestivalSection(festivalInfo)
        festivalInfo.reminded = true
        festivalInfo.visible = true
        section.checked = false
        section.header = festivalInfo.yearMonth
        listener.onFestivalAdded(section)
    }

    /**
     * Changes only the year. Feb 29 moved to a non-leap year becomes Feb 28 instead of rolling
     * over into March 1.
     */
    private fun setYearKeepingDay(calendar: Calendar, targetYear: Int) {
        val month = calendar[Calendar.MONTH]
        if (month == Calendar.FEBRUARY && calendar[Calendar.DAY_OF_MONTH] == 29 && !isLeapYear(targetYear)) {
            calendar[Calendar.YEAR] = targetYear
            // The month and day are written before the calendar recomputes its fields, so the
            // invalid Feb 29 in the target year is never resolved.
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = 28
        } else {
            calendar[Calendar.YEAR] = targetYear
        }
    }

    /**
     * The app name falls back to "VFly" when there is no AppService or it returns no name. The
     * link is chosen by the package checks and stays empty for any other package or when the
     * service is missing.
     */
    private fun buildGreetingText(name: String): String {
        val appService = Axis.getService(AppService::class.java)
        val appName = appService?.appName() ?: "VFly"
        var url = ""
        if (appService != null) {
            if (appService.isVFlyPkg()) {
                url = "https://api-web.greeting.example/?action=main/main&ext_target_tab=tab_home"
            } else if (appService.isIFlyPkg() || appService.isNoizzPkg()) {
                url = "https://p.greeting.example/?action=main/main&ext_target_tab=tab_home"
            }
        }
        // Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, "Today is %s !! Come to %s and make greeting video! \n %s", name, appName, url)
    }

    private fun setupPicker() {
        val selectedDate = Calendar.getInstance()
        val rangeStart = Calendar.getInstance()
        val rangeEnd = Calendar.getInstance()
        currentYear = Calendar.getInstance()[Calendar.YEAR]
        // maxYear is read from rangeEnd before rangeEnd is moved, so if this year is Y, maxYear is
        // Y+5.
        maxYear = rangeEnd[Calendar.YEAR] + 5
        // Calendar.set(year, month, day) with the zero-based month 11 makes the range end on
        // December 31 of maxYear.
        rangeEnd[maxYear, 11] = 31
        picker = TimePickerBuilder(activity, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                setSelectedDate(date)
            }
        })
            .setLayoutRes(R.layout.calendar_pickerview, NoOpClickListener.NO_OP)
            .setType(booleanArrayOf(false, true, true, true, true, false))
            .setLabel("", "", "", "", "", "")
            .setDividerColor(Color.DKGRAY)
            .setContentTextSize(20)
            .setDate(selectedDate)
            .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                override fun onTimeSelectChanged(date: Date?) {
                    setSelectedDate(date)
                }
            })
            .setRangDate(rangeStart, rangeEnd)
            .setDecorView(requireView().findViewById<FrameLayout?>(R.id.calendarSelFl))
            .setOutSideColor(0)
            .setTextColorCenter(resources.getColor(R.color.calendar_day_ff6c1d))
            .setOutSideCancelable(false)
            .build()
        // The picker cannot be dismissed by back or by an outside touch, and it is shown inside
        // calendarSelFl without animation, so it stays for the dialog's whole life.
        picker?.setKeyBackCancelable(false)
        picker?.show(requireView().findViewById<FrameLayout?>(R.id.calendarSelFl), false)
        // The year is shown in calendarYearTv and changed with the arrows, so these two labels are
        // hidden.
        requireView().findViewById<TextView?>(R.id.secondTv)?.visibility = View.GONE
        requireView().findViewById<TextView?>(R.id.yearTv)?.visibility = View.GONE
        // Seeds selectedDate with now, so add works without touching the wheels, and sets the
        // initial arrow state.
        setSelectedDate(Calendar.getInstance().time)
    }

    /**
     * Gregorian rule: divisible by 4 but not by 100, unless divisible by 400. So 1900 is not a
     * leap year and 2000 is.
     */
    private fun isLeapYear(year: Int): Boolean = year % 4 == 0 && year % 100 != 0 || year % 400 == 0

    /**
     * A null date clears selectedDate but leaves the year label and the arrows as they were.
     */
    private fun setSelectedDate(date: Date?) {
        selectedDate = date
        if (date == null) {
            return
        }
        val calendar = Calendar.getInstance().apply { time = date }
        val year = calendar[Calendar.YEAR]
        requireView().findViewById<TextView?>(R.id.calendarYearTv)?.text = year.toString()
        updateArrowVisibility(year)
    }

    /**
     * At currentYear only the left arrow is hidden, and at maxYear only the right one. Any other
     * year restores both. INVISIBLE keeps each arrow's space, so the layout does not shift.
     */
    private fun updateArrowVisibility(year: Int) {
        when (year) {
            currentYear -> {
                requireView().findViewById<ImageView?>(R.id.leftArrowIv)?.let {
                    it.visibility = View.INVISIBLE
                    it.isClickable = false
                }
            }

            maxYear -> {
                requireView().findViewById<ImageView?>(R.id.rightArrowIv)?.let {
                    it.visibility = View.INVISIBLE
                    it.isClickable = false
                }
            }

            else -> {
                requireView().findViewById<ImageView?>(R.id.leftArrowIv)?.let {
                    it.visibility = View.VISIBLE
                    it.isClickable = true
                }
                requireView().findViewById<ImageView?>(R.id.rightArrowIv)?.let {
                    it.visibility = View.VISIBLE
                    it.isClickable = true
                }
            }
        }
    }

    /**
     * Centres the window, applies the dialog animation and clears the window background, so only
     * the layout's own drawing shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setWindowAnimations(R.style.CalendarAddDialogStyle)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: FestivalAddedListener) {
            // Sets the listener before showing, so submitFestival can deliver the section.
            CalendarAddDialogFragment().apply { this.listener = listener }.show(fragmentManager, "CalendarAddDialogFragment")
        }
    }
}

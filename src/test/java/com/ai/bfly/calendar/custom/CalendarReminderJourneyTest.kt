package com.ai.bfly.calendar.custom

import android.app.Activity
import android.provider.CalendarContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.festival.ui.CalendarAddDialogFragment
import app.cleanup.SettingFragment
import com.ai.bfly.festival.DeviceCalendarProvider
import com.ai.fly.settings.R
import com.ai.fly.settings.SettingActivity
import com.ai.fly.settings.SettingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import java.util.Calendar

/**
 * J100: settings' "Festival reminder" row opens the reminder calendar (CalendarService, through its
 * binder); a festival the user names and dates in the add dialog becomes a calendar event through
 * Android's calendar provider and a row of the calendar's list.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarReminderJourneyTest {

    private fun calendarScreen(): CalendarReminderActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(SettingService::class.java)!!.gotoSetting(host)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().first()
        fragment.view!!.findViewById<View>(R.id.festivalReminderRl).performClick()
        val started = shadowOf(settings).nextStartedActivity
        assertNotNull("the festival reminder row starts nothing", started)
        return Robolectric.buildActivity(CalendarReminderActivity::class.java, started).setup().get()
    }

    @Test
    fun aNamedFestivalBecomesACalendarEventAndARow() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        val device = Robolectric.setupContentProvider(DeviceCalendarProvider::class.java, "com.android.calendar")
        val screen = calendarScreen()

        screen.findViewById<View>(com.haibin.calendarview.R.id.addRl).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = screen.supportFragmentManager.findFragmentByTag("CalendarAddDialogFragment") as CalendarAddDialogFragment
        val view = dialog.requireView()
        val thisYear = Calendar.getInstance()[Calendar.YEAR]
        assertEquals(thisYear.toString(), view.findViewById<TextView>(com.haibin.calendarview.R.id.calendarYearTv).text.toString())
        // next year, same day
        view.findViewById<View>(com.haibin.calendarview.R.id.rightArrowIv).performClick()
        assertEquals((thisYear + 1).toString(), view.findViewById<TextView>(com.haibin.calendarview.R.id.calendarYearTv).text.toString())
        view.findViewById<EditText>(com.haibin.calendarview.R.id.nameEt).setText("Grandma's birthday")
        view.findViewById<View>(com.haibin.calendarview.R.id.addTv).performClick()

        fun events() = device.tables["events"].orEmpty()
        val list = screen.findViewById<RecyclerView>(com.haibin.calendarview.R.id.dayRv)
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (events().isNotEmpty() && (list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(100)
        }
        val event = events().single()
        assertEquals("Grandma's birthday", event.getAsString(CalendarContract.Events.TITLE))
        val start = Calendar.getInstance().apply { timeInMillis = event.getAsLong(CalendarContract.Events.DTSTART) }
        assertEquals(thisYear + 1, start[Calendar.YEAR])
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_MONTH], start[Calendar.DAY_OF_MONTH])
        // the festival's row, under its month's header
        val sections = (list.adapter as CalendarMainAdapter).data
        val row = sections.indexOfFirst { !it.isHeader && it.t.name == "Grandma's birthday" }
        assertTrue(row > 0)
        assertTrue(sections.subList(0, row).any { it.isHeader && it.header == sections[row].t.yearMonth })
    }

    @Test
    fun aFestivalWithoutANameIsNotAdded() {
        val screen = calendarScreen()
        screen.findViewById<View>(com.haibin.calendarview.R.id.addRl).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = screen.supportFragmentManager.findFragmentByTag("CalendarAddDialogFragment") as CalendarAddDialogFragment
        dialog.requireView().findViewById<EditText>(com.haibin.calendarview.R.id.nameEt).setText("   ")
        dialog.requireView().findViewById<View>(com.haibin.calendarview.R.id.addTv).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.isAdded)
        val sections = (screen.findViewById<RecyclerView>(com.haibin.calendarview.R.id.dayRv).adapter as CalendarMainAdapter).data
        assertTrue(sections.none { it.t?.name?.isBlank() == true })
    }
}

/*
 * Walks from Settings into CalendarReminderActivity under Robolectric and checks the reminder
 * calendar end to end. It adds a named festival through the add dialog, refuses a blank name,
 * pages the calendar by weeks with swipes and deletes a reminder through the delete list. The
 * tests read rows straight from the HostCalendar provider's tables and poll the main looper while
 * background work finishes. The festival database is read on a separate thread that the test
 * joins.
 */
package com.ai.bfly.calendar.custom

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.provider.CalendarContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.festival.ui.CalendarAddDialogFragment
import app.cleanup.SettingFragment
import com.ai.fly.launch.HostCalendar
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
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import tv.athena.core.axis.Axis
import java.util.Calendar
import java.util.Locale

/**
 * Settings' "Festival reminder" row opens the reminder calendar (CalendarService, through its
 * binder); a festival the user names and dates in the add dialog becomes a calendar event through
 * Android's calendar provider and a row of the calendar's list; the user's reminders can be deleted
 * again, and the calendar pages by weeks with the title following the month.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarReminderJourneyTest {

    /**
     * Reaches the screen the way a user does: SettingService starts the settings activity from a
     * bare host, the settings fragment's festival reminder row starts the calendar, and each
     * started intent is built into an activity.
     */
    private fun calendarScreen(): CalendarReminderActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(SettingService::class.java)!!.gotoSetting(host)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Lets the settings fragment attach before it is looked up.
        ShadowLooper.idleMainLooper()
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().first()
        fragment.view!!.findViewById<View>(R.id.festivalReminderRl).performClick()
        val started = shadowOf(settings).nextStartedActivity
        // Fails here with a message rather than with a null error inside buildActivity.
        assertNotNull("the festival reminder row starts nothing", started)
        return Robolectric.buildActivity(CalendarReminderActivity::class.java, started).setup().get()
    }

    @Test
    fun aNamedFestivalBecomesACalendarEventAndARow() {
        val app = RuntimeEnvironment.getApplication()
        // Granted before the screen is built, so that the added festival can be written to the
        // calendar provider.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        // The provider registered for CalendarContract's URI is HostCalendar, whose tables map
        // holds the inserted rows by table name.
        val device = ShadowContentResolver.getProvider(CalendarContract.CONTENT_URI) as HostCalendar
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

        // Re-read on each call, so the polling loop sees rows added in the meantime.
        fun events() = device.tables["events"].orEmpty()
        val list = screen.findViewById<RecyclerView>(com.haibin.calendarview.R.id.dayRv)
        // Up to 100 passes of 100 ms, stopping once the provider has an event and the list has
        // rows; single() below then fails unless exactly one event was written.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (events().isNotEmpty() && (list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(100)
        }
        val event = events().single()
        assertEquals("Grandma's birthday", event.getAsString(CalendarContract.Events.TITLE))
        // DTSTART is in epoch milliseconds and is turned into a Calendar in the default time zone
        // to compare the year and the day.
        val start = Calendar.getInstance().apply { timeInMillis = event.getAsLong(CalendarContract.Events.DTSTART) }
        assertEquals(thisYear + 1, start[Calendar.YEAR])
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_MONTH], start[Calendar.DAY_OF_MONTH])
        // the festival's row, under its month's header
        val sections = (list.adapter as CalendarMainAdapter).data
        val row = sections.indexOfFirst { !it.isHeader && it.t.name == "Grandma's birthday" }
        // Above 0, because at least one header must come before the row.
        assertTrue(row > 0)
        // The month header may be any earlier header equal to the row's yearMonth, not necessarily
        // the one directly above it.
        assertTrue(sections.subList(0, row).any { it.isHeader && it.header == sections[row].t.yearMonth })
    }

    @Test
    fun aFestivalWithoutANameIsNotAdded() {
        val screen = calendarScreen()
        screen.findViewById<View>(com.haibin.calendarview.R.id.addRl).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = screen.supportFragmentManager.findFragmentByTag("CalendarAddDialogFragment") as CalendarAddDialogFragment
        // A name made only of spaces counts as blank.
        dialog.requireView().findViewById<EditText>(com.haibin.calendarview.R.id.nameEt).setText("   ")
        dialog.requireView().findViewById<View>(com.haibin.calendarview.R.id.addTv).performClick()
        ShadowLooper.idleMainLooper()
        // The dialog stays added, so the blank name did not close it.
        assertTrue(dialog.isAdded)
        val sections = (screen.findViewById<RecyclerView>(com.haibin.calendarview.R.id.dayRv).adapter as CalendarMainAdapter).data
        // No row with a blank name reached the list; t is read null-safely for header entries.
        assertTrue(sections.none { it.t?.name?.isBlank() == true })
    }

    /**
     * Unlike the other waits, this one returns quietly after 150 passes of 100 ms, and the
     * assertions that follow report the timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(100)
        }
    }

    /**
     * Fakes a horizontal drag at mid height: a down, a move through the midpoint, a move to the
     * target and an up, each 20 ms apart with the same down time, then lets the main looper handle
     * the result.
     */
    private fun swipe(view: View, fromX: Float, toX: Float) {
        val y = view.height / 2f
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, toX, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, y, 0))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun swipingTheCalendarPagesWeeksAndTheTitleFollowsTheMonth() {
        val screen = calendarScreen()
        val calendar = screen.findViewById<View>(com.haibin.calendarview.R.id.calendarView)
        val title = screen.findViewById<TextView>(com.haibin.calendarview.R.id.toolbarTitleTv)
        // The expected title is today plus 7 × weeksAhead days, as the year and then the English
        // month name. When today is the 28th of a 31-day month, one week ahead lands on the 4th of
        // the next month, so the title must change.
        fun monthTitle(weeksAhead: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7 * weeksAhead) }
            .let { "${it[Calendar.YEAR]} ${it.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)}" }
        assertEquals(monthTitle(0), title.text.toString())
        // The swipe points are fractions of the width, so a zero width would give no drag.
        assertTrue(calendar.width > 0)
        for (week in 1..6) {
            // Dragging right to left, from 80% to 20% of the width, pages one week forward.
            swipe(calendar, calendar.width * 0.8f, calendar.width * 0.2f)
            assertEquals("after $week weeks ahead", monthTitle(week), title.text.toString())
        }
        // Dragging left to right steps back from six weeks ahead to today, checking each week on
        // the way.
        for (week in 5 downTo 0) {
            swipe(calendar, calendar.width * 0.2f, calendar.width * 0.8f)
            assertEquals("back to $week weeks ahead", monthTitle(week), title.text.toString())
        }
    }

    @Test
    fun aSelectedReminderIsDeletedFromTheCalendarAndTheList() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        val device = ShadowContentResolver.getProvider(CalendarContract.CONTENT_URI) as HostCalendar
        val screen = calendarScreen()
        val name = "Wedding anniversary"
        screen.findViewById<View>(com.haibin.calendarview.R.id.addRl).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = screen.supportFragmentManager.findFragmentByTag("CalendarAddDialogFragment") as CalendarAddDialogFragment
        dialog.requireView().findViewById<EditText>(com.haibin.calendarview.R.id.nameEt).setText(name)
        dialog.requireView().findViewById<View>(com.haibin.calendarview.R.id.addTv).performClick()
        // Only events with this reminder's title count.
        fun events() = device.tables["events"].orEmpty().filter { it.getAsString(CalendarContract.Events.TITLE) == name }
        val mainList = screen.findViewById<RecyclerView>(com.haibin.calendarview.R.id.dayRv)
        // Rows of the main list for this name, with headers excluded.
        fun mainRows() = (mainList.adapter as CalendarMainAdapter).data.filter { !it.isHeader && it.t.name == name }
        waitFor { events().isNotEmpty() && mainRows().isNotEmpty() }
        assertEquals(1, events().size)

        // toolbar menu → "Delete reminders": the delete list shows the user's reminders with a check each
        screen.findViewById<View>(com.haibin.calendarview.R.id.rightMenuIv).performClick()
        val menu = ShadowDialog.getLatestDialog()
        // Searches the menu dialog's window views depth first for the TextView showing the delete
        // reminder string.
        val deleteItem = (menu.window!!.decorView as android.view.ViewGroup).let { root ->
            fun find(v: View): TextView? = when {
                v is TextView && v.text.toString() == screen.getString(com.haibin.calendarview.R.string.calendar_delete_reminder) -> v
                v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
                else -> null
            }
            find(root)!!
        }
        (deleteItem.parent as View).performClick()
        ShadowLooper.idleMainLooper()
        val deleteFragment = screen.supportFragmentManager.findFragmentByTag("frag_del") as app.calendar.festival.ui.CalendarListFragment
        val deleteList = deleteFragment.requireView().findViewById<RecyclerView>(com.haibin.calendarview.R.id.dayRv)
        // A fixed 1080 × 4000 measure and layout makes the delete list create holders for its
        // rows, so findViewHolderForAdapterPosition below finds the reminder's holder.
        deleteList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        deleteList.layout(0, 0, 1080, 4000)
        val rows = (deleteList.adapter as CalendarMainAdapter).data
        val position = rows.indexOfFirst { !it.isHeader && it.t.name == name }
        assertTrue("the user's reminder is offered for deleting", position >= 0)
        val delConfirm = screen.findViewById<TextView>(com.haibin.calendarview.R.id.delConfirm)
        // The confirm label is formatted with the selected count, which is 0 before any row is
        // checked.
        assertEquals(screen.getString(com.haibin.calendarview.R.string.calendar_del_confirm, 0), delConfirm.text.toString())
        deleteList.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(com.haibin.calendarview.R.id.switchIv).performClick()
        // Tapping the row's switchIv selects it and raises the count to 1.
        assertEquals(screen.getString(com.haibin.calendarview.R.string.calendar_del_confirm, 1), delConfirm.text.toString())

        delConfirm.performClick()
        // The confirm tap opens an alert whose ok button carries out the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(com.ai.fly.base.R.id.box_alert_dialog_ok_btn).performClick()
        waitFor { events().isEmpty() && mainRows().isEmpty() }
        assertTrue("the reminder's calendar event is deleted", events().isEmpty())
        assertTrue("the reminder's row is gone", mainRows().isEmpty())
        // Once the deletion finishes, the add button is visible again.
        assertEquals(View.VISIBLE, screen.findViewById<View>(com.haibin.calendarview.R.id.addRl).visibility)
        var stored: List<String>? = null
        // The DAO is read on its own thread, which is joined before the result is checked.
        Thread { stored = com.ai.bfly.festival.FestivalManager.getFestivalDao()!!.loadFestivals()!!.map { it.name } }.apply { start(); join() }
        assertTrue("the reminder is gone from the festival database", name !in stored!!)
    }
}

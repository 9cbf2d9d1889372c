package com.ai.bfly.festival

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import app.feast.FeastInfo
import com.ai.bfly.calendar.CalendarService
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.base.service.CommonService
import com.ai.fly.launch.HostCalendar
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
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import tv.athena.core.axis.Axis
import java.io.File

/**
 * At MainActivity's start (the Indian-calendar A/B flag) the app asks for the calendar
 * permissions; once the user grants them, the server's festivals are kept in the festival database
 * and written as one calendar event (with its reminder) each through Android's calendar provider,
 * under a calendar of the app's own.
 */
@RunWith(RobolectricTestRunner::class)
class FestivalRemindersTest {

    companion object {
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val file = File(FestivalRemindersTest::class.java.getResource("/stubserver/catalogue.json")!!.toURI())
            server = StubServer(file).also { it.start() }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Test
    fun atTheStartTheServersFestivalsBecomeCalendarEventsOnceTheUserAllowsIt() {
        Axis.destroyService(CommonService::class.java)
        val app = RuntimeEnvironment.getApplication()
        val calendar = ShadowContentResolver.getProvider(CalendarContract.CONTENT_URI) as HostCalendar
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(925, asked.requestCode)
        assertEquals(setOf(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR), asked.requestedPermissions.toSet())
        assertTrue("nothing is written before the user agrees", calendar.tables["events"].isNullOrEmpty())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        main.onRequestPermissionsResult(925, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val service = Axis.getService(FestivalService::class.java)!!

        fun events() = calendar.tables["events"].orEmpty()
        // One background task writes each event, then its reminder, then the database rows.
        fun storedCount(): Int {
            var count = 0
            Thread { count = FestivalManager.getFestivalDao()?.loadFestivals()?.size ?: 0 }.apply { start(); join() }
            return count
        }
        for (i in 0 until 300) {
            ShadowLooper.idleMainLooper()
            if (events().size >= 3 && calendar.tables["reminders"].orEmpty().size >= 3 && storedCount() == 3) break
            Thread.sleep(100)
        }
        val titles = events().map { it.getAsString(CalendarContract.Events.TITLE) }
        assertEquals(setOf("Republic Day", "Holi", "Diwali"), titles.toSet())
        val holi = events().first { it.getAsString(CalendarContract.Events.TITLE) == "Holi" }
        assertEquals(10 * 60 * 1000L, holi.getAsLong(CalendarContract.Events.DTEND) - holi.getAsLong(CalendarContract.Events.DTSTART))
        assertTrue(holi.getAsLong(CalendarContract.Events.DTSTART) > System.currentTimeMillis())
        val calendarId = calendar.tables["calendars"]!!.single().getAsLong("_id")
        assertTrue(events().all { it.getAsLong(CalendarContract.Events.CALENDAR_ID) == calendarId })
        assertEquals(events().map { it.getAsLong("_id") }.toSet(),
            calendar.tables["reminders"]!!.map { it.getAsLong(CalendarContract.Reminders.EVENT_ID) }.toSet())

        // The festivals are kept in the database and in the service's list.
        assertEquals(listOf("Republic Day", "Holi", "Diwali").sorted(), service.getIndiaFestival()!!.map { it.name }.sorted())
        var stored: List<String>? = null
        Thread { stored = FestivalManager.getFestivalDao()!!.loadFestivals()!!.map { it.name } }.apply { start(); join() }
        assertEquals(3, stored!!.size)
    }

    /** Merging the server's list with the festivals already stored keeps each festival once. */
    @Test
    fun aMergeWithStoredFestivalsKeepsEachOnce() {
        val day = 24 * 60 * 60 * 1000L
        val festivals = listOf(FeastInfo("Holi", "Colours", System.currentTimeMillis() + day),
            FeastInfo("Diwali", "Lights", System.currentTimeMillis() + 2 * day))
        Thread { FestivalManager.getFestivalDao()!!.insertAll(festivals) }.apply { start(); join() }
        FestivalManager.setFestivalList(festivals)
        val before = FestivalManager.getFestivalList()
        FestivalManager.scheduleFestivalFetch()
        for (i in 0 until 100) {
            if (FestivalManager.getFestivalList() !== before) break
            Thread.sleep(50)
        }
        val merged = FestivalManager.getFestivalList()!!
        festivals.forEach { festival -> assertEquals(festival.name, 1, merged.count { it == festival }) }
    }

    /**
     * A festival kept in the database holds its tagged description (the merge stores descWithTag),
     * and the next calendar event written for it carries the festival tag once, where it is read.
     */
    @Test
    fun aStoredFestivalsDescriptionKeepsOneTag() {
        val diwali = FeastInfo("Diwali", "Light up your status for Diwali", 0)
        diwali.desc = diwali.descWithTag
        assertEquals(diwali.desc, diwali.descWithTag)
        assertTrue(Axis.getService(CalendarService::class.java)!!.hasIndiaFestivalReminderTag(diwali.descWithTag))
    }
}

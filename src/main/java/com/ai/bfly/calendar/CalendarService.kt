package com.ai.bfly.calendar

import android.content.Context

/**
 * The India-festival calendar service (implemented by app.calendar.IndiaFestivalService): tags
 * action paths of festival reminders, opens the calendar screen and adds the festivals.
 */
interface CalendarService {

    fun appendIndiaFestivalReminderTag(originActionPath: String): String

    fun hasIndiaFestivalReminderTag(actionPath: String): Boolean

    fun startCalendarActivity(context: Context)

    fun addIndiaFestival(context: Context)
}

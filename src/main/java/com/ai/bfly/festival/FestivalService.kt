/*
 * Contract for the festival reminder: an on/off switch, a calendar account check returning an int,
 * and reading, adding and removing the festival list.
 */
package com.ai.bfly.festival

import android.content.Context
import app.feast.FeastInfo
import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface FestivalService {

    fun indiaFestivalReminderOpen(): Boolean

    fun setIndiaFestivalReminderOpen(open: Boolean)

    fun checkCalendarAccount(activity: Context?): Int

    fun getIndiaFestival(): List<FeastInfo>?

    fun addIndiaFestival(activity: Context?)

    fun removeIndiaFestival(activity: Context?)
}

/*
 * Tags action paths with an action_tag=festival query parameter, recognises that tag, opens the
 * calendar reminder screen and starts festival loading. The append and check methods read the same
 * query parameter. A path that already has any action_tag value, festival or not, is returned
 * unchanged, so the tag is added at most once.
 */
package app.calendar

import android.content.Context
import android.net.Uri
import app.log.Logger
import com.ai.bfly.calendar.CalendarService
import com.ai.bfly.calendar.custom.CalendarReminderActivity
import com.ai.bfly.festival.FestivalManager
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = CalendarService::class)
class IndiaFestivalService : CalendarService {
    override fun appendIndiaFestivalReminderTag(originActionPath: String): String {
        return if (!hasIndiaFestivalReminderTag(originActionPath) &&
            Uri.parse(originActionPath).getQueryParameter("action_tag") == null
        ) {
            // Uses & when a query string already exists, so "a/b?x=1" becomes
            // "a/b?x=1&action_tag=festival" and "a/b" becomes "a/b?action_tag=festival".
            val separator = if (originActionPath.contains('?')) "&" else "?"
            "$originActionPath${separator}action_tag=festival"
        } else {
            originActionPath
        }
    }

    override fun hasIndiaFestivalReminderTag(actionPath: String): Boolean {
        val tag = Uri.parse(actionPath).getQueryParameter("action_tag")
        Logger.debug("action tag = $tag")
        return "festival" == tag
    }


    override fun startCalendarActivity(context: Context) {
        CalendarReminderActivity.start(context)
    }

    override fun addIndiaFestival(context: Context) {
        Logger.debug("IndiaFestivalService addIndiaFestival")
        FestivalManager.loadFestivals()
    }

    companion object
}

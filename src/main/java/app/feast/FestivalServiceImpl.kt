/*
 * Implements FestivalService, registered through @ServiceRegister, by delegating work to three
 * helpers. CalendarHelper handles calendar lookup and deletion, FestivalManager loads and returns
 * festivals, and PrefsUtil stores the reminder switch.
 */
package app.feast

import android.content.Context
import app.calendar.CalendarHelper
import com.ai.bfly.festival.FestivalManager
import com.ai.bfly.festival.FestivalService
import com.dralavo.commonutil.system.RuntimeContext
import app.log.Logger
import app.common.util.PrefsUtil
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = FestivalService::class)
class FestivalServiceImpl : FestivalService {

    override fun checkCalendarAccount(context: Context?): Int {
        return CalendarHelper.queryCalendarId(context)
    }

    override fun addIndiaFestival(context: Context?) {
        Logger.log("IndiaFestivalService addIndiaFestival")

        FestivalManager.loadFestivals()
    }

    override fun removeIndiaFestival(context: Context?) {
        Logger.log("SettingService removeIndiaFestival")
        // The context argument is ignored, and deletion uses RuntimeContext's context instead.
        CalendarHelper.deleteCalendars(RuntimeContext.getContext())
    }

    override fun getIndiaFestival(): List<FeastInfo>? {
        // Returns a copy, so callers cannot change FestivalManager's list; it returns null when
        // the manager returns null.
        return FestivalManager.getFestivalList()?.toList()
    }

    override fun setIndiaFestivalReminderOpen(open: Boolean) {
        PrefsUtil.putBoolean("festival_reminder", open)
    }

    override fun indiaFestivalReminderOpen(): Boolean {
        // The reminder counts as on until "festival_reminder" has been written.
        return PrefsUtil.getBoolean("festival_reminder", true)
    }
}

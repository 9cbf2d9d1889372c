/*
 * Turns a past timestamp into a short label. Today gives under a minute, minutes ago or hours ago.
 * The day before gives a yesterday label, and earlier this year gives month-day. Other years give
 * a full date. The two Calendars and two formatters are shared by the object and overwritten on
 * every call.
 */
package app.filecache

import app.common.resource.util.ResourceUtil
import com.ai.fly.base.R
import java.text.SimpleDateFormat
import java.util.Calendar

object RelativeTimeFormatter {
    @JvmField
    val mCurrCalendar: Calendar = Calendar.getInstance()
    @JvmField
    val mTargetCalendar: Calendar = Calendar.getInstance()
    @JvmField
    val MMdd = SimpleDateFormat("MM-dd")
    @JvmField
    val yyyyMMdd = SimpleDateFormat("yyyy-MM-dd")
    fun formatRelativeTime(millis: Long): String {
        val curr = System.currentTimeMillis()
        // times in the future are clamped to now
        val target = if (millis > curr) curr else millis
        mTargetCalendar.timeInMillis = target
        mCurrCalendar.timeInMillis = curr
        if (mCurrCalendar[Calendar.YEAR] == mTargetCalendar[Calendar.YEAR]) {
            val currDays = mCurrCalendar[Calendar.DAY_OF_YEAR]
            val targetDays = mTargetCalendar[Calendar.DAY_OF_YEAR]
            if (currDays == targetDays) {
                // today: minutes or hours ago
                val diffSec = ((curr - target) / 1000).toInt()
                return if (diffSec < 60) {
                    ResourceUtil.getString(R.string.time_zero_min)
                } else if (diffSec < 3600) {
                    ResourceUtil.getString(R.string.time_min_ago, diffSec / 60)
                } else {
                    ResourceUtil.getString(R.string.time_hour_ago, diffSec / 3600)
                }
            } else if (currDays - 1 == targetDays) {
                return ResourceUtil.getString(R.string.time_yesterday)
            } else {
                // this year’s date
                return MMdd.format(mTargetCalendar.time)
            }
        }
        // other years: full date
        return yyyyMMdd.format(mTargetCalendar.time)
    }
}

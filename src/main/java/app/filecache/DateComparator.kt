/*
 * Decides whether two instants fall on the same calendar day in the default time zone. The string
 * variant reads both values as epoch milliseconds and builds a Calendar from each. It then hands
 * both Calendars to isSameDay, which compares era, year and day of year.
 */
package app.filecache

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Calendar

object DateComparator {
    fun isSameDayFromMillis(nowMillis: String?, dataMillis: String?): Boolean {
        // Null or empty input gives false. A value that is not a whole number makes valueOf throw,
        // and the catch below also turns that into false.
        if (TextUtils.isEmpty(nowMillis) || TextUtils.isEmpty(dataMillis)) return false
        try {
            val nowCal = Calendar.getInstance()
            val dataCal = Calendar.getInstance()
            val simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
            val simpleDateFormat2 = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
            val now: Long? = if (nowMillis != null) java.lang.Long.valueOf(
                nowMillis
            ) else null
            val data: Long? = if (dataMillis != null) java.lang.Long.valueOf(
                dataMillis
            ) else null
            // Formatting to a seconds pattern and parsing it back drops the milliseconds but keeps
            // the day.
            val tmpNow = simpleDateFormat1.format(now)
            val newTime = simpleDateFormat2.format(data)
            val tmpNow2 = simpleDateFormat1.parse(tmpNow)
            val tmpNpasse = simpleDateFormat2.parse(newTime)
            nowCal.time = tmpNow2
            dataCal.time = tmpNpasse
            return isSameDay(nowCal, dataCal)
        } catch (parseException: Exception) {
            parseException.printStackTrace()
        }
        return false
    }

    /**
     * Null on either side gives false. Era is compared as well, so the same year number in
     * different eras does not match.
     */
    fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
        return if (cal1 == null || cal2 == null) {
            false
        } else cal1[Calendar.ERA] == cal2[Calendar.ERA] && cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
    }
}

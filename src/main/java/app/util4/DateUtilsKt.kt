/*
 * Formats and splits timestamps with Calendar in the default time zone, and caches
 * SimpleDateFormat instances. formatTime fills placeholder words in a template with zero-padded
 * calendar fields. getDateFormat gives main-thread callers one shared formatter per pattern and
 * other threads a fresh one. Also declares seven empty classes.
 */
package app.util4

import android.os.Looper
import app.log2.LogUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

/**
 * 日期日期时间格式化常用工具类
 *
 */

@JvmField
val formatCache = HashMap<String, SimpleDateFormat>()

fun formatTime(timeMillis: Long, format: String?): String? {
    var formatTimeString: String? = null

    // A null or empty format returns null; an exception during replacement is logged and also
    // returns null.
    if (format != null && format.isNotEmpty()) {
        val c = Calendar.getInstance()
        c.timeInMillis = timeMillis
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH] + 1
        val day = c[Calendar.DAY_OF_MONTH]
        val hour = c[Calendar.HOUR_OF_DAY]
        val min = c[Calendar.MINUTE]
        val sec = c[Calendar.SECOND]

        try {
            // Placeholders are replaced in the order year, mon, day, hour, min, sec. Fields below
            // 10 get a leading zero, so month 3 becomes "03" and 12 stays "12".
            var tempStr = format.replace("year".toRegex(), year.toString())
            tempStr = tempStr.replace("mon".toRegex(), if (month < 10) "0$month" else "" + month)
            tempStr = tempStr.replace("day".toRegex(), if (day < 10) "0$day" else "" + day)
            tempStr = tempStr.replace("hour".toRegex(), if (hour < 10) "0$hour" else "" + hour)
            tempStr = tempStr.replace("min".toRegex(), if (min < 10) "0$min" else "" + min)
            formatTimeString = tempStr.replace("sec".toRegex(), if (sec < 10) "0$sec" else "" + sec)
        } catch (e: Exception) {
            LogUtils.error("TimeUtils", "getFormatTimeString error! ", e)
        }

    }

    return formatTimeString
}

fun getHourOfDay(timeMillis: Long): Int {
    val c = Calendar.getInstance()
    c.timeInMillis = timeMillis
    return c[Calendar.HOUR_OF_DAY]
}

fun getMinuteOfHour(timeMillis: Long): Int {
    val c = Calendar.getInstance()
    c.timeInMillis = timeMillis
    return c[Calendar.MINUTE]
}

fun getDateFormat(format: String): SimpleDateFormat {
    // SimpleDateFormat 非线程安全，仅在主线程复用缓存
    if (Looper.myLooper() == Looper.getMainLooper()) {
        // The map is filled lazily, one formatter per distinct pattern string.
        var pattern = formatCache[format]
        if (pattern == null) {
            pattern = SimpleDateFormat(format)
            formatCache[format] = pattern
        }
        return pattern
    }
    return SimpleDateFormat(format)
}

class DateTagA

class DateTagB

class DateTagC

class DateTagD

class DateTagE

class DateTagF

class DateTagG

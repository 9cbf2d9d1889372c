// Stand-in for com.yy.mobile.util.TimeUtils of the YY mobile utility SDK (not served by any
// registry): formats times with the SDK's word patterns ("year-mon-day hour:min:sec").
package com.yy.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** Today's date in Beijing time (the SDK's server day), as "yyyy-MM-dd". */
    public static String getBeijingTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date());
    }

    public static long curSec() {
        return System.currentTimeMillis() / 1000;
    }

    /** Word pattern to SimpleDateFormat: year, mon, day, hour, min, sec. */
    public static String getFormatTimeString(long millis, String key) {
        String pattern = key.replace("year", "yyyy").replace("mon", "MM").replace("day", "dd")
                .replace("hour", "HH").replace("min", "mm").replace("sec", "ss");
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Whether now is at least offsetDays calendar days after last (a last of 0 always is). */
    public static boolean isOutpaceOffsetDay(long last, long now, int offsetDays) {
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(last);
        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
        cl.set(Calendar.MILLISECOND, 0);
        cl.add(Calendar.DAY_OF_YEAR, offsetDays);
        return now >= cl.getTimeInMillis();
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}

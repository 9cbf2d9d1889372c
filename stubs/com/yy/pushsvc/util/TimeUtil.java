// Stand-in for the maker's push SDK time helper (com.yy.pushsvc.util.TimeUtil), which no registry serves.
package com.yy.pushsvc.util;

import java.util.Calendar;

public class TimeUtil {
    public static boolean compareIsSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}

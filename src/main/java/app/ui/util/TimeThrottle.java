package app.ui.util;

/**
 * Two throttles, each with its own static timestamp, that differ in when the timestamp is updated.
 * isTickWithin records every call, so a steady stream of rapid calls keeps returning true.
 * isCheckWithin records only calls it lets through, so its window counts from the last accepted
 * call.
 */
public class TimeThrottle {
    public static boolean isTickThrottled() {
        return isTickWithin(500L);
    }

    /**
     * @return true 间隔小于time；反之，false
     */
    public static boolean isTickWithin(long time) {
        long nowTime = System.currentTimeMillis();
        long timeInterval = nowTime - sLastTickTime;
        sLastTickTime = nowTime;
        // With a 500 ms window and calls at 1000, 1300 and 1600, the last two return true; the
        // first call ever gives false, and so does a call in the same millisecond.
        return 0 < timeInterval && timeInterval < time;
    }


    public static boolean isCheckThrottled() {
        return isCheckWithin(500L);
    }

    public static boolean isCheckWithin(long time) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - sLastCheckTime;
        // With a 500 ms window, if 1000 was accepted, 1300 returns true and 1600 returns false and
        // becomes the new mark.
        if (0 < timeInterval && timeInterval < time) {
            return true;
        }
        sLastCheckTime = currentTime;
        return false;
    }


    public static long sLastCheckTime;
    public static long sLastTickTime;
}

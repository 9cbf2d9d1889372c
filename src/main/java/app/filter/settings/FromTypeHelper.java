/*
 * Both methods only write a log line; init logs the given string, reset logs a marker, and nothing
 * is stored.
 */
package app.filter.settings;

import com.yy.mobile.util.log.MLog;

public class FromTypeHelper {
    public static void initFromType(String fromType) {
        MLog.info("FromTypeContants", "initFromType [%s]", fromType);
    }

    public static void resetFromType() {
        MLog.info("FromTypeContants", "resetFromType");
    }
}

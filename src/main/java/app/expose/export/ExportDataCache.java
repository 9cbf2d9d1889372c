/*
 * Holds one Bundle in a static field shared process-wide; each setData replaces the previous one
 * and getData returns the latest.
 */
package app.expose.export;

import android.os.Bundle;

import com.yy.mobile.util.log.MLog;

public class ExportDataCache {
    public static Bundle data;

    public static Bundle getData() {
        MLog.info("ExportDataCache", "get Export Cache: %s ", data);
        return data;
    }

    public static void setData(Bundle data) {
        ExportDataCache.data = data;
        MLog.info("ExportDataCache", "set Export Cache: %s ", data);
    }
}

/*
 * Fallback reporter that writes events to the KLog info log and prints errors to standard error.
 */
package app.jalvevan;

import androidx.annotation.NonNull;

import tv.athena.klog.api.KLog;

public class DefaultReportImpl implements ReportService2 {
    @Override
    public void reportEvent(String location, String event, String msg) {
        // The three arguments are labelled function, biName and desc, the interface's own
        // parameter names.
        KLog.i("DefaultReportImpl", "function=" + location
                + ", biName=" + event
                + ", desc=" + msg);
    }

    @Override
    public void reportError(@NonNull Throwable e) {
        e.printStackTrace();
    }
}

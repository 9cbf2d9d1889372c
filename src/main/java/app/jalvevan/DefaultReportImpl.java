package app.jalvevan;

import androidx.annotation.NonNull;

import t.a.i.b.b_2;

/**
 * Fallback reporter that does not forward events anywhere else.
 */
public class DefaultReportImpl implements ReportService2 {
    @Override
    public void reportEvent(String location, String event, String msg) {
        b_2.a("DefaultReportImpl", "function=" + location
                + ", biName=" + event
                + ", desc=" + msg);
    }

    @Override
    public void reportError(@NonNull Throwable e) {
        // Writes the stack trace to standard error only.
        e.printStackTrace();
    }
}

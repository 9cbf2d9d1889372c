/*
 * Reporting contract for named events with a description and for thrown errors.
 */
package app.jalvevan;

import androidx.annotation.NonNull;

public interface ReportService2 {
    void reportEvent(String function, String biName, String desc);

    void reportError(@NonNull Throwable e);
}

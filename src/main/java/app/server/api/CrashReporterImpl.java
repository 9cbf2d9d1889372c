/*
 * Passes errors reported through ReportService2 to Firebase Crashlytics, which records them as
 * non-fatal exceptions. reportEvent has an empty body.
 */
package app.server.api;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.annotation.NonNull;

import app.jalvevan.ReportService2;

/**
 * 错误上报实现
 */
public class CrashReporterImpl implements ReportService2 {

    @Override
    public void reportEvent(String eventId, String tag, String result) {

    }

    @Override
    public void reportError(@NonNull Throwable throwable) {

        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

}

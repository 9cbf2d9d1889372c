/*
 * Timber tree that writes each log line to the Crashlytics log, except messages that start with
 * one of three fixed SDK prefixes.
 */
package app.log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.annotation.NonNull;

import timber.log.Timber;

public class CrashlyticsLogTree extends Timber.Tree {

    @Override
    public void log(int priority, String tag, @NonNull String message, Throwable throwable) {
        // 过滤这几类 SDK 日志，其余写入 Crashlytics
        if (message.startsWith("[ymrsdk]OrangeFilter.applyFrame")
                || message.startsWith("[ymrsdk]H264HwDecoderFilter onFrameAvailable")
                || message.startsWith("[ymrsdk][Encoder]processMediaSample")) {
            return;
        }
        // Priority, tag and message are joined with spaces, e.g. priority 4, tag Player and
        // message started give "4 Player started"; a null tag becomes the text null.
        FirebaseCrashlytics.getInstance().log(priority + " " + tag + " " + message);
    }
}

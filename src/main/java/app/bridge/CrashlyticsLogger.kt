/*
 * Sends editor errors to Firebase Crashlytics as non-fatal reports and messages to Logger2.
 */
package app.bridge

import app.editor2.Logger
import app.log.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogger : Logger {
    override fun logError(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    override fun logMessage(priority: Int, tag: String, message: String) {
        // Logger2 takes the tag before the priority.
        Logger2.log(tag, priority, message);
    }
}

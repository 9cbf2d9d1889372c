package app.ads

import ad.event.EventReporter
import platform.core.log.api.Logger

/**
 * Sends ad events to the log: plain events at debug level, impressions at info level.
 */
class AdLogger : EventReporter {

    override fun reportEvent(tag: String, msg: String) {
        Logger.d(tag, msg)
    }

    override fun trackImpression(tag: String, msg: String) {
        Logger.i(tag, msg)
    }
}

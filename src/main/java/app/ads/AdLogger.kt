/*
 * Forwards ad events to Logger: reportEvent at debug level, trackImpression at info level.
 */
package app.ads

import ad.event.EventReporter
import app.log.Logger

class AdLogger : EventReporter {

    override fun reportEvent(tag: String, msg: String) {
        Logger.debug(tag, msg)
    }

    override fun trackImpression(tag: String, msg: String) {
        Logger.info(tag, msg)
    }
}

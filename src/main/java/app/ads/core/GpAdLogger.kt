/*
 * Routes ad-module events to the event reporter of the current config, dropping them while none is
 * set, and writes plain log lines to the app Logger.
 */
package app.ads.core

import ad.event.EventReporter
import app.log.Logger

object GpAdLogger : EventReporter {
    override fun reportEvent(tag: String, msg: String) {
        GpAdContext.eventReporter?.reportEvent(tag, msg)
    }

    override fun trackImpression(tag: String, msg: String) {
        GpAdContext.eventReporter?.trackImpression(tag, msg)
    }

    /** Ad-module log lines, written to the app log. */
    fun log(tag: String, msg: String) = Logger.info(tag, msg)

    fun info(tag: String, msg: String) = Logger.info(tag, msg)

    fun debug(tag: String, msg: String) = Logger.debug(tag, msg)
}

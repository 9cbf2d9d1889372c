package app.ads.core

import ad.event.EventReporter

/**
 * Forwards to the configured reporter, so events sent before init are dropped.
 */
object GpAdLogger : EventReporter {
    override fun reportEvent(tag: String, msg: String) {
        GpAdContext.eventReporter?.reportEvent(tag, msg)
    }

    override fun trackImpression(tag: String, msg: String) {
        GpAdContext.eventReporter?.trackImpression(tag, msg)
    }
}

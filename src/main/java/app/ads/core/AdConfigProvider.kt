package app.ads.core

import ad.filter.KeyFilter

/**
 * The ad views' read-only view of the ad configuration set in GpAdServiceImpl.init.
 */
object AdConfigProvider {
    /** Ad ids this filter accepts get no ad view; null before init. */
    val filter: KeyFilter?
        get() = GpAdContext.filter
}

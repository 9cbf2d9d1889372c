package app.fly.wallpaper.common

import app.stats.StatsReporter

/**
 * The wallpaper service's statistics: events, and the start and end of the time a page (the
 * wallpaper while paused) is shown, reported through StatsReporter.
 */
object PageStatistics {
    @JvmStatic
    fun onEvent(key: String) = StatsReporter.getInstance().onEvent(key)

    @JvmStatic
    fun onPageStart(page: String) = StatsReporter.getInstance().onEvent("PageStart", page)

    @JvmStatic
    fun onPageEnd(page: String) = StatsReporter.getInstance().onEvent("PageEnd", page)
}

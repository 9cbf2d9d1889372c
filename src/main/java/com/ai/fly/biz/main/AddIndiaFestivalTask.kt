/*
 * Runnable that logs an AddIndiaFestival stats event and, when Axis provides a CalendarService,
 * asks it to add India festivals using the application context.
 */
package com.ai.fly.biz.main

import com.ai.bfly.calendar.CalendarService
import com.dralavo.commonutil.system.RuntimeContext
import app.stats.StatsReporter
import tv.athena.core.axis.Axis

internal object AddIndiaFestivalTask : Runnable {
    override fun run() {
        StatsReporter.get().onEvent("AddIndiaFestival")
        Axis.getService(CalendarService::class.java)?.let {
            val ctx = RuntimeContext.getApplicationContext()
            it.addIndiaFestival(ctx)
        }
    }
}

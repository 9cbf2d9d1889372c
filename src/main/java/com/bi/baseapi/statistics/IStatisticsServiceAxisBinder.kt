/*
 * Each buildAxisPoint call returns a new StatisticsServiceImpl as the IStatisticsService
 * implementation for the Axis provider.
 */
package com.bi.baseapi.statistics

import app.statistics.music.StatisticsServiceImpl
import tv.athena.core.axis.AxisProvider

class `IStatisticsService$$AxisBinder`: AxisProvider<IStatisticsService> {
    override fun buildAxisPoint(l: Class<IStatisticsService>): IStatisticsService = StatisticsServiceImpl()
}

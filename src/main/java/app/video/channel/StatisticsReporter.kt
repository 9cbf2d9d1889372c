/*
 * Adapts the channel SDK's statistics callback to StatsReporter, using the overload without a data
 * map when data is null.
 */
package app.video.channel

import f.s.channel.StatisticReporter
import app.stats.StatsReporter

/**
 * 统计事件上报。
 * 将频道 SDK 内部的统计事件转发到主模块的统计上报。
 */
class StatisticsReporter : StatisticReporter {
    override fun report(cid: String, label: String, data: HashMap<String, String>?) {
        if (data != null) {
            StatsReporter.get().report(cid, label, data)
        } else {
            StatsReporter.get().report(cid, label)
        }
    }
}

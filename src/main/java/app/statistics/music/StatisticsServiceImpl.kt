/*
 * Registered as the IStatisticsService, it writes a music path's source code and a timestamp into
 * the shared RecordStatistics.recordStats object. The code chooses which pair of extra fields
 * receives them. Codes "1" and "2" each have their own pair, and every other code shares a third
 * pair. reportUserMusic does nothing.
 */
package app.statistics.music

import app.wellato.RecordStatistics
import app.music.source.MusicSourceMapper
import com.bi.baseapi.statistics.IStatisticsService
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IStatisticsService::class)
class StatisticsServiceImpl : IStatisticsService {

    override fun collectMusicInfo(fromPath: String, timestamp: Long) {
        RecordStatistics.recordStats.apply {
            musicFlag = MusicSourceMapper.toSourceCode(fromPath)
            when (musicFlag) {
                "1" -> {
                    extraParamH = timestamp.toString()
                    extraParamI = MusicSourceMapper.toSourceCode(fromPath)
                }
                "2" -> {
                    extraParamP = timestamp.toString()
                    extraParamL = MusicSourceMapper.toSourceCode(fromPath)
                }
                else -> {
                    extraParamJ = timestamp.toString()
                    extraParamK = MusicSourceMapper.toSourceCode(fromPath)
                }
            }
        }
    }

    override fun reportUserMusic(timestamp: Long) {
    }
}

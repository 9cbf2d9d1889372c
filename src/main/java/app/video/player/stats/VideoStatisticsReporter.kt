/*
 * Receives player statistics strings, parses each into a key-value map, and files the result as a
 * normal or an error entry. Each entry becomes a Firebase event built from a fixed set of fields.
 * It is also appended to a JSON array cache that is uploaded through ReportHelper. Remote config
 * under "video_player_setting" switches each of the four outputs on or off. The caches are shared
 * state, so the methods that touch them are synchronized on the object.
 */
package app.video.player.stats

import android.text.TextUtils
import analytics.FirebaseTracker
import app.video.cache.QueryParser
import app.video.cache.listener.CompositePlaybackListener
import app.remoteconfig.RemoteConfigCenter
import app.stats.StatsReporter
import com.ai.fly.base.report.ReportHelper
import com.ai.fly.base.report.ReportType
import com.ai.fly.video.bean.VideoPlayerSetting
import com.google.gson.Gson
import app.log.Logger
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

object VideoStatisticsReporter : CompositePlaybackListener() {
    /**
     * Error entries waiting for upload; replaced with a new array after each upload attempt.
     */
    private var cacheStatistics = JSONArray()
    private var cacheNormalStatistics = JSONArray()
    /**
     * Reused buffers for the Firebase event parameters, refilled by copyFields on every report.
     */
    private val normalLogFields = HashMap<String, String>()
    private val errorLogFields = HashMap<String, String>()

    /**
     * With a threshold of 1, every entry is uploaded within the recordStatistics call that adds
     * it, so both caches are empty again once that call returns.
     */
    private val flushThreshold = 1

    override fun onStatistics(url: String, statistics: String, firstFrameMs: String) {
        val map = QueryParser.parseQuery(statistics)
        if (map != null) {
            map.put("firstFrameMs", firstFrameMs)
            // Adds a 50-character prefix for long URLs. An 80-character URL gets a
            // video_url_substring of its first 50 characters, while a 55-character one gets none.
            if (!TextUtils.isEmpty(map["video_url"])) {
                map["video_url"]?.let {
                    if (it.length > 60) {
                        map.put("video_url_substring", it.substring(0, 50))
                    }
                }
            }

            onStatisticsReady(map)
            Logger.info(
                "ReportVideoLog",
                "视频链接：${map["video_url"]}  播放器统计数据：$statistics"
            )
            // The map is serialized through Gson into a separate JSONObject for the cache.
            recordStatistics(map, JSONObject(Gson().toJson(map)))
        }
    }

    fun copyFields(
        map: ConcurrentHashMap<String, String>,
        logFields: HashMap<String, String>
    ) {
        // Clearing first keeps keys from a previous report out of the next event; absent values
        // are stored as empty strings, so every event carries the same key set.
        logFields.clear()

        logFields["video_url"] = map["video_url"] ?: ""
        logFields["errcode"] = map["errcode"] ?: ""
        logFields["sysModel"] = map["sysModel"] ?: ""
        logFields["buf_count"] = map["buf_count"] ?: ""
        logFields["videocodec"] = map["videocodec"] ?: ""
        logFields["fstfrm_cost"] = map["fstfrm_cost"] ?: ""
        logFields["buf_total_time"] = map["buf_total_time"] ?: ""
        logFields["video_url_substring"] = map["video_url_substring"] ?: ""
        logFields["fstfrm_decode_cost"] = map["fstfrm_decode_cost"] ?: ""
        logFields["header_demux_cost"] = map["header_demux_cost"] ?: ""
        logFields["demux_fstfrm__wait_cost"] = map["demux_fstfrm__wait_cost"] ?: ""
        logFields["conn_time"] = map["conn_time"] ?: ""
        logFields["fstfrm_dl_cost"] = map["fstfrm_dl_cost"] ?: ""
        logFields["dl_cost_time_ms"] = map["dl_cost_time_ms"] ?: ""
        logFields["dns_time"] = map["dns_time"] ?: ""
        logFields["fstfrm_demux_cost"] = map["fstfrm_demux_cost"] ?: ""
        logFields["pure_fstfrm_demux_cost"] = map["pure_fstfrm_demux_cost"] ?: ""
        logFields["bitrate"] = map["bitrate"] ?: ""
        logFields["width"] = map["width"] ?: ""
        logFields["height"] = map["height"] ?: ""
        logFields["network"] = map["network"] ?: ""
        logFields["firstFrameMs"] = map["firstFrameMs"] ?: ""
        logFields["play_time"] = map["play_time"] ?: ""
    }

    @Synchronized
    fun flushAll() {
        uploadNormalCache()
        uploadErrorCache()
    }

    @Synchronized
    fun recordStatistics(map: ConcurrentHashMap<String, String>, obj: JSONObject) {
        // An entry counts as normal only when errcode is "10000" and buf_count is missing, empty
        // or "0". For example, errcode "10000" with buf_count "2" is filed as an error.
        if ("10000" == map["errcode"] && (TextUtils.isEmpty(map["buf_count"]) || "0" == map["buf_count"])) {
            reportNormalToFirebase(map)

            cacheNormalStatistics.put(obj)
            if (cacheNormalStatistics.length() >= flushThreshold) {
                uploadNormalCache()
            }
        } else {
            reportErrorToFirebase(map)

            cacheStatistics.put(obj)
            if (cacheStatistics.length() >= flushThreshold) {
                // An error flushes both caches, not only the error cache.
                flushAll()
            }
        }
    }

    @Synchronized
    fun uploadErrorCache() {
        if (cacheStatistics.length() > 0) {
            // The cache is reset even when settings are missing or error upload is disabled, so
            // such entries are discarded rather than kept for later.
            getPlayerSetting()?.setting?.let {
                if (it.uploadErrorVideoLog) {
                    val maps: MutableMap<String, String> = ConcurrentHashMap()
                    maps["VideoPlayerStatisticsList"] = cacheStatistics.toString()

                    ReportHelper
                        .buildAndReport(ReportType.VideoPlayerStatistics, maps)
                }
            }

            cacheStatistics = JSONArray()
        }
    }

    fun reportErrorToFirebase(map: ConcurrentHashMap<String, String>) {
        getPlayerSetting()?.setting?.let {
            if (it.uploadErrorVideoLogFireBase) {
                copyFields(map, errorLogFields)
                StatsReporter.getInstance().getService(FirebaseTracker::class.java)
                    ?.reportEvent("VideoErrorLog", "", errorLogFields)
            }
        }

    }

    @Synchronized
    fun uploadNormalCache() {
        if (cacheNormalStatistics.length() > 0) {
            getPlayerSetting()?.setting?.let {
                if (it.uploadNormalVideoLog) {
                    val maps: MutableMap<String, String> = ConcurrentHashMap()
                    maps["VideoPlayerNormalStatisticsList"] =
                        cacheNormalStatistics.toString()

                    ReportHelper
                        .buildAndReport(ReportType.VideoPlayerNormalStatisticsList, maps)

                }
            }
            cacheNormalStatistics = JSONArray()
        }
    }

    fun reportNormalToFirebase(map: ConcurrentHashMap<String, String>) {
        getPlayerSetting()?.setting?.let {
            if (it.uploadNormalVideoLogFireBase) {
                copyFields(map, normalLogFields)
                StatsReporter.getInstance().getService(FirebaseTracker::class.java)
                    ?.reportEvent("VideoNormalLog", "", normalLogFields)
            }
        }
    }

    fun getPlayerSetting(): VideoPlayerSetting? {
        // Reads the remote setting, falling back to a fresh default VideoPlayerSetting.
        return RemoteConfigCenter.getObjectWithDefault(
            "video_player_setting",
            VideoPlayerSetting::class.java,
            VideoPlayerSetting()
        )
    }

    fun onStatisticsReady(map: ConcurrentHashMap<String, String>) {
    }

}

/*
 * The shared instance builds a download manager whose configuration takes the device id and
 * country from the channel options and a cache directory named after a session id. It then
 * registers itself as the manager's event listener. The session id is made once from the current
 * time in milliseconds and reused, so the directory name stays stable. The nested data classes
 * carry per-video preparation state, and PrepareVideoInfo prints either a stored message or a
 * waiting line with its position.
 */
package com.obdelia.luluchatchannel.player

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.yy.transvod.download.CronetConfig
import com.yy.transvod.download.DownloadManager
import com.yy.transvod.download.IDownloadManager
import com.yy.transvod.download.OnEventListener
import com.yy.transvod.yyplayer.UrlOption
import f.s.channel.ChannelManager
import java.io.File

class SmallVideoPrepareManager: OnEventListener {
    companion object {
        val instance = SmallVideoPrepareManager()
    }

    @JvmField
    var sessionId: String = ""

    var downloadManager: DownloadManager? = null

    /**
     * Setup runs only when the application is set; otherwise downloadManager stays null.
     */
    init {
        if (ChannelManager.application != null) {
            // The elvis throw covers the second read of the property after the null check.
            val application: Application = ChannelManager.application ?: throw NullPointerException()
            val videoPrepareLogDir = ensureCacheDir(application)
            Log.i("VideoPrepare", "SmallVideo cacheDir=$videoPrepareLogDir")

            val option = ChannelManager.option
            val vDeviceId = option?.deviceId
            val country = ChannelManager.option?.country

            val cronetConfig = CronetConfig("")
            val configure = IDownloadManager.DownloadManagerConfigure(
                    "YOUR_APP_ID",
                    vDeviceId,
                    country,
                    videoPrepareLogDir,
                    application,
                    null,
                    cronetConfig
            )
            downloadManager = DownloadManager(configure)
            // Registering this object sends the manager's events back to this listener.
            downloadManager?.setEventListener(this)
        }
    }

    fun setPaused(paused: Boolean) {
    }

    fun getSessionId(): String {
        // An empty id becomes the current epoch milliseconds as text and is kept, so later calls
        // and the cache path use the same value.
        if (sessionId.isEmpty()) {
            sessionId = "${System.currentTimeMillis()}"
        }
        return sessionId
    }

    fun ensureCacheDir(context: Context): String {
        return try {
            val option = ChannelManager.option
            // With cacheDir "/data/c" and session "123", the directory is /data/c/123 and the
            // result is "/data/c/123/". A null option prints the text null in the path.
            val logDir = File("${option?.cacheDir}/${getSessionId()}")
            if (!logDir.exists()) {
                // When mkdirs fails, the method returns an empty string instead of a path, and
                // callers get no exception.
                if (!logDir.mkdirs()) {
                    Log.i("VideoPrepare", "Can't create video cache dir $logDir")
                    return ""
                }
            }
            "${logDir.absolutePath}/"
        } catch (e: Exception) {
            // Any exception from the file checks is logged, and the method then returns an empty
            // string.
            Log.e("VideoPrepare", "Set log dir error", e)
            ""
        }
    }

    @Keep
    data class CalculatePrepare(val baseInfo: VideoItem, val percent: Int)

    @Keep
    data class ProtocolUrlInfo(var url: String, var protocol: UrlOption)

    @Keep
    data class PrepareVideoInfo(
            var position: Int,
            var baseInfo: VideoItem?,
            var url:String?,
            var preParedLevel: Int = 0,
            var success: Boolean = false,
            var targetPercent: Float = 0.2f,
            var hasStartPrepared: Boolean = false
    ) {
        /**
         * msg is declared outside the constructor, so equals, hashCode and copy ignore it.
         * toString shows msg when it is set, otherwise a line such as "pos:3 wait" followed by a
         * newline.
         */
        var msg: String? = null
        override fun toString(): String {
            return when (msg) {
                null -> {
                    String.format("pos:%d wait \n", position)
                }
                else -> {
                    msg!!
                }
            }
        }
    }
}

/*
 * A bound service with no behaviour of its own; FileTransferProcess hands its class to
 * ServiceForegroundHelper when it raises foreground state, and LocalBinder returns this instance
 * to callers.
 */
package tv.athena.filetransfer.impl.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 *
 * @USE 服务提升用辅助前台Service
 *
 */
internal class ForegroundAssistService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return LocalBinder()
    }

    internal inner class LocalBinder : Binder() {
        fun getService(): ForegroundAssistService {
            return this@ForegroundAssistService
        }
    }
}

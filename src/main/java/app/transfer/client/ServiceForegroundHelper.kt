/*
 * Moves a Service into the foreground with a notification whose id is the process id. On API
 * levels below 18, startForeground calls the target service's startForeground directly; on later
 * levels that method makes no call. ForegroundConnection handles a bound ForegroundAssistService:
 * both services enter the foreground with the same id and notification, then the assist service
 * leaves the foreground and is unbound.
 */
package app.transfer.client

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.Process

import app.log.Logger
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.filetransfer.impl.service.ForegroundAssistService

/**
 *
 * @Description: 让服务以前台方式运行的辅助类
 */
internal class ServiceForegroundHelper(targetService: Service) {
    private var connection: ForegroundConnection? = null

    private var service: Service? = targetService

    fun startForeground(serviceClass: Class<out ForegroundAssistService?>?) {
        val notification = buildNotification(0)
        // The null check needs a notification that was built successfully; the call then builds
        // another one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && notification != null) { // API < 18 可以不需要关联服务直接启动，显示notification
            service?.startForeground(processId,
                buildNotification(0))
        }
    }

    fun stopForeground() {
        // Passing true also removes the notification.
        service?.stopForeground(true)
    }

    /**
     * Any exception is swallowed and null is returned, so callers must check for null; build() is
     * used from API 16, and the older notification property below that.
     */
    private fun buildNotification(resId: Int): Notification? {
        var notification: Notification? = null
        try {
            val intent = Intent(service, FileTransferProcess::class.java)
            val pendingIntent = PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
            val builder = Notification.Builder(service)
            notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) builder.setSmallIcon(
                resId).setContentIntent(pendingIntent).build() else {
                builder.setSmallIcon(resId).setContentIntent(pendingIntent).notification
            }
        } catch (e: Exception) {
        }
        return notification
    }

    private inner class ForegroundConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Logger.info(TAG, "onServiceConnected")
            (binder as ForegroundAssistService.LocalBinder).getService().also {
                val notification = buildNotification(ICON_ID)
                if (null != notification) {
                    // Both services use the same id and notification, so they post the same
                    // notification.
                    it.startForeground(processId, notification)
                    service?.startForeground(processId, notification)
                }
                // The assist service then leaves the foreground and removes its notification,
                // while the target service stays in the foreground.
                it.stopForeground(true)
                service?.unbindService(connection)
                // Cleared after unbinding, so this connection instance is not used again.
                connection = null
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger.debug(TAG, "onServiceDisconnected")
        }
    }

    companion object {
        private const val ICON_ID = 10211211
        private const val TAG = "ServiceForegroundHelper"
        /**
         * The pid is used as the notification id, so both startForeground calls in a process share
         * it.
         */
        private val processId: Int = Process.myPid()
    }
}

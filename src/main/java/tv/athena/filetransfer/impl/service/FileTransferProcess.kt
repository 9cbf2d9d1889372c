/*
 * Runs as a bound Android service: clients send command messages to the binder from onBind, and
 * IncomingHandler passes them to ServiceMessageManager. As a QueueCallback it counts active tasks.
 * The first task added acquires a partial wake lock and raises foreground state, and removing the
 * last one releases and lowers them. onCreate must build the manager and wake lock before any task
 * callback, because both fields stay null until then. A Timer started in onCreate sends a
 * heartbeat message every 2 seconds until onDestroy cancels it.
 */
package tv.athena.filetransfer.impl.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import app.transfer.callback.QueueCallback
import app.transfer.client.ServiceForegroundHelper
import app.transfer.client.ServiceMessageManager
import app.transfer.config.TimeoutConfig
import app.log.Logger
import java.util.Timer
import java.util.TimerTask
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.util.WellatoRepoprt
import tv.athena.http.api.IHttpService
import app.core.biz.util.log.configure

/**
 * 30 × 60 × 1000 = 1,800,000 ms, so a lock taken at the first task lapses by itself after 30
 * minutes.
 */
const val WAKE_LOCK_TIMEOUT = 30 * 60 * 1000L
/**
 * Heartbeat period in ms; the first run follows START_DELAY_TIME, which is immediate.
 */
const val INTERVAL_TIME = 2000L
const val START_DELAY_TIME = 0L

/**
 *
 * @USE服务进程
 *
 */
internal class FileTransferProcess : Service(), QueueCallback {

    private var serviceMessageManager: ServiceMessageManager? = null

    private var wakeLock: PowerManager.WakeLock? = null

    private var timer: Timer? = null

    /**
     * Only the 0→1 and 1→0 transitions touch the wake lock and foreground state, so each
     * onTaskAdded needs exactly one matching onTaskRemoved.
     */
    private var activeCount = 0

    /**
     * Handler() binds to the looper of the thread that builds the service, so incoming commands
     * run on that thread.
     */
    private val mMessenger = Messenger(IncomingHandler())

    private var foregroundNotifier: ServiceForegroundHelper? = null
    private var foregroundPending = true

    override fun onTaskAdded() {
        // With two tasks added, the count goes 0→1 (lock acquired, foreground shown) and then 1→2,
        // which changes nothing.
        activeCount++
        if (activeCount == 1) {
            // A failure in acquire or startForeground is logged rather than thrown back into the
            // queue that called this.
            tryCatchError {
                wakeLock?.acquire(WAKE_LOCK_TIMEOUT)
                updateForeground(true)
            }
        }
    }

    override fun onTaskRemoved() {
        activeCount--
        if (activeCount == 0) {
            tryCatchError {
                // The isHeld check skips release when the lock has already lapsed, since releasing
                // a lock that is not held throws.
                wakeLock?.takeIf { it.isHeld }?.release()
                updateForeground(false)
            }
        }
    }

    /**
     * Catches every Throwable and logs only its message.
     */
    private fun tryCatchError(called: () -> Unit) {
        try {
            called()
        } catch (e: Throwable) {
            Logger.error(TAG, "error ignore ${e.message}")
        }
    }

    /**
     * 初始化相关Service模块
     *
     */
    private fun initServices() {
        serviceMessageManager = ServiceMessageManager(this)
        // A partial lock keeps the CPU running while the screen may be off; it is only created
        // here, and onTaskAdded acquires it.
        wakeLock = (this.getSystemService(Context.POWER_SERVICE) as PowerManager)
            .newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                FileTransferProcess::class.java.canonicalName
            )
    }

    /**
     * Creates the helper on the first show; a hide before any show does nothing.
     */
    private fun updateForeground(show: Boolean) {
        if (show) {
            if (null == foregroundNotifier) {
                foregroundNotifier = ServiceForegroundHelper(this)
            }
            foregroundNotifier?.startForeground(ForegroundAssistService::class.java)
        } else {
            foregroundNotifier?.stopForeground()
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        Logger.info(TAG, "service bind:" + intent.toString())
        return mMessenger.binder
    }

    override fun onCreate() {
        Logger.info(TAG, "FileTransmissionService onCreate")
        WellatoRepoprt.init()
        // This must run before the timer starts and before tasks arrive, because the heartbeat and
        // the wake lock go through the fields set here.
        initServices()
        if (foregroundPending) {
            updateForeground(true)
            foregroundPending = false
        }
        // When Axis has no IHttpService, the null-checked chain skips this step.
        Axis.getService(IHttpService::class.java)?.config()?.apply()
        // ILogService has no config to apply: this process's log set-up is the app's configure().
        configure(this)
        // This is the Service's own stopForeground, not the helper's method used by
        // updateForeground.
        stopForeground(true)
        timer = Timer()
        // Runs on the Timer's background thread: once at 0 ms and then every 2000 ms, about 30
        // times a minute.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                //与MainProcess返回初始化超时时间.
                val bundle = Bundle()
                // The reply code (the main process reads it under "bundle_respond3") marks the
                // heartbeat; the timeout itself travels as the message.
                bundle.putInt("bundle_respond3", TimeoutConfig.TransferCodes.CONNECT())
                bundle.putInt("bundle_respond_msg", TimeoutConfig.timeout)
                val message = Message.obtain()
                message.data = bundle
                try {
                    // The send is skipped while the manager or its messenger is null; a failed
                    // send is logged and the timer keeps running.
                    serviceMessageManager?.messenger?.send(message)
                } catch (err: Exception) {
                    Logger.warn(TAG, "serviceMessageManager?.serviceMessenger?.send(message) exception: ${err.message}")
                }
            }

        }, START_DELAY_TIME, INTERVAL_TIME)

    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }


    /**
     * 服务进程命令消息处理Handler。
     *
     */
    @SuppressLint("HandlerLeak")
    internal inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            Logger.info(TAG, "收到文件传输命令")
            // If the manager is null, the message is dropped.
            serviceMessageManager?.onMessage(msg)
        }
    }

    companion object {
        private const val TAG = "FileTransmissionService"
    }

}

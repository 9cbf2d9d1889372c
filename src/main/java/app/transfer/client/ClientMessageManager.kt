/*
 * Runs Messenger-based messaging between the client and the file transfer service process.
 * bindService must run first: sendWhenConnected keeps reposting itself every 50 ms until
 * onServiceConnected sets serviceMessenger, and sendMessage drops anything sent while it is null.
 * Each outgoing message carries replyMessenger, so service replies come back on the main thread to
 * handleResponse. handleResponse sends them to the callback registered for the reply's url. If the
 * service disconnects, every registered callback gets a timeout failure, the map is cleared, the
 * service is bound again and pendingCount returns to 0.
 */
package app.transfer.client

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import java.util.concurrent.ConcurrentHashMap

import app.log.Logger
import app.transfer.config.TimeoutConfig
import app.transfer.status.TaskStatus
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.util.RuntimeInfo

/**
 * @Description 上传下载能力通信
 */
object ClientMessageManager {
    private val TAG = "ClientMessageManager"
    /**
     * Holds one callback per url, shared by registerCallback, handleResponse and onServiceLost;
     * terminal replies remove the entry.
     */
    private val callbacks = ConcurrentHashMap<String, IFileTransferCallback>()
    /**
     * Set as replyTo on every outgoing message so the service's replies are delivered to
     * ClientReplyHandler.
     */
    val replyMessenger = Messenger(ClientReplyHandler())

    /**
     * In this object it is only decremented, on the connect reply code, and reset to 0 when the
     * service is lost.
     */
    internal var pendingCount = 0
    /**
     * Null before onServiceConnected and again after a disconnect; while null, sendWhenConnected
     * keeps retrying.
     */
    private var serviceMessenger: Messenger? = null
    private var isBound = false

    /**
     * 单次连接的回调
     *
     * @param url      远端url
     * @param callBack 传输回调，已存在同一 url 的回调时不注册
     */
    internal fun registerCallback(url: String, callBack: IFileTransferCallback): Boolean {

        // The first registration for a url wins: a duplicate url returns false and keeps the
        // callback already stored.
        return if (callbacks[url] == null) {
            callbacks[url] = callBack
            true
        } else false
    }

    /**
     * 启动文件传输服务进程
     */
    internal fun bindService() {

        val serviceIntent = Intent(RuntimeInfo.getAppContext(), FileTransferProcess::class.java)
        serviceIntent.action = "tv.athena.filetransfer.impl.service.FileTransferProcess"
        serviceIntent.addCategory("android.intent.category.DEFAULT")
        // BIND_AUTO_CREATE creates the service if it is not running; the connection arrives later,
        // asynchronously, through serviceConnection.
        RuntimeInfo.getAppContext()?.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        // Lets unbindService unbind only once per bind.
        isBound = true
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // This is called when the connection with the service has been
            // established.
            Logger.info(TAG, className.className)
            // Wrapping the binder lets sendMessage reach the service; queued DelayedSend runnables
            // send on their next try.
            serviceMessenger = Messenger(service)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            serviceMessenger = null
            // Fails and clears every pending callback, then binds again.
            onServiceLost()
        }
    }

    /**
     * 取消绑定服务
     */
    internal fun unbindService() {
        if (isBound) {
            RuntimeInfo.getAppContext()?.unbindService(serviceConnection)
            isBound = false
        }
    }

    //服务未连接时，稍后重试发送
    internal class DelayedSend constructor(
        private val bundle: Bundle, private val what: Int
    ) :
        Runnable {
        override fun run() {
            sendWhenConnected(bundle, what)
        }

    }

    /**
     * Polls with no retry limit: with no messenger yet, it reposts itself on the main looper 50 ms
     * later with the same bundle and what.
     */
    internal fun sendWhenConnected(bundle: Bundle, what: Int) {
        if (serviceMessenger == null) {
            Handler(Looper.getMainLooper()).postDelayed(
                DelayedSend(bundle, what), 50
            )
        } else {
            sendMessage(bundle, what)
        }
    }

    @SuppressLint("HandlerLeak")
    private class ClientReplyHandler : Handler(Looper.getMainLooper()) {
        /**
         * Runs on the main looper, so every callback in handleResponse runs on the main thread.
         */
        override fun handleMessage(msg: Message?) {
            msg?.let {
                handleResponse(it)
            }
        }
    }

    /**
     * 发送数据给服务端
     */
    internal fun sendMessage(data: Bundle?, what: Int) {

        Logger.verbose(TAG, "send msg to service")
        val msg = Message.obtain()
        msg.data = data
        msg.what = what

        //这很关键，因为就是用来接收服务端包医给你发来的数据
        //如果不需要接收就不用写这个了
        msg.replyTo = replyMessenger
        // A RemoteException is only logged, and the caller gets no failure signal.
        try {
            if (serviceMessenger != null) {
                serviceMessenger!!.send(msg)
            }
        } catch (e: RemoteException) {
            Logger.error(TAG, "send error", e)
        }
    }

    /**
     * Reads the url from "bundle_respond1" and the code from "bundle_respond3"; a missing url
     * becomes "" and finds no callback. For example, code 1005 with bundle_respond_msg 40 calls
     * onProgress(40) and keeps the callback, while 1006 calls onSuccess and removes it. Codes with
     * no branch are ignored.
     */
    private fun handleResponse(msg: Message) {
        val data = msg.data

        data?.let {
            val url: String = data.getString("bundle_respond1") ?: ""
            val which: Int = data.getInt("bundle_respond3")

            val callback: IFileTransferCallback? = callbacks[url]
            if (which == 1001) {
                // For 1001 only a false flag counts; it reports a creation failure and drops the
                // callback.
                if (!data.getBoolean("bundle_respond_msg")) {
                    if (callback != null) {
                        callback!!.onFailure(
                            TaskStatus.TransferErrors.transferFail(),
                            "传输任务创建失败！"
                        )
                    }
                    callbacks.remove(url)
                }
            } else if (which == 1003) {
                if (data.getBoolean("bundle_respond_msg") && callback != null) {
                    callback!!.onStart()
                }
            } else if (which == 1004) {
                if (data.getBoolean("bundle_respond_msg")) {
                    if (callback != null) {
                        callback!!.onCanceled()
                    }
                    callbacks.remove(url)
                }
            } else if (which == 1007) {
                if (callback != null) {
                    callback!!.onFailure(
                        TaskStatus.TransferErrors.taskFailed(),
                        data.getString("bundle_respond_msg") ?: "文件传输失败！"
                    )
                }
                callbacks.remove(url)

            } else if (which == 1006) {
                if (callback != null) {
                    callback!!.onSuccess(data.getString("bundle_respond_msg") ?: "")
                }
                callbacks.remove(url)
            } else if (which == 1005) {

                if (callback != null) {
                    callback!!.onProgress(
                        data.getInt("bundle_respond_msg")
                    )
                }
            } else if (which == TimeoutConfig.TransferCodes.CONNECT()) {
                --pendingCount
            }
            // Makes the let block return Unit instead of the value of the if chain.
            Unit
        }
    }

    /**
     * 服务断开时：让所有正在执行的任务运行回调，来声明任务异常，然后重新绑定服务
     */
    private fun onServiceLost() {
        // Unbinds first so isBound is cleared before bindService runs again.
        unbindService()
        // Each callback is told of the failure before the map is cleared, so none is dropped
        // silently.
        val urlList = callbacks.keys
        for (url in urlList) {

            val callback: IFileTransferCallback? = callbacks[url]
            callback?.onFailure(
                TaskStatus.TransferErrors.timeOut(),
                "filetransfer timeout exception!!!"
            )
        }
        callbacks.clear()
        bindService()
        pendingCount = 0
    }
}

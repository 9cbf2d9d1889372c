/*
 * Relays file-transfer work between a client process and a TransferCenter over Android Messengers.
 * onMessage takes the reply Messenger from each incoming Message. It then turns upload and
 * download requests into tasks, or passes pause, start and cancel requests on by url.
 * TransferCenter reports back through onEvent, which packs each event into a Bundle for that
 * Messenger. Nothing is sent until a first message has set the messenger.
 */
package app.transfer.client

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import app.log.Logger
import app.transfer.callback.QueueCallback
import app.transfer.callback.TransferEvents
import app.transfer.center.TransferCenter
import app.transfer.config.TimeoutConfig
import app.transfer.model.FileTransferTask
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo

/**
 * 传输服务与主进程之间的消息收发
 */
class ServiceMessageManager(callback: QueueCallback) : TransferEvents{

    /**
     * This object is passed in as the TransferEvents sink, so task events come back through
     * onEvent.
     */
    private var transferManager: TransferCenter? = TransferCenter(callback, this)
    var messenger: Messenger? = null
        private set

    /**
     * 把传输事件发送到绑定端
     */
    override fun onEvent(url: String, code: Int, response: Any){
        val bundle = Bundle()
        bundle.putString("bundle_respond1", url)
        bundle.putInt("bundle_respond3", code)
        // The payload's type depends on the code: 1001, 1003 and 1004 carry a Boolean, 1005 an
        // Int, and 1006 and 1007 a String; any other code sends only the url and code. The casts
        // sit outside the try, so a mismatched payload throws ClassCastException.
        when (code) {
            1001, 1003, 1004 -> bundle.putBoolean("bundle_respond_msg", response as Boolean)
            1005 -> bundle.putInt("bundle_respond_msg", response as Int)
            1006, 1007 -> bundle.putString("bundle_respond_msg", response as String)
        }
        val msg = Message.obtain()
        msg.data = bundle
        try {
            messenger?.send(msg)
        } catch (e: Throwable) {
            Logger.error("ServiceMessageManager", "send error", e)
        }

    }


    /**
     * 处理主进程传过来的消息
     */
    fun onMessage(msg: Message?){
        msg?.let {
            // Every message replaces the reply target, so later events go to the latest sender, or
            // nowhere if replyTo is null.
            messenger = it.replyTo
            Logger.info("ServiceMessageManager", "---------${msg.what}")
            val bundle = msg.data
            when {
                msg.what == 2002 -> {
                    // The class loader must be set before getParcelable so the bundle can
                    // unmarshal the UploadInfo class.
                    bundle.classLoader = UploadInfo::class.java.classLoader
                    val uploadInfo = bundle.getParcelable<UploadInfo>("upload_info") as UploadInfo

                    Logger.info("ServiceMessageManager", "upload url-----:${uploadInfo.url}")
                    val fileTransferTask = FileTransferTask(uploadInfo.url, 1001, 2002, null, uploadInfo)
                    transferManager?.createTask(fileTransferTask)
                }
                msg.what == 2001 -> {
                    bundle.classLoader = DownloadInfo::class.java.classLoader
                    val downloadInfo = bundle.getParcelable<DownloadInfo>("download_info") as DownloadInfo
                    Logger.info("ServiceMessageManager", downloadInfo.url)
                    val fileTransferTask = FileTransferTask(downloadInfo.url, 1001, 2001, downloadInfo)
                    transferManager?.createTask(fileTransferTask)
                }
                msg.what == 1003 -> {
                    transferManager?.pause(bundle.getString("url"))
                }
                msg.what == 1008 -> {
                    transferManager?.start(bundle.getString("url"))
                }
                msg.what == 1004 -> {
                    transferManager?.cancel(bundle.getString("url"))
                }
                // This branch is checked after the fixed codes, so if TimeoutConfig.timeout equals
                // one of them, that earlier branch wins. Otherwise the code is echoed back as
                // bundle_respond3.
                msg.what == TimeoutConfig.timeout -> {
                    val timeoutBundle = Bundle()
                    timeoutBundle.putInt("bundle_respond3", TimeoutConfig.timeout)
                    val timeoutMsg = Message.obtain()
                    timeoutMsg.data = timeoutBundle
                    try {
                        messenger?.send(timeoutMsg)
                    } catch (e: Throwable) {
                        Logger.error("ServiceMessageManager", "send error", e)
                    }
                }
                else -> {}
            }
        }
    }
}

/*
 * Registers as the IFileTransferService implementation, binding to the transfer process through
 * ClientMessageManager on init and unbinding on unInit. upload registers the caller's callback
 * under the upload URL, then sends the UploadInfo in a Bundle with code 2002 once connected.
 */
package app.transfer.service

import android.os.Bundle
import app.transfer.client.ClientMessageManager
import app.transfer.status.TaskStatus
import app.log.Logger
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.UploadInfo

@ServiceRegister(serviceInterface = IFileTransferService::class)
class TransferService : IFileTransferService, AxisLifecycle {

    object ServiceHolder

    override fun init() {
        Logger.info("DownloadService", "--------------------FileTransferService init --------------")
        ClientMessageManager.bindService()
    }

    override fun unInit() {
        ClientMessageManager.unbindService()
    }

    override fun upload(uploadInfo: UploadInfo, callback: IFileTransferCallback) {
        Logger.debug("DownloadService", "接收上传任务")
        // When registration fails, the request is refused at once with TaskStatus.pending as the
        // error code.
        if (ClientMessageManager.registerCallback(uploadInfo.url, callback)) {
            val bundle = Bundle()
            bundle.putParcelable("upload_info", uploadInfo)
            //上传指令
            ClientMessageManager.sendWhenConnected(bundle, 2002)
        } else {
            callback.onFailure(TaskStatus.pending, "任务以存在队列中，请勿重复执行任务。")
            Logger.warn("DownloadService", "任务以存在队列中，请耐心等候。")
        }
    }


}

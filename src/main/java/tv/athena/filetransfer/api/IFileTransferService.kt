package tv.athena.filetransfer.api

/**
 * Transfers run in the file-transfer process (FileTransferProcess); registered by
 * app.transfer.service.TransferService.
 */
interface IFileTransferService {
    /** Queues an upload of uploadInfo's parts to uploadInfo.url; callback gets its outcome. */
    fun upload(uploadInfo: UploadInfo, callback: IFileTransferCallback)
}

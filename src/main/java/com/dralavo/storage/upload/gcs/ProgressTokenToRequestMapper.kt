/*
 * Maps the storage token response to a GcsUploadRequest for the captured file path by delegating
 * to GcsUploader.createUploadRequest.
 */
package com.dralavo.storage.upload.gcs

import com.dralavo.common.ZCOMM.StorageTokenRsp
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import io.reactivex.functions.Function

class ProgressTokenToRequestMapper(
        private val filePath: String
) : Function<StorageTokenRsp, GcsUploadRequest> {

    override fun apply(stsRsp: StorageTokenRsp): GcsUploadRequest {
        return GcsUploader.createUploadRequest(stsRsp, filePath)
    }
}

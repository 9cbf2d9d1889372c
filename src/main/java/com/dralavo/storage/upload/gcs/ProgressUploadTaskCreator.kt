/*
 * Final stage of the progress pipeline: wraps the request, which now carries its uploadUrl, and
 * the shared upload API in a GcsMultiUploadCall and returns TaskFactory's Observable of
 * UploadResult.
 */
package com.dralavo.storage.upload.gcs

import app.common.rx.TaskFactory
import app.upload.gcs.GcsMultiUploadCall
import app.upload.log.UploadResult
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import io.reactivex.Observable
import io.reactivex.functions.Function

object ProgressUploadTaskCreator : Function<GcsUploadRequest, Observable<UploadResult>> {

    override fun apply(uploadRequest: GcsUploadRequest): Observable<UploadResult> {
        return TaskFactory.create(GcsMultiUploadCall(
                uploadRequest, GcsUploader.uploadApi
        ))
    }
}

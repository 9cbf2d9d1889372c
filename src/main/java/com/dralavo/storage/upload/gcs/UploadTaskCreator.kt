/*
 * Final stage of the plain pipeline: wraps the request, which now carries its uploadUrl, and the
 * shared upload API in a GcsUploadCall exposed as an Observable through CallObservableAdapter.
 */
package com.dralavo.storage.upload.gcs

import app.task.CallObservableAdapter
import app.upload.gcs.GcsUploadCall
import app.upload.log.UploadResult
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import io.reactivex.Observable
import io.reactivex.functions.Function

object UploadTaskCreator : Function<GcsUploadRequest, Observable<UploadResult>> {
    override fun apply(uploadRequest: GcsUploadRequest): Observable<UploadResult> {
        return CallObservableAdapter.fromTask(GcsUploadCall(
                uploadRequest, GcsUploader.uploadApi
        ))
    }
}

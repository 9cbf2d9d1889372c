/*
 * Opens a resumable upload session for the plain pipeline. It sends a JSON cache-control body with
 * the file's MIME type, byte length and bearer token, then its nested mapper stores the response's
 * location header as the request's uploadUrl. It differs from the progress starter only in how a
 * failed reply is handled.
 */
package com.dralavo.storage.upload.gcs

import app.util.mime.getMimeType
import app.upload.log.Logger
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.IOException

class ResumableUploadStarter(
        private val filePath: String
) : Function<GcsUploadRequest, Observable<GcsUploadRequest>> {

    override fun apply(uploadRequest: GcsUploadRequest): Observable<GcsUploadRequest> {
        val resumeUrl = uploadRequest.gcsResumableMateUrl()
        Logger.logInfo("GcsUploader", "uploadFile resumeUrl:$resumeUrl")
        // A null cacheControl becomes "", so the body is {"cacheControl":""} rather than empty.
        val cacheControl: String = uploadRequest.cacheControl ?: ""
        val jsonCacheControl: String = GcsUploader.toCacheControlJson(cacheControl)
        Logger.logInfo("GcsUploader", "cacheControl:$jsonCacheControl")
        // The token value is never logged, only whether one exists.
        Logger.logInfo("GcsUploader", "token:" + (if (uploadRequest.token.isNullOrEmpty()) "" else "<hidden>"))
        // contentLength is taken from the UTF-8 byte count of this same JSON string, so the header
        // and body agree; a missing file reports an uploadLength of 0.
        val body = RequestBody.create(MediaType.parse("application/json"), jsonCacheControl)
        val resumeObj = GcsUploader.uploadApi
                .getUploadLocation(
                        uploadUrl = resumeUrl,
                        mimeType = getMimeType(File(filePath)),
                        uploadLength = File(filePath).length().toString(),
                        authorizationToken = "Bearer ${uploadRequest.token}",
                        contentType = "application/json; charset=UTF-8",
                        contentLength = jsonCacheControl.toByteArray().size.toString(),
                        body = body
                )

        return resumeObj.observeOn(Schedulers.io())
                .map(UploadLocationMapper(uploadRequest))
    }

    class UploadLocationMapper(private val uploadRequest: GcsUploadRequest) :
            Function<Response<ResponseBody>, GcsUploadRequest> {

        override fun apply(response: Response<ResponseBody>): GcsUploadRequest {
            // On a non-2xx reply the error body is closed before throwing IOException with the
            // status code, and the Observable then ends with that error, so the upload step never
            // runs.
            if (!response.isSuccessful) {
                response.errorBody()?.close()
                throw IOException("Resumable session start failed: HTTP ${response.code()}")
            }
            val head = response.headers()
            // The header lookup is case-insensitive; a missing header leaves uploadUrl null on the
            // shared request.
            val location = head.get("location")
            Logger.logInfo("GcsUploader", "uploadFile location:$location")
            uploadRequest.uploadUrl = location
            return uploadRequest
        }
    }
}

/*
 * Opens a resumable upload session for the progress pipeline. It sends a small JSON body holding
 * the cache-control setting, together with the file's MIME type, its byte length and a bearer
 * token. Its nested mapper then copies the returned location header into the same GcsUploadRequest
 * for the final upload step.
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

class ProgressResumableUploadStarter(
        private val filePath: String
) : Function<GcsUploadRequest, Observable<GcsUploadRequest>> {

    override fun apply(uploadRequest: GcsUploadRequest): Observable<GcsUploadRequest> {
        val resumeUrl = uploadRequest.gcsResumableMateUrl()
        Logger.logInfo("GcsUploader", "uploadFileWithProgress resumeUrl:$resumeUrl")

        // A missing cacheControl still sends a body, {"cacheControl":""}, rather than none.
        val cacheControl: String = uploadRequest.cacheControl ?: ""
        val jsonCacheControl: String = GcsUploader.toCacheControlJson(cacheControl)
        Logger.logInfo("GcsUploader", "cacheControl:$jsonCacheControl")
        // Only whether a token is present is logged; the token value itself never reaches the log.
        Logger.logInfo("GcsUploader", "token:" + (if (uploadRequest.token.isNullOrEmpty()) "" else "<hidden>"))

        // The declared content length counts UTF-8 bytes, not characters, so it matches this body
        // even for non-ASCII values. uploadLength is File.length(), which is 0 for a missing file.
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
                .map(ProgressUploadLocationMapper(uploadRequest))
    }

    class ProgressUploadLocationMapper(private val uploadRequest: GcsUploadRequest) :
            Function<Response<ResponseBody>, GcsUploadRequest> {

        /**
         * A non-2xx reply throws, ending the stream before any upload runs. Otherwise the location
         * header, looked up case-insensitively, becomes uploadUrl and is null if the server sent
         * none.
         */
        override fun apply(response: Response<ResponseBody>): GcsUploadRequest {
            if (!response.isSuccessful) throw IllegalStateException("Resumable session start failed: HTTP ${response.code()} ${response.message()}")
            val head = response.headers()
            val location = head.get("location")
            Logger.logInfo("GcsUploader", "uploadFileWithProgress location:$location")
            uploadRequest.uploadUrl = location
            return uploadRequest
        }
    }
}

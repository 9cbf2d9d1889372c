/*
 * Contract with two entry points, each turning a local file path into an Observable stream of
 * UploadResult.
 */
package com.dralavo.storage.upload.core

import androidx.annotation.Keep
import app.upload.log.UploadResult
import io.reactivex.Observable

@Keep
interface Uploader {
    fun uploadFile(filePath: String): Observable<UploadResult>
    fun uploadFileWithProgress(filePath: String): Observable<UploadResult>
}

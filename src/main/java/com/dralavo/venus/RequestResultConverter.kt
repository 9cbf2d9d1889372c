/*
 * Maps a downloader RequestResult onto a VenusResult for the given model directory and type. State
 * 0 gives status 1, state 1 gives status 3 at 0.85, and any other state gives status 2 with the
 * error.
 */
package com.dralavo.venus

import base.shared.download.core.RequestResult
import app.venus.model.VenusResult
import io.reactivex.functions.Function

class RequestResultConverter(
    private val venusFileDir: String?,
    private val venusType: String?
) : Function<RequestResult<Any>, VenusResult> {
    override fun apply(requestResult: RequestResult<Any>): VenusResult {
        return when (requestResult.state) {
            0 -> {
                // A total size of zero or less yields 0 instead of an Infinity or NaN ratio. For
                // example, 50 of 200 bytes gives 0.25, reported as 0.2125.
                val scale = if (requestResult.totalSize <= 0) 0f else {
                    requestResult.downloadedSize * 1.0f / requestResult.totalSize
                }
                VenusResult(
                    requestResult.filePath, venusFileDir, venusType,
                    requestResult.url, 1, scale * 0.85f
                )
            }
            1 -> {
                VenusResult(
                    requestResult.filePath, venusFileDir, venusType,
                    requestResult.url, 3, 0.85f
                )
            }
            else -> {
                VenusResult(
                    requestResult.filePath, venusFileDir, venusType,
                    requestResult.url, 2, requestResult.progress, requestResult.error
                )
            }
        }
    }
}

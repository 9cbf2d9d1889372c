/*
 * Turns a download error into a RequestResult that keeps the path and url and carries the
 * throwable, instead of failing the stream.
 */
package com.dralavo.venus

import base.shared.download.core.RequestResult
import io.reactivex.functions.Function

class ErrorToDownloadResultMapper(
    private val filePath: String,
    private val url: String
) : Function<Throwable, RequestResult<Any>> {
    override fun apply(t: Throwable): RequestResult<Any> {
        return RequestResult(filePath, url, 2, 0, 0, t)
    }
}

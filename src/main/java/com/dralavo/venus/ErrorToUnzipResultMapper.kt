/*
 * Turns an error into a VenusResult with status 5 and the throwable, using the constructor without
 * a progress argument. It keeps the zip path, directory, type and url.
 */
package com.dralavo.venus

import app.venus.model.VenusResult
import io.reactivex.functions.Function

class ErrorToUnzipResultMapper(
    private val zipFilePath: String?,
    private val venusFileDir: String?,
    private val venusType: String?,
    private val url: String?
) : Function<Throwable, VenusResult> {
    override fun apply(t: Throwable): VenusResult {
        return VenusResult(
            zipFilePath,
            venusFileDir,
            venusType,
            url, 5, t
        )
    }
}

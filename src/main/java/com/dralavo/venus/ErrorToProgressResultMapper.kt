/*
 * Turns an error into a VenusResult with status 5, progress 0.88 and the throwable. It keeps the
 * path, directory, type and url, so the result can still be matched to its model.
 */
package com.dralavo.venus

import app.venus.model.VenusResult
import io.reactivex.functions.Function

class ErrorToProgressResultMapper(
    private val zipFilePath: String?,
    private val venusFileDir: String?,
    private val venusType: String?,
    private val url: String?
) : Function<Throwable, VenusResult> {
    override fun apply(t: Throwable): VenusResult {
        return VenusResult(
            zipFilePath, venusFileDir, venusType, url, 5, 0.88f, t
        )
    }
}

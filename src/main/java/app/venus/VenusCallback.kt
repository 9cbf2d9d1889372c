package app.venus

/**
 * Progress of the Venus model downloads, one model type at a time (VenusResourceService.register).
 */
interface VenusCallback {
    /** [progress] is a fraction from 0 to 1. */
    fun onSingleVenusLoading(modelType: String, progress: Float)

    /** [modelPaths] is null when the type's files are not ready (a failed update keeps the old ones). */
    fun onSingleVenusSuccess(modelType: String, modelPaths: Array<String>?)

    fun onSingleVenusFail(modelType: String, e: Throwable?)

    /** The model types this callback hears about; null means none. */
    fun validModelTypeList(): Array<String>?
}

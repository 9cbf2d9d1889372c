/*
 * Holds the resize quality and output image format that ResizeImageTask.ResizeRunnable switches
 * on, built through the chained setters of MediaResizeConfigBuilder. Quality takes the constants 1
 * to 3 and format takes the constant 4. Any other quality value makes a runnable fail.
 */
package app.video.resize

class MediaResizeConfig constructor(
    threadMax: Int,
    @ResizeQualityDef val resizeQuality: Long,
    @OutputFormatDef val outputImageType: Long
) {
    companion object {
        const val RESIZE_QUALITY_540P: Long = 1L
        const val RESIZE_QUALITY_720P: Long = 2L
        const val RESIZE_QUALITY_FULL: Long = 3L

        const val OUTPUT_FORMAT_PNG: Long = 4L
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class ResizeQualityDef

    @Retention(AnnotationRetention.SOURCE)
    annotation class OutputFormatDef

    /**
     * Defaults to threadMax 1, 540P quality and PNG output. Each setter returns the same builder
     * through apply, so calls can be chained.
     */
    data class MediaResizeConfigBuilder constructor(
        private var threadMax: Int = 1,
        @ResizeQualityDef private var resizeQuality: Long = RESIZE_QUALITY_540P,
        @OutputFormatDef private var outputImageType: Long = OUTPUT_FORMAT_PNG
    ) {
        fun setThreadMax(threadMax: Int) = apply { this.threadMax = threadMax }

        fun setResizeQuality(@ResizeQualityDef resizeQuality: Long) =
            apply { this.resizeQuality = resizeQuality }

        fun setOutputImageType(@OutputFormatDef outputImageType: Long) =
            apply { this.outputImageType = outputImageType }

        fun build() = MediaResizeConfig(threadMax, resizeQuality, outputImageType)
    }
}

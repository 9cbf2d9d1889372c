/*
 * Tracks how far a background-video upload has progressed. Fields are filled in as steps finish,
 * and getUploadStage reads them back as a single numeric stage.
 */
package app.template.bgvideo

import app.filecache.VideoMediaInfo

data class BgVideoUploadPendingData(
    var localVideoCover: String? = null,
    var videoCoverUrl: String? = null,
    var bgVideoUrl: String? = null,
    var bgVideoId: Long = 0,
    var videoMediaInfo: VideoMediaInfo? = null
) {
    @Retention(AnnotationRetention.SOURCE)
    annotation class BgVideoMarker {
        object BgVideoUpPhaseType
    }

    /**
     * Stage the upload has reached, judged from the fields filled in so far.
     */
    fun getUploadStage(): Int {
        // Checks run top-down and the first match wins. For example, with a non-empty bgVideoUrl
        // and a non-null videoMediaInfo the result is 5, not 6, and any non-zero bgVideoId gives 7
        // whatever else is set.
        return when {
            bgVideoId != 0L -> {
                7
            }
            !bgVideoUrl.isNullOrEmpty() -> {
                5
            }
            videoMediaInfo != null -> {
                6
            }
            !videoCoverUrl.isNullOrEmpty() -> {
                3
            }
            !localVideoCover.isNullOrEmpty() -> {
                1
            }
            else -> {
                0
            }
        }
    }
}

package app.media.core.probe

/**
 * What MediaProbe read from a media file. Sizes are in pixels as stored (before rotation),
 * durations in milliseconds; 0 means unknown. Fields are plain JVM fields, as the Java callers
 * read them (mediaInfo.width); [duration] is the same length in seconds and [videoCodec] the video
 * codec's short name ("h264", "hevc", ...; empty when unknown).
 */
data class RawMediaInfo(
    @JvmField val path: String,
    @JvmField val width: Int = 0,
    @JvmField val height: Int = 0,
    @JvmField val rotation: Int = 0,
    @JvmField val durationMs: Long = 0,
    @JvmField val bitRate: Int = 0,
    @JvmField val hasVideo: Boolean = false,
    @JvmField val hasAudio: Boolean = false,
    @JvmField val videoCodec: String = ""
) {
    @JvmField
    val duration: Double = durationMs / 1000.0
}

package app.media.core.probe

/**
 * What MediaProbe read from a media file. Sizes are in pixels as stored (before rotation),
 * durations in milliseconds; 0 means unknown.
 */
data class RawMediaInfo(
    val path: String,
    val width: Int = 0,
    val height: Int = 0,
    val rotation: Int = 0,
    val durationMs: Long = 0,
    val bitRate: Int = 0,
    val hasVideo: Boolean = false,
    val hasAudio: Boolean = false
)

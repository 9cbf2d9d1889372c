/*
 * Reads a media file's size, rotation, duration, bit rate, stream presence and video codec into a
 * RawMediaInfo. probe checks that the file exists and reads the metadata with
 * MediaMetadataRetriever. For the codec name it calls videoCodecOf, which opens the file
 * separately with MediaExtractor. Both readers are released in finally blocks, and a failure is
 * logged and turned into null from probe or an empty codec from videoCodecOf.
 */
package app.media.core.probe

import android.media.MediaMetadataRetriever
import app.log.Logger
import java.io.File

/**
 * Reads a media file's stream information with the platform MediaMetadataRetriever.
 */
object MediaProbe {
    private const val TAG = "MediaProbe"

    /**
     * Returns null when the path is null, the file is missing or it can't be read. With verbose the
     * result is logged.
     */
    /** The short name of the first video track's codec, from its MIME type; empty when unknown. */
    private fun videoCodecOf(path: String): String {
        val extractor = android.media.MediaExtractor()
        try {
            extractor.setDataSource(path)
            for (i in 0 until extractor.trackCount) {
                // Tracks with no MIME type are skipped; the first video/ track decides, even when
                // later tracks are video too.
                val mime = extractor.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("video/")) continue
                // Unlisted types keep the part after the slash, so "video/av01" gives "av01".
                return when (mime) {
                    "video/avc" -> "h264"
                    "video/hevc" -> "hevc"
                    "video/mp4v-es" -> "mpeg4"
                    "video/3gpp" -> "h263"
                    "video/x-vnd.on2.vp8" -> "vp8"
                    "video/x-vnd.on2.vp9" -> "vp9"
                    else -> mime.substringAfter('/')
                }
            }
        } catch (e: Exception) {
            // Errors give a warning and fall through to the empty result.
            Logger.warn(TAG, "videoCodecOf: $path: $e")
        } finally {
            extractor.release()
        }
        return ""
    }

    @JvmStatic
    fun probe(path: String?, verbose: Boolean): RawMediaInfo? {
        // An empty path counts as missing, so no retriever is created.
        if (path.isNullOrEmpty() || !File(path).exists()) {
            Logger.warn(TAG, "probe: no file at $path")
            return null
        }
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // Missing or non-numeric values become 0, the value RawMediaInfo treats as unknown; an
            // absent rotation, for example, gives 0.
            fun intOf(key: Int) = retriever.extractMetadata(key)?.toIntOrNull() ?: 0
            // hasVideo and hasAudio only test whether the key is present, whatever its value.
            val info = RawMediaInfo(
                path = path,
                width = intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                height = intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
                rotation = intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION),
                durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L,
                bitRate = intOf(MediaMetadataRetriever.METADATA_KEY_BITRATE),
                hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != null,
                hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null,
                videoCodec = videoCodecOf(path)
            )
            if (verbose) Logger.info(TAG, "probe: $info")
            info
        } catch (e: Exception) {
            Logger.error(TAG, "probe failed: $path", e)
            null
        } finally {
            // A failing release is swallowed so it cannot replace the result already chosen.
            try {
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
    }
}

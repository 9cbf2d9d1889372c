/*
 * Reads a video's metadata from a content Uri into a MediaInfo. Duration, title, bit rate, size
 * and capture frame rate come from MediaMetadataRetriever; a MediaExtractor pass over the tracks
 * then fills the audio and video codec names through mapCodecName. Both native readers are
 * released in finally blocks, so each is freed whether the call returns or throws. Codec mime
 * types that mapCodecName does not know end up as empty strings.
 */
package app.video.local

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import app.media.image.MediaInfo
import com.yy.mobile.util.log.MLog
import java.io.IOException

object MediaInfoUtils {

    /**
     * Duration, bit rate, width and height are parsed with no fallback, so a missing or
     * non-numeric value makes the call throw. Title and frame rate are set only when present. An
     * IOException from the track pass is caught and logged, and the codec names stay unset.
     */
    fun extractVideoInfo(uri: Uri?, context: Context?): MediaInfo {
        val mmr = MediaMetadataRetriever()
        try {
        mmr.setDataSource(context, uri)
        val timeStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        val media = MediaInfo()
        // Metadata duration is in milliseconds, so dividing by 1000 gives seconds: "12500" becomes
        // 12.5.
        media.duration = (timeStr!!.toDouble() / 1000.toDouble())
        MLog.debug("MediaInfoUtils", "videoCodecSupport time:${java.lang.Long.valueOf(timeStr)}")

        val video_titleStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
        MLog.debug("MediaInfoUtils", "videoCodecSupport title:$video_titleStr")
        if (!TextUtils.isEmpty(video_titleStr)) {
            media.filename = video_titleStr
        }

        val video_bitrateStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
        MLog.debug("MediaInfoUtils", "videoCodecSupport bitRate:$video_bitrateStr")
        media.bitRate = (java.lang.Long.valueOf(video_bitrateStr))

        val video_widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        MLog.debug("MediaInfoUtils", "videoCodecSupport width:$video_widthStr")
        media.width = (video_widthStr!!.toInt())

        val video_heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        MLog.debug("MediaInfoUtils", "videoCodecSupport height:$video_heightStr")
        media.height = (video_heightStr!!.toInt())

        val video_frame_rateStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
        MLog.debug("MediaInfoUtils", "videoCodecSupport frameRate:$video_frame_rateStr")
        if (!TextUtils.isEmpty(video_frame_rateStr)) {
            media.frameRate = (video_frame_rateStr!!.toDouble())
        }

        val numtrackStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS)
        MLog.debug("MediaInfoUtils", "videoCodecSupport numTracks:$numtrackStr")

        val mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        MLog.debug("MediaInfoUtils", "videoCodecSupport mimetype:$mimeType")


        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context!!, uri!!, null)
            var trackFormat: MediaFormat
            val numTracks = extractor.trackCount
            // Every track is visited, so when a file has several audio or video tracks, the last
            // one of each kind sets the codec name.
            for (i in 0..numTracks - 1) {
                trackFormat = extractor.getTrackFormat(i)
                val mine = trackFormat.getString(MediaFormat.KEY_MIME)!!
                // The test is a substring match, so any mime containing "audio" is taken as audio
                // before the video test is tried.
                if (mine.contains("audio")) {
                    media.audioCodecName = mapCodecName(mine)
                } else if (mine.contains("video")) {
                    media.videoCodecName = mapCodecName(mine)
                }
                MLog.debug("MediaInfoUtils", "videoCodecSupport mine:$mine")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            extractor.release()
        }

        return media
        } finally {
            mmr.release()
        }
    }

    /**
     * Maps a mime type to a short codec label, e.g. "video/avc" to "h264" and "audio/mpeg" to
     * "mp3". Any other mime, including an unlisted video or audio type such as "video/hevc",
     * yields the empty string.
     */
    fun mapCodecName(codec: String): String {
        var codecName = ""
        when {
            codec.contains("video") -> {
                when (codec) {
                    "video/avc" -> codecName = "h264"
                    "video/3gpp" -> codecName = "h263"
                    "video/mp4v-es" -> codecName = "mpeg"
                    else -> {
                    }
                }
            }
            codec.contains("audio") -> {
                when (codec) {
                    "audio/mp4a-latm" -> codecName = "aac"
                    "audio/mpeg" -> codecName = "mp3"
                    else -> {
                    }
                }
            }
        }

        return codecName
    }
}

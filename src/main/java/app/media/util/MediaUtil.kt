package app.media.util

import java.io.File
import java.util.Locale
import tv.athena.util.RuntimeInfo

/**
 * Media helpers of the template inputs.
 */
object MediaUtil {
    private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mov", "mkv", "avi", "webm", "m4v", "flv", "ts", "mpg", "mpeg", "wmv")

    /**
     * The folder the picker writes segment-type picks into (under the app cache), created on
     * demand.
     */
    @JvmStatic
    fun segmentPickType(): File {
        val dir = File(RuntimeInfo.getAppContext().cacheDir, "segment_pick")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * True when the path names a video file by its extension ("/a/b.MP4" is a video); null, empty
     * or extension-less paths are not.
     */
    @JvmStatic
    fun isVideoPath(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val name = path.substringAfterLast('/')
        val dot = name.lastIndexOf('.')
        if (dot < 0 || dot == name.length - 1) return false
        return name.substring(dot + 1).lowercase(Locale.ROOT) in VIDEO_EXTENSIONS
    }

    /**
     * True when the path lies outside the segment-pick folder, i.e. the pick was not served from
     * the segment cache; a null path counts as external.
     */
    @JvmStatic
    fun isExternalPath(path: String?): Boolean {
        if (path.isNullOrEmpty()) return true
        val cacheDir = segmentPickType().absolutePath + File.separator
        return !File(path).absolutePath.startsWith(cacheDir)
    }
}

/*
 * Describes one input media file: its path, duration, enabled audio and video, size, clip times
 * and media type. Inputs sort by duration alone, and clone gives a shallow copy that shares its
 * clipList with the source.
 */
package app.editor.clip

import com.yy.bi.videoeditor.cropper.SmartClipVideoTask

data class InputVideoInfo(
        var path: String,
        var duration: Long,
        val audioEnabled: Boolean,
        val videoEnabled: Boolean,
        val width: Int,
        val height: Int,
        var clipList: MutableList<Long>,
        val type: SmartClipVideoTask.InputMediaType
) : Cloneable, Comparable<InputVideoInfo> {


    /**
     * Takes the two flags before duration, unlike the primary constructor, and starts with a new
     * empty clipList.
     */
    constructor(path: String,
                enableAudio: Boolean,
                enableVideo: Boolean,
                duration: Long,
                width: Int,
                height: Int,
                type: SmartClipVideoTask.InputMediaType
    ) : this(path, duration, enableAudio, enableVideo, width, height, ArrayList(), type)


    /**
     * Only duration counts, so two inputs with different paths but equal duration compare as 0,
     * and sorting puts the shortest first.
     */
    override fun compareTo(other: InputVideoInfo): Int {
        if (this.duration > other.duration) {
            return 1
        } else if (this.duration == other.duration) {
            return 0
        } else {
            return -1
        }
    }

    override fun toString(): String {
        return "InputVideoInfo(path='$path', duration=$duration)"
    }

    /**
     * Object.clone copies fields shallowly, so the clone holds the same clipList object, and
     * adding to one list shows in both.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): InputVideoInfo {
        return super.clone() as InputVideoInfo
    }
}

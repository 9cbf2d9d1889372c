/*
 * Describes one local photo or video entry: its path, type, duration, a video path that defaults
 * to path, an index and a LocalMediaInfo, plus clipInfo and id kept outside the constructor. The
 * six constructor values go into a Parcel in a fixed order, and the Parcel constructor reads them
 * back in that order. Equality and hashing use only those six, so clipInfo and id affect neither
 * and do not cross a Parcel.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.os.Parcel
import android.os.Parcelable
import com.bi.minivideo.camera.LocalMediaInfo

/**
 * information of local file
 */
data class LocalInfo(
    var path: String?,
    val type: Int, //file type
    var durationMs: Long = 0L, //video duration
    var videoPath: String? = path, //video path
    var index: Int = 0,
    var localMediaInfo: LocalMediaInfo
) : Parcelable {

    companion object {
        /**
         * Values expected in type: photo is 1, video is 2.
         */
        const val TYPE_PHOTO = 0x01
        const val TYPE_VIDEO = 0x02

        @JvmField
        val CREATOR: Parcelable.Creator<LocalInfo> =
            object : Parcelable.Creator<LocalInfo> {
                override fun createFromParcel(source: Parcel): LocalInfo {
                    return LocalInfo(source)
                }

                override fun newArray(size: Int): Array<LocalInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }

    // allowed values for the file type
    @Retention(AnnotationRetention.SOURCE)
    annotation class LocalType;


    /**
     * Reads LocalInfo from a Parcel.
     * clipInfo and id are not parceled.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readInt(),
        source.readLong(),
        source.readString(),
        source.readInt(),
        source.readSerializable() as LocalMediaInfo
    )


    /**
     * cutting information
     */
    var clipInfo: MultiClipVideoInfo? = null

    /**
     * Declared in the body, so data-class copy() does not carry it, and an instance rebuilt from a
     * Parcel has 0.
     */
    var id: Int = 0

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is LocalInfo) {
            return false
        }
        // Compares the six constructor properties, so two entries that differ only in id or
        // clipInfo are equal.
        return path == other.path
                && type == other.type
                && durationMs == other.durationMs
                && videoPath == other.videoPath
                && index == other.index
                && localMediaInfo == other.localMediaInfo
    }

    override fun hashCode(): Int {
        // Folds the same six properties with factor 31, so equal entries hash alike; a null path
        // or videoPath adds 0.
        var result = path?.hashCode() ?: 0
        result = 31 * result + type
        result = 31 * result + durationMs.hashCode()
        result = 31 * result + (videoPath?.hashCode() ?: 0)
        result = 31 * result + index
        result = 31 * result + localMediaInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "LocalInfo(path='$path', type=$type, durationMs=$durationMs, id=$id, videoPath='$videoPath')"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the Parcel constructor's read order (String, Int, Long, String,
     * Int, Serializable); changing one side alone misaligns every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(type)
        dest.writeLong(durationMs)
        dest.writeString(videoPath)
        dest.writeInt(index)
        dest.writeSerializable(localMediaInfo)
    }
}

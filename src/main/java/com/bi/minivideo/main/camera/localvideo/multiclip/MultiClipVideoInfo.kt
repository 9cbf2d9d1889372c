/*
 * Holds one clip job for a source video: the source path and length given at construction, plus
 * mutable output size (540 by 960 by default), start and end times, rotation, progress, success
 * and transcode flags, a job id, a ClipVideoInfo and scrollX. Identity rests on id alone. Only
 * srcPath and videoLength travel through a Parcel.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.os.Parcel
import android.os.Parcelable
import app.video.clip.ClipVideoInfo

data class MultiClipVideoInfo(
        val srcPath: String?, //local path
        val videoLength: Long //video duration

) : Parcelable {
    //output path
    var destPath: String = ""
    //output width
    var destWidth = 540
    //output height
    var destHeight = 960
    //start time
    var clipStart: Long = 0
    //end time
    var clipEnd: Long = 0
    //rotation transform angle
    var rotate: Float = 0f
    //clip starting point
    var clipProgress: Float = 0f
    //video clip success information
    var clipSuccess = false
    //clip task id
    var id: Int = 0
    //is transcode, false only cut, not transcode
    var isTranscode: Boolean = false


    //clip video info
    var clipVideoInfo: ClipVideoInfo = ClipVideoInfo()

    override fun equals(other: Any?): Boolean {
        // Only id decides equality, so two jobs with different paths but the same id, such as both
        // left at 0, are equal; hashCode returns id to match.
        return other is MultiClipVideoInfo && (this === other || id == other.id)
    }

    override fun hashCode(): Int {
        return id
    }

    var scrollX = 0

    /**
     * Reads srcPath and then videoLength, the order writeToParcel uses; every other property keeps
     * its initializer, so a rebuilt copy has destWidth 540, clipEnd 0 and clipSuccess false.
     */
    constructor(source: Parcel) : this(source.readString(), source.readLong()) {
    }

    override fun toString(): String {
        return "MultiClipVideoInfo(srcPath='$srcPath', videoLength=$videoLength, destPath='$destPath', destWidth=$destWidth, destHeight=$destHeight, clipStart=$clipStart, clipEnd=$clipEnd, rotate=$rotate, clipProgress=$clipProgress, clipSuccess=$clipSuccess, id=$id, isTranscode=$isTranscode, clipVideoInfo=$clipVideoInfo, scrollX=$scrollX)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(srcPath)
        dest.writeLong(videoLength)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultiClipVideoInfo> =
            object : Parcelable.Creator<MultiClipVideoInfo> {
                override fun createFromParcel(source: Parcel): MultiClipVideoInfo {
                    return MultiClipVideoInfo(source)
                }

                override fun newArray(size: Int): Array<MultiClipVideoInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }


}

/*
 * Works out the size at which an image or video should be compressed. On construction it reads the
 * original size and rotation from the file. Videos are read through MediaMetadataRetriever, and
 * everything else through image bounds plus EXIF orientation. Width and height are swapped for 90
 * or 270 degree rotations, and the shorter side is scaled to 540 or 720 with the aspect ratio
 * kept. Only path, resizeQuality and mediaType are parceled, so unparceling reruns init and
 * recomputes every derived field from the file, while exif and exifPath are not carried across.
 */
package com.bi.minivideo.main.camera.localvideo.bean

import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.os.Parcelable

import com.bi.minivideo.utils.ImageExifUtils

import java.io.IOException

/**
 * mediaType 2 takes the video branch, and any other value is read as an image.
 */
class ResizeInfo(
    val path: String?,
    val resizeQuality: Long = 1,    // 按哪一种分辨率进行压缩 0-原始分辨率 1-540分辨率 2-720分辨率
    val mediaType: Int
) : Parcelable {

    /**
     * mediaType: 0-未知类型(视为图片类型进行处理) 1-图片类型 2-视频类型
     */
    // 原始分辨率
    val originalWidth: Int
    val originalHeight: Int
    // 真实分辨率（根据发布方向决定）
    val realWidth: Int
    val realHeight: Int
    // 视频时长
    val duration: Long
    // 方向
    val degree: Int
    // isRotateWH = true意味着拍摄视频/图片的时候方向手机是旋转的（宽<高）
    val isRotateWH: Boolean

    // 输出的分辨率
    val outputWidth: Int
    val outputHeight: Int

    // exif信息
    var exif: ImageExifUtils.ImageExif? = null
    var exifPath: String? = null

    /**
     * Reads must follow writeToParcel's order of string, long, int, and the path may come back
     * null.
     */
    constructor(parcel: Parcel): this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt())


    init {
        var tmpWidth = 0
        var tmpHeight = 0
        var tmpDegree = 0
        var tmpDuration = 0L
        // If a metadata value is missing or not numeric, the conversion throws and construction
        // fails, and finally still releases the retriever.
        if (mediaType == 2) {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                mediaMetadataRetriever.setDataSource(path)
                tmpWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                tmpHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                tmpDegree = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
                tmpDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            } finally {
                mediaMetadataRetriever.release()
            }
        } else {
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds, decodeFile only fills in the size and allocates no bitmap;
            // if the file cannot be decoded, outWidth and outHeight are -1.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            tmpWidth = options.outWidth
            tmpHeight = options.outHeight
            tmpDegree = if (path == null) 0 else getExifOrientation(path)
            tmpDuration = 0
        }
        originalWidth = tmpWidth
        originalHeight = tmpHeight
        degree = tmpDegree
        duration = tmpDuration
        // For example, a 1920x1080 video with rotation 90 gets realWidth 1080 and realHeight 1920.
        isRotateWH = (tmpDegree == 90) || (tmpDegree == 270)
        if (isRotateWH) {
            realWidth = originalHeight
            realHeight = originalWidth
        } else {
            realWidth = originalWidth
            realHeight = originalHeight
        }
        // For example, at quality 2 a real size of 1080x1920 is portrait, giving 720 by
        // 720*1920/1080 = 1280. At quality 1, 1920x1080 gives a height of 540 and a width of
        // 540*1.777… = 960. A zero divisor gives Infinity or NaN, which toInt() turns into
        // Int.MAX_VALUE or 0.
        if (resizeQuality == 2L){
            // 720p
            if (realWidth > realHeight) {
                outputHeight = 720
                outputWidth = (720 * (realWidth.toFloat()/realHeight)).toInt()
            } else {
                outputWidth = 720
                outputHeight = (720 * (realHeight.toFloat()/realWidth)).toInt()
            }
        } else if (resizeQuality == 1L){
            // 540p
            if (realWidth > realHeight) {
                outputHeight = 540
                outputWidth = (540 * (realWidth.toFloat()/realHeight)).toInt()
            } else {
                outputWidth = 540
                outputHeight = (540 * (realHeight.toFloat()/realWidth)).toInt()
            }
        } else {
            // 原始分辨率
            outputWidth = realWidth
            outputHeight = realHeight
        }
    }

    /**
     * Only the plain rotations 90, 180 and 270 map to degrees, so a missing tag, a flip or a
     * normal orientation gives 0. An IOException while opening the file is swallowed and also
     * gives 0.
     */
    private fun getExifOrientation(filepath: String): Int {
        var degree = 0
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(filepath)
        } catch (ex: IOException) {

        }
        if (exif != null) {
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
            if (orientation != -1) {
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                }

            }
        }
        return degree
    }

    override fun toString(): String {
        return "ResizeInfo(path='$path', resizeQuality=$resizeQuality, mediaType=$mediaType, originalWidth=$originalWidth, originalHeight=$originalHeight, realWidth=$realWidth, realHeight=$realHeight, duration=$duration, degree=$degree, isRotateWH=$isRotateWH, outputWidth=$outputWidth, outputHeight=$outputHeight)"
    }

    /**
     * Only the constructor inputs are written, because the receiving side recomputes everything
     * else by reading the file again.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(resizeQuality)
        parcel.writeInt(mediaType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResizeInfo> = object : Parcelable.Creator<ResizeInfo> {
            override fun createFromParcel(parcel: Parcel): ResizeInfo {
                return ResizeInfo(parcel)
            }

            override fun newArray(size: Int): Array<ResizeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }


}

package com.bi.minivideo.utils

import android.media.ExifInterface
import java.io.IOException

/**
 * Reads the EXIF block of an image file (orientation, size, time and GPS position).
 */
object ImageExifUtils {

    /** The EXIF values of one image; orientation is an ExifInterface.ORIENTATION_* value. */
    data class ImageExif(
        val orientation: Int,
        val width: Int,
        val height: Int,
        val dateTime: String?,
        val latLong: FloatArray?
    )

    /** The file's EXIF values, or null when it has none or can't be read. */
    @JvmStatic
    fun read(path: String?): ImageExif? {
        if (path.isNullOrEmpty()) return null
        return try {
            val exif = ExifInterface(path)
            val latLong = FloatArray(2)
            ImageExif(
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED),
                exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0),
                exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0),
                exif.getAttribute(ExifInterface.TAG_DATETIME),
                if (exif.getLatLong(latLong)) latLong else null
            )
        } catch (e: IOException) {
            null
        }
    }
}

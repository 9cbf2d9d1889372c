package app.picker.util

import android.content.Context
import java.io.File

/**
 * File helpers of the resource picker.
 */
object PickerFileUtil {
    /**
     * The cropper's output format for a requested one: 1 PNG, 2 JPG, 3 WEBP; anything else gives
     * PNG.
     */
    @JvmStatic
    fun resolveOutputFormat(format: Int): Int = if (format in 1..3) format else 1

    /**
     * The media the loader lists for a picker type: bit 1 images, bit 2 videos (3 both); any other
     * type lists images.
     */
    @JvmStatic
    fun resolveMediaType(type: Int): Int = if (type in 1..3) type else 1

    /** A new file in the app's cache "crop" folder for a cropped image of that output format. */
    @JvmStatic
    fun createOutputFile(context: Context, format: Int): File {
        val dir = File(context.cacheDir, "crop").apply { mkdirs() }
        val extension = when (format) {
            2 -> ".jpg"
            3 -> ".webp"
            else -> ".png"
        }
        return File(dir, "crop_" + System.currentTimeMillis() + extension)
    }
}

package app.picker.util

/**
 * File helpers of the resource picker.
 */
object PickerFileUtil {
    /**
     * The cropper's output format for a requested one: 1 PNG, 2 JPG, 3 WEBP; anything else gives
     * PNG.
     */
    @JvmStatic
    fun formatFor(format: Int): Int = if (format in 1..3) format else 1
}

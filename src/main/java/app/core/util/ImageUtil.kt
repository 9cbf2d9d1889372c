/*
 * Shrinks an image file for upload in two stages, a power-of-two sampled decode and then an exact
 * scale, and writes the result compressed. resizeToPng and resizeToJpeg differ only in the output
 * format they hand to the shared private resize, which does all the work. imageFormat reads only
 * the file header and is independent of resizing.
 */
package app.core.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Image resizing for upload: the picture is scaled so that its shorter side is at most
 * [shortSide] pixels (never enlarged) and written to the destination as PNG or JPEG.
 */
object ImageUtil {

    /**
     * Passed to compress for both formats; PNG is lossless and ignores the quality value.
     */
    private const val JPEG_QUALITY = 90

    @JvmStatic
    @Throws(IOException::class)
    fun resizeToPng(sourcePath: String, destPath: String, shortSide: Int) {
        resize(sourcePath, destPath, shortSide, Bitmap.CompressFormat.PNG)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun resizeToJpeg(sourcePath: String, destPath: String, shortSide: Int) {
        resize(sourcePath, destPath, shortSide, Bitmap.CompressFormat.JPEG)
    }

    /**
     * The format the file is stored in, from its header: PNG, WEBP, or JPEG for anything else.
     */
    @JvmStatic
    fun imageFormat(path: String): Bitmap.CompressFormat {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // When the header can't be read the mime type is null, so only the extension check below
        // can still pick PNG, and anything else ends up as JPEG.
        val mime = options.outMimeType ?: ""
        return when {
            mime.endsWith("png") -> Bitmap.CompressFormat.PNG
            mime.endsWith("webp") -> Bitmap.CompressFormat.WEBP
            path.endsWith(".png", true) -> Bitmap.CompressFormat.PNG
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    private fun resize(sourcePath: String, destPath: String, shortSide: Int, format: Bitmap.CompressFormat) {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(sourcePath, bounds)
        // A bounds-only decode reads just the header; for a file that is not a decodable image the
        // sizes come back non-positive.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IOException("can't decode image $sourcePath")
        }
        val srcShort = Math.min(bounds.outWidth, bounds.outHeight)
        var sample = 1
        // Picks the largest power of two that keeps the short side at or above shortSide. Example:
        // short side 3000, shortSide 720 gives 1500 and 750 (both ≥ 720), so sample becomes 4, and
        // 375 stops the loop.
        while (srcShort / (sample * 2) >= shortSide) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        val decoded = BitmapFactory.decodeFile(sourcePath, options)
            ?: throw IOException("can't decode image $sourcePath")
        val decodedShort = Math.min(decoded.width, decoded.height)
        // Continuing the example, a decoded short side of 750 gives scale 0.96, so a 1000-pixel
        // width becomes 960; a decoded image already at or below shortSide is kept as is.
        val out = if (decodedShort > shortSide) {
            val scale = shortSide.toFloat() / decodedShort
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
        } else {
            decoded
        }
        // Creates missing parent folders so that opening the output stream does not fail.
        File(destPath).parentFile?.mkdirs()
        FileOutputStream(destPath).use { stream ->
            if (!out.compress(format, JPEG_QUALITY, stream)) {
                throw IOException("can't write image $destPath")
            }
        }
        // The identity check keeps the decoded bitmap from being recycled twice when no scaled
        // copy was made.
        if (out !== decoded) out.recycle()
        decoded.recycle()
    }
}

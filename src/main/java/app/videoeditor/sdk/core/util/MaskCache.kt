package app.videoeditor.sdk.core.util

import android.graphics.Bitmap
import android.net.Uri
import android.util.LruCache

/**
 * Keeps the last few segmentation masks per (image, segment mode), so reopening the mask cropper
 * on the same photo skips the segmentation. Recycled bitmaps are never returned.
 */
object MaskCache {
    private const val MAX_ENTRIES = 4
    private val cache = LruCache<String, Bitmap>(MAX_ENTRIES)

    private fun key(uri: Uri, mode: Int) = "$uri#$mode"

    @JvmStatic
    fun get(uri: Uri?, mode: Int): Bitmap? {
        if (uri == null) return null
        val bitmap = cache.get(key(uri, mode)) ?: return null
        if (bitmap.isRecycled) {
            cache.remove(key(uri, mode))
            return null
        }
        return bitmap
    }

    @JvmStatic
    fun put(uri: Uri?, bitmap: Bitmap?, mode: Int) {
        if (uri == null || bitmap == null || bitmap.isRecycled) return
        cache.put(key(uri, mode), bitmap)
    }
}

/*
 * Decodes images from a drawable resource or a file or content Uri in two passes. A bounds-only
 * decode fills the options with the source size, and calculateInSampleSize turns that and a
 * requested size into a sample factor. A second decode then produces an RGB_565 bitmap.
 * setImageResource and setImageURI both go through this with the screen's pixel size as the
 * request, so the view shows a reduced bitmap rather than the full-size image. Failures are logged
 * or printed and end in a null bitmap.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import app.editor.util.DavinciLog

/**
 * 快速将Uri转换为Bitmap同时指定宽高，按照指定的宽高展示图片，通常用于图片编辑中
 */
open class FitSizeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val TAG = "FitSizeImageView"

    /**
     * 净手算法
     *
     * @param options
     * @param reqWidth  the width of ImageView
     * @param reqHeight the height of ImageView
     * @return Sample Size
     */
    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Tries factors 1, 2, 3 and so on until both sides, after integer division, are at most
        // 1.4 times the request; for non-negative requests the first test of each pair is covered
        // by the second. Example: 4000x3000 against 1080x1920 fails at 1 and 2 (4000 and 2000
        // exceed 1512) and stops at 3 (1333 and 1000).
        var inSampleSize = 1
        // 缓冲区
        val wTh = reqWidth
        val hTh = reqHeight
        for (i in 0 until Int.MAX_VALUE) {
            if ((options.outWidth / inSampleSize <= wTh || options.outWidth / inSampleSize <= wTh * 1.4)
                && (options.outHeight / inSampleSize <= hTh || options.outHeight / inSampleSize <= hTh * 1.4)
            ) {
                break
            }
            inSampleSize += 1
        }
        // BitmapFactory rounds a factor that is not a power of two down to one, so 3 decodes like
        // 2 and the result can exceed the 1.4 margin.
        return inSampleSize
    }

    fun decodeUriWithOptions(uri: Uri, options: BitmapFactory.Options): Bitmap? {
        val scheme = uri.scheme
        // Only file and content schemes are opened, both through the content resolver; with
        // inJustDecodeBounds set the decode returns null and only fills options, so null is not by
        // itself an error.
        if (scheme != null && (scheme == "file" || scheme == "content")) {
            try {
                context.contentResolver.openInputStream(uri).use { input ->
                    return BitmapFactory.decodeStream(input, null, options)
                }
            } catch (e: Exception) {
                DavinciLog.logError(TAG, "Unable to open content: $uri" + " ," + e.message)
            }
        } else {
            DavinciLog.logError(TAG, "不支持的Uri: $uri")
        }
        return null
    }

    fun decodeResource(
        @DrawableRes resId: Int,
        reqWidth: Int, reqHeight: Int
    ): Bitmap? {
        val options = BitmapFactory.Options().apply {
            // 只解析图片边沿，获取宽高
            inJustDecodeBounds = true
        }
        // This pass only reads the size into options and returns no pixels.
        BitmapFactory.decodeResource(resources, resId, options)

        // 直接计算最合适的InSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // 真正解析图片
        options.inJustDecodeBounds = false
        // RGB_565 has no alpha channel and uses two bytes per pixel, so any transparency in the
        // source is lost.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        // Any Throwable, an OutOfMemoryError included, yields null.
        return try {
            BitmapFactory.decodeResource(resources, resId, options)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    fun decodeUri(uri: Uri?, reqWidth: Int, reqHeight: Int): Bitmap? {
        var ret: Bitmap? = null
        if (uri != null) {
            val options = BitmapFactory.Options().apply {
                // 只解析图片边沿，获取宽高
                inJustDecodeBounds = true
            }
            // If the Uri cannot be opened, outWidth and outHeight stay 0, the factor falls back to
            // 1, and the second decode fails the same way and returns null.
            decodeUriWithOptions(uri, options)

            // 直接计算最合适的InSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            // 真正解析图片
            options.inJustDecodeBounds = false
            options.inPreferredConfig = Bitmap.Config.RGB_565
            try {
                ret = decodeUriWithOptions(uri, options)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return ret
    }

    override fun setImageResource(@DrawableRes resId: Int) {
        // The request is the full screen size in pixels, whatever this view's own size; a failed
        // decode hands null to setImageBitmap.
        super.setImageBitmap(
            decodeResource(
                resId,
                resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels
            )
        )
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageBitmap(
            decodeUri(
                uri,
                resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels
            )
        )
    }
}

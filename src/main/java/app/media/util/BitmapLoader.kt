/*
 * Decodes images from file, content and android.resource URIs into Bitmaps, optionally downsampled
 * toward a size limit. decodeUri runs openBitmap twice on one Options object: first a bounds-only
 * pass that fills in the dimensions, then the real decode with a sampling factor chosen from them.
 * Failures are printed and return null.
 */
package app.media.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.UnsupportedSchemeException
import android.net.Uri
import java.io.File

private fun calculateInSampleSize(
    options: BitmapFactory.Options,
    reqWidth: Int,
    reqHeight: Int
): Int {
    // Raises the divisor by one until both scaled sides are at most 1.4 times the target. For
    // example, 4000x3000 with a 1000x1000 target stops at 3, giving 1333x1000.
    var inSampleSize = 1

    // 逐步增大采样率，直到宽高都不超过目标尺寸的1.4倍
    for (i in 0 until Int.MAX_VALUE) {
        if (options.outWidth / inSampleSize <= reqWidth ||
            !(options.outWidth / inSampleSize > reqWidth * 1.4)
        ) {
            if (options.outHeight / inSampleSize <= reqHeight ||
                !(options.outHeight / inSampleSize > reqHeight * 1.4)
            )
                return inSampleSize
        }

        inSampleSize++
    }

    return inSampleSize
}

/**
 * 加载图片，自动读取和解析图片信息；支持使用采样率加载图片
 *
 * @param context 上下文
 * @param file 图片文件
 * @param maxWidth 最大加载宽度
 * @param maxHeight 最大加载高度
 * @return 图片结构体
 */
fun decodeFile(context: Context, file: File, maxWidth: Int = 0, maxHeight: Int = 0): Bitmap? {
    return decodeUri(context, Uri.fromFile(file), maxWidth, maxHeight)
}

/**
 * 加载图片，自动读取和解析图片信息；支持使用采样率加载图片
 *
 * @param context 上下文
 * @param uri 图片uri
 * @param maxWidth 最大加载宽度
 * @param maxHeight 最大加载高度
 * @return 图片结构体
 */
fun decodeUri(context: Context, uri: Uri, maxWidth: Int = 0, maxHeight: Int = 0): Bitmap? {
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    openBitmap(context, uri, options)

    // Sampling applies only when both limits are non-zero; otherwise the image is decoded at full
    // size.
    if (maxWidth != 0 && maxHeight != 0)
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight)
    options.inJustDecodeBounds = false
    // Prevents rescaling to the display density, so resource decodes keep their sampled size.
    options.inScaled = false
    var result: Bitmap? = null
    try {
        result = openBitmap(context, uri, options)
    } catch (t: Throwable) {
        t.printStackTrace()
    }

    return result
}

private fun openBitmap(context: Context, uri: Uri, options: BitmapFactory.Options): Bitmap? {
    when (uri.scheme) {
        "file", ContentResolver.SCHEME_CONTENT -> {
            try {
                // File and content URIs both open through the ContentResolver, and use closes the
                // stream after decoding.
                val stream = context.contentResolver.openInputStream(uri)
                stream.use {
                    return BitmapFactory.decodeStream(it, null, options)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        ContentResolver.SCHEME_ANDROID_RESOURCE -> {
            try {
                val prefix = "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/"
                return BitmapFactory.decodeResource(
                    context.resources,
                    uri.toString().removePrefix(prefix).toInt(),
                    options
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        else -> {
            UnsupportedSchemeException(
                "读取图片信息失败，不支持的uri类型:  $uri"
            ).printStackTrace()
        }
    }

    return null
}

fun recycleBitmap(bmp: Bitmap?) {
    // Null and already-recycled bitmaps are ignored.
    bmp?.let {
        if (it.isRecycled) return
        it.recycle()
    }
}

/*
 * Scales an image read from a content Uri and writes it to a file, either copying it unchanged or
 * decoding it at a capped width and optionally composing it onto an sw by sh canvas. On the
 * composing path, fillMode picks the background bitmap and where the image is drawn over it. The
 * encoder is chosen from the output file's extension. The decoded or composed bitmap is then
 * handed to Glide's bitmap pool. Failures are logged rather than thrown, and every stream is
 * closed in the finally block.
 */
package com.yy.bi.videoeditor.utils

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.Options
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import app.editor.util.BitmapUtils
import app.media.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.log.Logger
import tv.athena.util.RuntimeInfo
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class VeImageAutoScaleUtils {

    /**
     * Three groups: FIT modes letterbox on black, WHITE variants letterbox on white, FILL_BLUR
     * letterboxes over a blurred copy, and FILL_CENTER crops to cover the whole canvas.
     */
    enum class FILL_MODE {
        FIT_CENTER,
        FIT_TOP,
        FIT_BOTTOM,
        FIT_CENTER_WHITE,
        FIT_TOP_WHITE,
        FIT_BOTTOM_WHITE,
        FILL_BLUR,
        FILL_CENTER
    }

    companion object Scaler {

        /**
         * Any unrecognised string, or none, falls back to FILL_CENTER, the same as "fillCenter".
         */
        @JvmStatic
        fun parseFillMode(s: String?): FILL_MODE {
            return when (s) {
                "fitCenter" -> FILL_MODE.FIT_CENTER
                "fitBottom" -> FILL_MODE.FIT_BOTTOM
                "fitTop" -> FILL_MODE.FIT_TOP
                "fitCenterWhite" -> FILL_MODE.FIT_CENTER_WHITE
                "fitBottomWhite" -> FILL_MODE.FIT_BOTTOM_WHITE
                "fitTopWhite" -> FILL_MODE.FIT_TOP_WHITE
                "fillBlur" -> FILL_MODE.FILL_BLUR
                "fillCenter" -> FILL_MODE.FILL_CENTER
                else -> FILL_MODE.FILL_CENTER
            }
        }

        /**
         * Matches by suffix and returns null for an empty or unmatched extension; scaleImage then
         * falls back to PNG.
         */
        fun compressFormatFor(extension: String): CompressFormat? {
            var compressFormat: CompressFormat? = null
            if (extension.isNotEmpty()) {
                if (extension.endsWith("png")) {
                    compressFormat = CompressFormat.PNG
                } else if (extension.endsWith("jpg") || extension.endsWith(
                        "jpeg")
                ) {
                    compressFormat = CompressFormat.JPEG
                } else if (extension.endsWith("webp")) {
                    compressFormat = CompressFormat.WEBP
                }
            }
            return compressFormat
        }

        /**
         * 缩放图片
         */
        @JvmStatic
        @Throws(Exception::class)
        fun scaleImage(
                inputUri: Uri,
                outputFile: File,
                sw: Float,
                sh: Float,
                fillMode: FILL_MODE
        ) {
            // Declared outside the try so the finally block can close whichever streams were
            // opened before a failure.
            var fluxIn: InputStream? = null
            var copyIn: InputStream? = null
            var out: BufferedOutputStream? = null
            try {
                val context = RuntimeInfo.getAppContext()

                // A null stream from the resolver makes !! throw, which the catch below logs.
                fluxIn = BufferedInputStream(context.contentResolver.openInputStream(inputUri)!!)
                val opts = Options()
                opts.inJustDecodeBounds = true
                // Reads only the image dimensions into opts, without decoding pixels; the stream
                // is used up by this, so the Glide load below goes back to the Uri.
                BitmapFactory.decodeStream(fluxIn, null, opts)
                fluxIn.close()
                var outWidth = opts.outWidth
                var outHeight = opts.outHeight
                var inSampleSize = 1
                // The file is copied byte for byte only when both sides are under 1500 and neither
                // sw nor sh is set; any other case decodes.
                if (!(outWidth < 1500 && outHeight < 1500 && sw == 0f && sh == 0f)) {
                    // Only the width is capped. For example, 3000x2000 gives scale 2, so it
                    // decodes at 1500x1000, while 1000x3000 is requested at its full size.
                    if (outWidth > 1500) {
                        inSampleSize = 1500
                        val scale = outWidth.toFloat() / inSampleSize
                        outWidth = inSampleSize
                        outHeight = (outHeight / scale).toInt()
                    }
                    // Skips both Glide caches, so the image is decoded fresh from the Uri.
                    var bitmap = Glide.with(context).asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .load(inputUri)
                        .submit(outWidth, outHeight)
                        .get()


                    // Composition needs both sw and sh above zero; otherwise the decoded bitmap is
                    // written as it is.
                    if (sw > 0 && sh > 0) {
                        // FIT modes get a black background and WHITE modes a white one,
                        // FILL_CENTER a black one, and only FILL_BLUR a blurred copy of the image.
                        val bgBmp: Bitmap = when (fillMode) {
                            FILL_MODE.FIT_CENTER, FILL_MODE.FIT_TOP, FILL_MODE.FIT_BOTTOM -> BitmapUtils.createSolidBitmap(
                                Color.BLACK, bitmap.width, bitmap.height)
                            FILL_MODE.FIT_CENTER_WHITE, FILL_MODE.FIT_TOP_WHITE, FILL_MODE.FIT_BOTTOM_WHITE -> BitmapUtils.createSolidBitmap(
                                Color.WHITE, bitmap.width, bitmap.height)
                            FILL_MODE.FILL_CENTER -> BitmapUtils.createSolidBitmap(
                                Color.BLACK, bitmap.width, bitmap.height)
                            FILL_MODE.FILL_BLUR -> {
                                // 模糊后作为背景
                                BitmapUtils.blurBitmap(bitmap, 1f, 10f)
                            }
                        }
                        val bgDrawRect: Rect
                        val ivDrawRect: Rect
                        // Landscape trace with a 1500x1000 bgBmp and a 1080x1920 target: s=1.92,
                        // so the background becomes 2880x1920 at x=-900 and covers the canvas with
                        // the sides cropped. ns=0.72 gives a 1080x720 image at (0,600,1080,1320).
                        if (bgBmp.width >= bgBmp.height) {
                            // 初始化背景尺寸
                            val s = sh / bgBmp.height
                            var w = bgBmp.width * s
                            var h = sh
                            if (w < sw) {
                                h = sh * sw / w
                                w = sw
                            }
                            val x = ((sw - w) / 2).toInt()
                            val y = ((sh - h) / 2).toInt()
                            bgDrawRect = Rect(x, y, x + w.toInt(), y + h.toInt())
                            // 横图，无填充时的目标尺寸计算
                            // 缩放缓存的bitmap为传入的目标尺寸，保持原来的宽高比例缩放
                            val ns = sw / bgBmp.width
                            var nh = bgBmp.height * ns
                            var nw = sw
                            if (nh > sh) {
                                // 当缩放后的高度大于传入的目标高度，保持原来比例，缩小目标宽高
                                nw = sw * sh / nh
                                nh = sh
                            }
                            val nx = ((sw - nw) / 2).toInt()
                            val ny = ((sh - nh) / 2).toInt()
                            ivDrawRect = Rect(nx, ny, nx + nw.toInt(), ny + nh.toInt())
                        } else {
                            // 初始化背景尺寸
                            val s = sw / bgBmp.width
                            var w = sw
                            var h = bgBmp.height * s
                            if (h < sh) {
                                w = sw * sh / h
                                h = sh
                            }
                            // In both branches the background rect ends up at least sw by sh and
                            // centred, so it always covers the whole canvas.
                            val x = ((sw - w) / 2).toInt()
                            val y = ((sh - h) / 2).toInt()
                            bgDrawRect = Rect(x, y, x + w.toInt(), y + h.toInt())
                            // 竖图，无填充时的目标尺寸计算
                            // 缩放缓存的bitmap为传入的目标尺寸，保持原来的宽高比例缩放
                            val ns = sh / bgBmp.height
                            var nw = bgBmp.width * ns
                            var nh = sh
                            if (nw > sw) {
                                // 当缩放后的宽度大于传入的目标宽度，保持原来比例，缩小目标宽高
                                nh = sh * sw / nw
                                nw = sw
                            }
                            val nx = ((sw - nw) / 2).toInt()
                            val ny = ((sh - nh) / 2).toInt()
                            ivDrawRect = Rect(nx, ny, nx + nw.toInt(), ny + nh.toInt())
                        }

                        // 背景图和内容物绘制到canvas上
                        val newBmp = Bitmap.createBitmap(sw.toInt(), sh.toInt(), Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(newBmp)
                        // The background is drawn first so that the image drawn next sits on top
                        // of it.
                        canvas.drawBitmap(bgBmp, null, bgDrawRect, null)
                        when (fillMode) {
                            FILL_MODE.FIT_CENTER, FILL_MODE.FIT_CENTER_WHITE -> canvas.drawBitmap(bitmap, null, ivDrawRect, null)
                            // Because ivDrawRect is centred vertically, shifting it down by its
                            // top offset makes it touch the bottom edge; in the 1080x1920 example
                            // it becomes (0,1200,1080,1920).
                            FILL_MODE.FIT_BOTTOM, FILL_MODE.FIT_BOTTOM_WHITE -> {
                                // 下移到底部绘制
                                val ivRect = Rect(ivDrawRect.left, ivDrawRect.top * 2, ivDrawRect.right, ivDrawRect.bottom + ivDrawRect.top)
                                canvas.drawBitmap(bitmap, null, ivRect, null)
                            }
                            // Keeps the same height with the top at 0; the 1080x720 example
                            // becomes (0,0,1080,720).
                            FILL_MODE.FIT_TOP, FILL_MODE.FIT_TOP_WHITE -> {
                                // 上移到顶部绘制
                                val ivRect = Rect(ivDrawRect.left, 0, ivDrawRect.right, ivDrawRect.bottom - ivDrawRect.top)
                                canvas.drawBitmap(bitmap, null, ivRect, null)
                            }
                            // Draws the image into the covering background rect, so it fills the
                            // canvas and the overflow is cropped.
                            FILL_MODE.FILL_CENTER -> {
                                canvas.drawBitmap(bitmap, null, bgDrawRect, null)
                            }
                            FILL_MODE.FILL_BLUR -> canvas.drawBitmap(bitmap, null, ivDrawRect, null)
                        }
                        // From here on, the composed canvas bitmap is the one that gets written
                        // and pooled.
                        bitmap = newBmp
                    }
                    val extension = outputFile.extension
                    var compressFormat = compressFormatFor(extension)
                    // An unknown extension, or none, is encoded as PNG.
                    if (compressFormat == null) {
                        compressFormat = CompressFormat.PNG
                    }
                    // Written at quality 98; the bitmap is handed to Glide's pool only after this,
                    // so it must not be used after the put.
                    FileUtils.compressBitmap(bitmap, outputFile.absolutePath, compressFormat, 98)
                    if (bitmap != null) {
                        try {
                            if (!bitmap.isRecycled) {
                                Glide.get(RuntimeInfo.getAppContext()).bitmapPool.put(bitmap)
                            }
                        } catch (e: Throwable) {
                            Logger.debug("ImageAutoScaleUtil", "Recycle Bitmap Error Skip %s", e)
                        }
                    }
                } else {
                    // 尺寸较小且未指定目标尺寸时直接复制原图
                    copyIn = context.contentResolver.openInputStream(inputUri)
                    out = BufferedOutputStream(FileOutputStream(outputFile))
                    FileUtils.copyStream(copyIn, out)
                }
            } catch (e: Exception) {
                // The @Throws exception is swallowed here, so callers get no failure signal beyond
                // this log.
                Logger.error("ImageAutoScaleUtil", "scaleImage failed.", e)
            } finally {
                // All three streams are closed here, whichever branch ran or failed.
                FileUtils.closeQuietly(fluxIn)
                FileUtils.closeQuietly(copyIn)
                FileUtils.closeQuietly(out)
            }
        }
    }
}

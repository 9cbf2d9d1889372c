/*
 * Turns files into lazy Bitmap suppliers for covers, and sizes images to fit the screen.
 * getCoverSupplier picks the first usable source: an existing cover file read as an image, an
 * existing picture file read as an image or a video by its guessed MIME type, or else a frame of
 * the receiver video. Image suppliers measure the bounds, fit them inside 60% of the screen, then
 * load through Glide. All decoding waits until get() is called.
 */
@file:JvmName("FileMediaUtilsKt")

package app.core.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Supplier
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.YYImageUtils
import java.io.File
import java.net.URLConnection
import tv.athena.util.RuntimeInfo

fun fileExists(path: String): Boolean = File(path).exists()

fun File.getImageBounds(): BitmapFactory.Options {
    // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
    // pixels, so the result is read from options rather than from the returned value.
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(absolutePath, options)
    return options
}

fun File.getScaledBounds(options: BitmapFactory.Options, width: Int, height: Int): Rect {
    // A zero limit means no limit, so the raw decoded size comes back unscaled and rotation is not
    // checked.
    if (width == 0 || height == 0) {
        return Rect(0, 0, options.outWidth, options.outHeight)
    }

    // Any nonzero value from getRotate swaps the decoded width and height.
    val rotate = YYImageUtils.getRotate(absolutePath)
    val origWidth = if (rotate == 0) options.outWidth else options.outHeight
    val origHeight = if (rotate == 0) options.outHeight else options.outWidth
    val scale = if (origHeight > height || origWidth > width) {
        // The larger ratio wins, keeping the aspect ratio. For example, 4000x3000 into 648x1152
        // gives 3000/1152≈2.6 and 4000/648≈6.17, so scale is about 6.17 and the result is 648x486.
        if (origHeight.toFloat() / height > origWidth.toFloat() / width) {
            origHeight.toFloat() / height
        } else {
            origWidth.toFloat() / width
        }
    } else {
        // Images already within both limits keep their size and are never scaled up.
        1f
    }
    return Rect(0, 0, (origWidth / scale).toInt(), (origHeight / scale).toInt())
}

/**
 * Cover source: the cover image if it exists, else the picture/media file, else a frame of this video.
 */
fun File.getCoverSupplier(covercover: String?, coverpicture: String?): Supplier<Bitmap> {
    return when {
        (covercover != null && fileExists(covercover)) -> File(covercover).supplierByImage()
        (coverpicture != null && fileExists(coverpicture)) -> File(coverpicture).supplierByMedia()
        else -> this.supplierByVideo()
    }
}

fun File.isImageFile(): Boolean {
    // The type is guessed from the file name only. An unknown extension gives null, which counts
    // as not an image and so sends the file to the video path.
    val contentTypeFor: String? = URLConnection.guessContentTypeFromName(absolutePath)
    return contentTypeFor?.contains("image") == true
}

fun File.supplierByMedia(): Supplier<Bitmap> {
    return if (isImageFile()) this.supplierByImage() else this.supplierByVideo()
}

fun File.supplierByImage(): Supplier<Bitmap> {
    return object : Supplier<Bitmap> {
        override fun get(): Bitmap {
            val options = getImageBounds()
            // The target box is 60% of the screen on each side. For example, a 1080x1920 screen
            // gives 648x1152.
            val rect = getScaledBounds(options, (ResolutionUtils.getScreenWidth(RuntimeInfo.getAppContext()) * 0.6).toInt(), (ResolutionUtils.getScreenHeight(RuntimeInfo.getAppContext()) * 0.6).toInt())
            val future =
                Glide.with(RuntimeInfo.getAppContext()).asBitmap().load(this@supplierByImage).apply(RequestOptions.centerCropTransform()).submit(rect.width(), rect.height())
            // This blocks until the Glide load completes, and a failed load surfaces as an
            // exception from get().
            return future.get()
        }
    }
}

fun File.supplierByVideo(): Supplier<Bitmap> {
    return object : Supplier<Bitmap> {
        override fun get(): Bitmap {
            return ThumbnailUtils.createVideoThumbnail(absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
        }
    }
}

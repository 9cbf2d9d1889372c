/*
 * Reads images from the device's external MediaStore, using the app context held by BasicConfig,
 * and hands the results to RxJava as Maybe sources. loadImagesRx wraps queryImages and yields one
 * ImageBean per image row whose file still exists on disk, newest first. loadAlbumsRx wraps
 * buildBucketMap and turns each map entry into an AlbumBucket. Both queries run when a subscriber
 * subscribes, on whatever scheduler it picks. Any exception is printed and replaced by a Throwable
 * with a fixed message.
 */
package f.f.e.o.k.h.y0.album

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.media.image.ImageBean
import com.yy.mobile.config.BasicConfig
import io.reactivex.Maybe
import io.reactivex.MaybeOnSubscribe
import java.io.File

object MediaImageLoader {

    /**
     * selection and selectionArgs go to the content resolver unchanged, so passing null for both
     * matches every image row.
     */
    fun loadImagesRx(jpgOnly: Boolean, selection: String?, selectionArgs: Array<String>?): Maybe<List<ImageBean>> {
        return Maybe.create(MaybeOnSubscribe {
            try {
                it.onSuccess(queryImages(jpgOnly, selection, selectionArgs))
                it.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(Throwable("Loading images error"))
            }
        })
    }

    private fun queryImages(jpgOnly: Boolean, selection: String?, selectionArgs: Array<String>?): List<ImageBean> {
        val images = ArrayList<ImageBean>()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val context = BasicConfig.getInstance().appContext
        // Rows are sorted by DATE_ADDED descending, so the returned list puts the most recently
        // added images first.
        val cursor = context.contentResolver.query(
                imageUri, null, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " desc")
        if (cursor != null) {
            val columnIndex: Int = cursor.getColumnIndex(projection[0])
            while (cursor.moveToNext()) {
                val imagePath = cursor.getString(columnIndex)
                if (TextUtils.isEmpty(imagePath)) {
                    continue
                }

                val imageFile = File(imagePath)
                // With jpgOnly false, every existing file is allowed. With it true, only paths
                // ending in jpg or png, ignoring case, are kept, so a.PNG passes and b.gif is
                // dropped.
                var imageAllowed = !jpgOnly
                if (jpgOnly && (imagePath.endsWith("jpg", true) || imagePath.endsWith("png", true))) {
                    imageAllowed = true
                }
                if (imageFile.exists() && imageAllowed) {
                    // The content Uri is rebuilt from the row id; for example, id 42 gives the
                    // images collection Uri with /42 appended.
                    val imageId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    val imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                    val imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
                    val image = ImageBean(imageId, imageUri, imageName, imagePath)
                    images.add(image)
                }
            }
            cursor.close()
        }

        return images
    }

    fun loadAlbumsRx(): Maybe<List<AlbumBucket>> {
        return Maybe.create(MaybeOnSubscribe {
            try {
                val bucketMap = buildBucketMap()
                val albums = ArrayList<AlbumBucket>()
                for (item in bucketMap) {
                    albums.add(AlbumBucket(item.key, item.value))
                }
                it.onSuccess(albums)
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(Throwable("Loading images error"))
            }
        })
    }

    private fun buildBucketMap(): Map<String, MutableList<String>> {
        // LinkedHashMap keeps insertion order, so the All Photos entry always comes first,
        // followed by the buckets in the order the cursor first reports them.
        val bucketMap = LinkedHashMap<String, MutableList<String>>()
        val allImagePathList = ArrayList<String>()
        bucketMap["All Photos"] = allImagePathList

        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA)
        val context = BasicConfig.getInstance().appContext
        val cursor: Cursor? = context.contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            val bucketId: Int = cursor.getColumnIndex(projection[0])
            val pathId: Int = cursor.getColumnIndex(projection[1])
            while (cursor.moveToNext()) {
                val bucketName = cursor.getString(bucketId)
                val path = cursor.getString(pathId)
                // Rows with no bucket name, no path, or a missing file are left out of both All
                // Photos and their own bucket.
                if (TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(path) || !(File(path).exists())) {
                    continue
                }
                // The contains checks keep each path only once per list. They scan the whole list,
                // so the cost grows with the number of images.
                if (!allImagePathList.contains(path)) {
                    allImagePathList.add(path)
                }
                if (bucketMap.get(bucketName) == null) {
                    bucketMap[bucketName] = ArrayList()
                }
                val bucketList: MutableList<String> = bucketMap[bucketName]!!
                if (!bucketList.contains(path)) {
                    bucketMap[bucketName]!!.add(path)
                }
            }
            cursor.close()
        }

        return bucketMap
    }
}

/*
 * Reads picture paths from MediaStore on one background thread and posts the results to the main
 * thread. load groups the rows into albums by bucket id, so it reports albums and pictures in a
 * single pass. loadAllPhotos skips the grouping, and loadBucketPhotos selects a single bucket.
 * Only the two full loads replace the shared cache behind getCachedPhotos.
 */
package app.album.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.bi.minivideo.main.camera.localvideo.photopick.AlbumInfo;
import com.bi.minivideo.main.camera.localvideo.photopick.PhotoInfo;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the device's pictures from MediaStore (newest first) off the main thread and hands the
 * albums (buckets) or the pictures to the callback on the main thread. The last full list is kept
 * for the photo grid to show at once.
 */
public final class PhotoLoader {
    private static final String TAG = "PhotoLoader";
    private static final PhotoLoader INSTANCE = new PhotoLoader();

    /**
     * A single worker thread runs loads one at a time in the order they are submitted, so their
     * callbacks are posted in that order too.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a caller on the main thread sees the list written by the worker thread.
     */
    private volatile List<PhotoInfo> cachedPhotos;

    public static PhotoLoader getInstance() {
        return INSTANCE;
    }

    /** A copy of the pictures the last full load found, or null before any. */
    public List<PhotoInfo> getCachedPhotos() {
        List<PhotoInfo> photos = cachedPhotos;
        // Returns a copy, so a caller changing it cannot alter what later callers get.
        return photos == null ? null : new ArrayList<>(photos);
    }

    /** The albums, each with its picture count and newest picture as cover; then all pictures. */
    public void load(Context context, final AlbumPickCallback callback) {
        // Only the application context goes into the queued task, so a pending load does not hold
        // on to an Activity.
        final Context app = context.getApplicationContext();
        executor.execute(() -> {
            final Map<String, AlbumInfo> albums = new LinkedHashMap<>();
            final List<PhotoInfo> photos = query(app, null, albums);
            cachedPhotos = photos;
            mainHandler.post(() -> {
                // Albums and pictures arrive in one posted task, albums first.
                callback.onAlbumsLoaded(new ArrayList<>(albums.values()));
                callback.onPhotosLoaded(new ArrayList<>(photos));
            });
        });
    }

    public void loadAllPhotos(Context context, final AlbumPickCallback callback) {
        final Context app = context.getApplicationContext();
        executor.execute(() -> {
            final List<PhotoInfo> photos = query(app, null, null);
            cachedPhotos = photos;
            mainHandler.post(() -> callback.onPhotosLoaded(new ArrayList<>(photos)));
        });
    }

    public void loadBucketPhotos(Context context, final String bucketId, final AlbumPickCallback callback) {
        final Context app = context.getApplicationContext();
        executor.execute(() -> {
            final List<PhotoInfo> photos = query(app, bucketId, null);
            // Bucket results are handed over as they are and leave the cache unchanged.
            mainHandler.post(() -> callback.onPhotosLoaded(photos));
        });
    }

    private List<PhotoInfo> query(Context context, String bucketId, Map<String, AlbumInfo> albums) {
        List<PhotoInfo> photos = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // A null bucket means no selection, so every picture is read.
        String selection = bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] args = bucketId == null ? null : new String[]{bucketId};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            // A null cursor ends the loop at once and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped and are not counted in any album.
                if (path == null) {
                    continue;
                }
                PhotoInfo photo = new PhotoInfo();
                photo.image = path;
                photos.add(photo);
                if (albums != null) {
                    String id = cursor.getString(1);
                    AlbumInfo album = albums.get(id);
                    // The first row of a bucket creates its album, and rows come newest first. So
                    // with three pictures in one bucket, count is 3 and the cover is the newest.
                    if (album == null) {
                        album = new AlbumInfo();
                        album.bucketId = id;
                        album.folder = cursor.getString(2);
                        album.image = path;
                        albums.put(id, album);
                    }
                    album.count++;
                }
            }
        } catch (Exception e) {
            // On failure, the pictures read before the error are still returned.
            MLog.error(TAG, "query pictures failed: " + e);
        }
        return photos;
    }
}

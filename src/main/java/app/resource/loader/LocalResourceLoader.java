/*
 * Queries the external MediaStore for images, videos or both, groups the rows into folders and
 * reports the folder list to a FoldersCallback on the main thread. startLoading or initLoaders
 * starts one LoaderManager loader per enabled media type. Each onLoadFinished hands its cursor to
 * the task executor, where a builder turns rows into LocalResource items, drops those the filters
 * reject, groups them by folder and puts an all-media folder first. Two flags, checked under the
 * instance lock, tell when every enabled type has been built. The builder that finishes last then
 * merges the image and video folders and posts the merged list. stopLoading cancels pending builds
 * and destroys the loaders.
 */
package app.resource.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.filter.DisplayFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import app.common.util.media.MediaSaver;
import app.log.Logger;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * description: 本地媒体资源加载器.
 * <p>
 */
public class LocalResourceLoader {

    /**
     * Columns read for each image row; the builders look each one up by name with getColumnIndex,
     * so their order here does not matter.
     */
    private static final String[] IMAGE_PROJECTION = new String[]{MediaStore.Files.FileColumns._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    /**
     * Video rows also need DURATION, which the video builder uses to skip very short rows and
     * stores on each resource.
     */
    private static final String[] VIDEO_PROJECTION = new String[]{MediaStore.Files.FileColumns._ID,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

    /**
     * Source-only marker placed on the mediaType constructor argument; it adds no check at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadModeMarker {

    }

    private Context context;
    /**
     * Owns the two loaders, which use id 1 for images and id 2 for videos; startLoading,
     * initLoaders and stopLoading must all use the same ids.
     */
    private LoaderManager loaderManager;
    //加载模式: 1 = 图片, 2 = 视频, 3 = 图片和视频.
    private int mediaType = 1;
    /**
     * Filled by the builders on the task executor and read when merging; copy-on-write lists let
     * the posted callback iterate them without ConcurrentModificationException while a later build
     * rewrites them.
     */
    private List<LocalResourceFolder> imageFolders = new CopyOnWriteArrayList<>();
    private List<LocalResourceFolder> videoFolders = new CopyOnWriteArrayList<>();
    /**
     * The list handed to FoldersCallback; it is the same instance every time, and each merge
     * clears and refills it.
     */
    private List<LocalResourceFolder> mergedFolders = new CopyOnWriteArrayList<>();
    private ImageLoaderCallbacks imageCallbacks = new ImageLoaderCallbacks();
    private VideoLoaderCallbacks videoCallbacks = new VideoLoaderCallbacks();
    //本地资源过滤器.
    private ArrayList<DisplayFilter> filters;
    /**
     * Set true when a build for that type finishes, and false when a new cursor arrives or the
     * loader is reset; isLoadCompleteForMode reads them under the instance lock.
     */
    private boolean imageLoaded;
    private boolean videoLoaded;
    /**
     * Used to deliver onFoldersLoaded on the main thread, because builds run through the task
     * executor.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest build task submitted for each type, kept so stopLoading can pass it to
     * YYTaskExecutor.removeTask.
     */
    private Runnable imageRunnable = null;
    private Runnable videoRunnable = null;

    /**
     * mediaType selects loaders by bit: bit 1 enables images and bit 2 enables videos, so 3
     * enables both; a null or empty filters list accepts every resource.
     */
    public LocalResourceLoader(Context context, @NonNull LoaderManager loaderManager
            , @LoadModeMarker int mediaType, ArrayList<DisplayFilter> filters) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.mediaType = mediaType;
        this.filters = filters;
    }

    /**
     * The callback is set before initLoader because LoaderManager may pass an existing loader's
     * cursor to onLoadFinished right away; initLoader reuses a loader that already has the same id
     * instead of querying again.
     */
    public void startLoading(FoldersCallback callback) {
        if (hasImageMode()) {
            imageCallbacks.setCallback(callback);
            loaderManager.initLoader(1, null, imageCallbacks);
        }
        if (hasVideoMode()) {
            videoCallbacks.setCallback(callback);
            loaderManager.initLoader(2, null, videoCallbacks);
        }
    }

    /**
     * Queued builds are removed first so that none is left to run after the loaders are gone;
     * destroying a loader can lead LoaderManager to call onLoaderReset, which closes the kept
     * cursor.
     */
    public void stopLoading() {
        if (imageRunnable != null) {
            YYTaskExecutor.removeTask(imageRunnable);
            imageRunnable = null;
        }
        if (videoRunnable != null) {
            YYTaskExecutor.removeTask(videoRunnable);
            videoRunnable = null;
        }
        if (hasImageMode()) {
            loaderManager.destroyLoader(1);
        }
        if (hasVideoMode()) {
            loaderManager.destroyLoader(2);
        }
    }

    /**
     * Unlike startLoading, restartLoader drops any existing loader with the same id and runs a
     * fresh query; the callbacks keep whatever FoldersCallback startLoading set earlier.
     */
    public void initLoaders() {
        if (hasImageMode()) {
            loaderManager.restartLoader(1, null, imageCallbacks);
        }
        if (hasVideoMode()) {
            loaderManager.restartLoader(2, null, videoCallbacks);
        }
    }

    /**
     * Mode 1 needs only the image flag, mode 2 only the video flag and mode 3 both; any other
     * mediaType value gives false, so no merge or callback happens.
     */
    private boolean isLoadCompleteForMode() {
        return (mediaType == 1 ? imageLoaded :
                (mediaType == 2) ? videoLoaded :
                        (mediaType == 3 && imageLoaded && videoLoaded));
    }

    /**
     * 当加载完成之后,合并各个结果.在加载完成时调用.
     */
    private synchronized void mergeResults() {
        // In mode 3, a folder present in both lists is joined into one; the single-type branches
        // below just copy that type's list.
        if (hasImageMode() && hasVideoMode()) {
            Logger.log("LocalResourceLoder", "mergeResult");
            mergedFolders.clear();
            // If one side is empty there is nothing to join, so the other list is copied as it is.
            if (videoFolders.size() <= 0) {
                mergedFolders.addAll(imageFolders);
                return;
            }
            if (imageFolders.size() <= 0) {
                mergedFolders.addAll(videoFolders);
                return;
            }
            // Builds copies so that video resources added below go in through new folder objects
            // rather than through the entries held in imageFolders.
            List<LocalResourceFolder> clonedImageFolders = new CopyOnWriteArrayList<>();
            for (LocalResourceFolder localResourceFolder : imageFolders) {
                LocalResourceFolder copy = new LocalResourceFolder();
                copy.setPath(localResourceFolder.getPath());
                copy.setName(localResourceFolder.getName());
                copy.addResourceList(localResourceFolder.getResourceList());
                clonedImageFolders.add(copy);
            }
            mergedFolders.addAll(clonedImageFolders);
            if (videoFolders != null) {
                for (LocalResourceFolder videoFolder : videoFolders) {
                    // indexOf matches folders through LocalResourceFolder.equals; for example,
                    // image folders A and B with video folders B and C give A, then B holding both
                    // kinds, then C appended at the end.
                    int index = mergedFolders.indexOf(videoFolder);
                    if (index >= 0) {
                        LocalResourceFolder found = mergedFolders.get(index);
                        found.addResourceList(videoFolder.getResourceList());
                        // Re-sorts the joined list by LocalResource's natural order, so images and
                        // videos of one folder are interleaved by that order instead of listing
                        // all images first.
                        Collections.sort(found.resourceList);
                    } else {//还没有,则直接添加.
                        mergedFolders.add(videoFolder);
                    }
                }
            }
        } else if (hasImageMode()) {
            mergedFolders.clear();
            mergedFolders.addAll(imageFolders);
        } else if (hasVideoMode()) {
            mergedFolders.clear();
            mergedFolders.addAll(videoFolders);
        }
    }

    /**
     * Bit test: the values 1 and 3 enable images.
     */
    private boolean hasImageMode() {
        return (mediaType & 1) == 1;
    }

    /**
     * Bit test: the values 2 and 3 enable videos.
     */
    private boolean hasVideoMode() {
        return (mediaType & 2) == 2;
    }


    /**
     * Loader callbacks for id 1; they build imageFolders from the image query and, once the mode
     * is complete, start the merge and the FoldersCallback.
     */
    private class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        FoldersCallback callback;
        /**
         * The last cursor a build read from, kept so onLoaderReset can close it.
         */
        private Cursor cursor;

        void setCallback(FoldersCallback callback) {
            this.callback = callback;
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Selects rows of the external Files table whose MEDIA_TYPE is image, newest first;
            // folder order in the result follows this, because a folder is added when its first
            // row is seen.
            return new CursorLoader(context,
                    MediaStore.Files.getContentUri("external"),
                    IMAGE_PROJECTION,
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)},
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, final Cursor data) {
            // Clears the old result and flag before the build starts, so a completion check by the
            // other type in between does not treat images as finished.
            imageFolders.clear();
            imageLoaded = false;
            // Stored in imageRunnable so stopLoading can cancel it; the cursor is read inside the
            // task, not here.
            imageRunnable = new Runnable() {
                @Override
                public void run() {
                    buildImageFolders(loader, data);
                }
            };
            YYTaskExecutor.execute(imageRunnable);
        }

        private void buildImageFolders(@NonNull Loader<Cursor> loader, Cursor data) {
            List<LocalResourceFolder> folders = new ArrayList<>();
            List<LocalResource> allImages = new ArrayList<>();
            if (data != null) {
                // Stops early if the cursor is closed while the build is running.
                while (!data.isClosed() && data.moveToNext()) {
                    long id = data.getLong(data.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String path = null;
                    // Before Android Q the DATA column gives a file path; from Q on, the path is a
                    // content URI built from the id, so id 42 gives the external images content
                    // URI ending in /42.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                    } else {
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        Uri.Builder builder = baseUri.buildUpon();
                        builder.appendPath(String.valueOf(id));
                        path = builder.build().toString();
                    }
                    long modified = data.getLong(data.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    long size = data.getLong(data.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String mimeType = data.getString(data.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    String bucketName = data.getString(data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    LocalResourceFolder currentFolder;
                    // In legacy storage mode, rows whose file is missing are skipped and the
                    // folder is the file's parent directory; otherwise the folder is named after
                    // the MediaStore bucket and given an empty path.
                    if (MediaSaver.isLegacyStorage()) {
                        File imageFile = new File(path);
                        if (!imageFile.exists()) {
                            continue;
                        }
                        File parentFile = imageFile.getParentFile();
                        currentFolder = new LocalResourceFolder();
                        currentFolder.setName(parentFile != null ? parentFile.getName() : "");
                        currentFolder.setPath(parentFile != null ? parentFile.getAbsolutePath() : null);
                    } else {
                        currentFolder = new LocalResourceFolder();
                        currentFolder.setName(bucketName);
                        currentFolder.setPath("");
                    }
                    // Type 1 marks an image, and images carry a duration of 0.
                    LocalResource localResource = new LocalResource(1, path, size, modified, 0, mimeType);
                    // A resource is kept only if every filter accepts it; once one filter rejects
                    // it, && skips calling the rest.
                    if (filters != null && filters.size() > 0) {
                        boolean acceptable = true;
                        for (DisplayFilter filter : filters) {
                            acceptable = acceptable && filter.display(localResource);
                        }
                        if (!acceptable) {
                            continue;
                        }
                    }
                    // contains and indexOf rely on LocalResourceFolder.equals, so the new folder
                    // object stands for any equal folder already collected, and that folder's list
                    // receives the resource.
                    if (!folders.contains(currentFolder)) {
                        ArrayList<LocalResource> resources = new ArrayList<>();
                        resources.add(localResource);
                        currentFolder.resourceList = resources;
                        folders.add(currentFolder);
                    } else {
                        LocalResourceFolder parent = folders.get(folders.indexOf(currentFolder));
                        parent.resourceList.add(localResource);
                    }
                    allImages.add(localResource);
                }
                // Rewinds the cursor to before the first row so that a later pass over the same
                // cursor, such as a redelivery through initLoader, starts from the top.
                data.moveToPosition(-1);
            }
            //添加一个显示全部的.
            LocalResourceFolder allFolder = new LocalResourceFolder();
            // The all folder uses the fixed path com.media.all and holds every accepted image in
            // cursor order.
            allFolder.setName(context.getString(R.string.rs_folder_all_media));
            allFolder.setPath("com.media.all");
            allFolder.addResourceList(allImages);
            // Cleared again so only this build's folders remain, with the all folder at index 0.
            imageFolders.clear();
            imageFolders.add(0, allFolder);
            imageFolders.addAll(folders);
            boolean complete;
            // Setting the flag and checking completion share the lock that mergeResults uses, so
            // when both types finish, the builder that takes the lock last sees both flags set and
            // runs the merge.
            synchronized (LocalResourceLoader.this) {
                imageLoaded = true;
                complete = isLoadCompleteForMode();
            }
            this.cursor = data;
            if (complete) {
                mergeResults();
                if (callback != null) {
                    // onFoldersLoaded runs on the main looper and receives mergedFolders itself,
                    // not a copy.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFoldersLoaded(mergedFolders);
                        }
                    });
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // Clears the flag so that completion waits for a new build, then closes the last
            // cursor read from if it is still open.
            imageLoaded = false;
            if (this.cursor != null && !this.cursor.isClosed()) {
                this.cursor.close();
            }
        }
    }

    /**
     * Loader callbacks for id 2; they follow the image side but use the video query, store a
     * duration and check a minimum duration.
     */
    private class VideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        FoldersCallback callback;
        private Cursor cursor;

        void setCallback(FoldersCallback callback) {
            this.callback = callback;
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return new CursorLoader(context,
                    MediaStore.Files.getContentUri("external"),
                    VIDEO_PROJECTION,
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        }


        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, final Cursor data) {
            videoFolders.clear();
            videoLoaded = false;
            // Stored in videoRunnable so stopLoading can cancel it.
            videoRunnable = new Runnable() {
                @Override
                public void run() {
                    buildVideoFolders(loader, data);
                }
            };
            YYTaskExecutor.execute(videoRunnable);
        }

        private void buildVideoFolders(@NonNull Loader<Cursor> loader, Cursor data) {
            List<LocalResourceFolder> folders = new ArrayList<>();
            List<LocalResource> allVideos = new ArrayList<>();
            if (data != null) {
                while (!data.isClosed() && data.moveToNext()) {
                    long id = data.getLong(data.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String path;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        path = data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA));
                    } else {
                        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        Uri.Builder builder = baseUri.buildUpon();
                        builder.appendPath(String.valueOf(id));
                        path = builder.build().toString();
                    }
                    long modified = data.getLong(data.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                    long size = data.getLong(data.getColumnIndex(MediaStore.Video.Media.SIZE));
                    long duration = data.getLong(data.getColumnIndex(MediaStore.Video.Media.DURATION));
                    String mimeType = data.getString(data.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    // Rows with a duration of 1 ms or less, including 0, are skipped before any
                    // folder is built.
                    if (duration <= 1) {
                        continue;
                    }
                    String bucketName = data.getString(data.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    LocalResourceFolder currentFolder;
                    if (MediaSaver.isLegacyStorage()) {
                        File videoFile = new File(path);
                        if (!videoFile.exists()) {
                            continue;
                        }
                        File parentFile = videoFile.getParentFile();
                        currentFolder = new LocalResourceFolder();
                        currentFolder.setName(parentFile != null ? parentFile.getName() : "");
                        currentFolder.setPath(parentFile != null ? parentFile.getAbsolutePath() : null);
                    } else {
                        currentFolder = new LocalResourceFolder();
                        currentFolder.setName(bucketName);
                        currentFolder.setPath("");
                    }
                    // Type 2 marks a video, and the duration read above is stored with it.
                    LocalResource localResource = new LocalResource(2, path, size, modified, duration, mimeType);
                    if (filters != null && filters.size() > 0) {
                        boolean acceptable = true;
                        for (DisplayFilter filter : filters) {
                            acceptable = acceptable && filter.display(localResource);
                        }
                        if (!acceptable) {
                            continue;
                        }
                    }
                    if (!folders.contains(currentFolder)) {
                        ArrayList<LocalResource> resources = new ArrayList<>();
                        resources.add(localResource);
                        currentFolder.resourceList = resources;
                        folders.add(currentFolder);
                    } else {
                        LocalResourceFolder parent = folders.get(folders.indexOf(currentFolder));
                        parent.resourceList.add(localResource);
                    }
                    allVideos.add(localResource);
                }
                // Rewinds the cursor so that a later pass over it starts from the first row.
                data.moveToPosition(-1);
            }
            LocalResourceFolder allFolder = new LocalResourceFolder();
            allFolder.setName(context.getString(R.string.rs_folder_all_media));
            allFolder.setPath("com.media.all");
            allFolder.addResourceList(allVideos);
            videoFolders.clear();
            videoFolders.add(0, allFolder);
            videoFolders.addAll(folders);

            boolean complete;
            // Uses the same lock as mergeResults, so the last builder to finish is the one that
            // sees every enabled flag set.
            synchronized (LocalResourceLoader.this) {
                videoLoaded = true;
                complete = isLoadCompleteForMode();
            }
            this.cursor = data;
            if (complete) {
                mergeResults();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFoldersLoaded(mergedFolders);
                        }
                    });
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // Follows the image reset: clears videoLoaded and closes the kept cursor if it is
            // open.
            videoLoaded = false;
            if (this.cursor != null && !this.cursor.isClosed()) {
                this.cursor.close();
            }
        }
    }

    /**
     * Called on the main thread once every enabled type has been built; the list passed in is the
     * loader's mergedFolders, which later loads clear and refill.
     */
    public interface FoldersCallback {
        void onFoldersLoaded(List<LocalResourceFolder> folders);
    }


}

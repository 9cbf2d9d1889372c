/*
 * Finds local MP4 videos in two passes, first through the MediaStore index within a duration
 * window and then in the DCIM/Camera folder for files the index did not list. The results go in
 * batches through a bounded queue to two background dispatcher threads. Each dispatcher filters a
 * batch, probing size and duration where the duration is unknown and writing missing thumbnails.
 * It then posts the results in pages to the handler's thread, which appends them to the shared
 * list and publishes an event. A pending-batch count and a one-shot flag let postEndIfDone post
 * the end event at most once per scan, after the last batch is dispatched. The dispatchers are
 * started by startDispatchers, separately from run, and stop shuts everything down.
 */
package app.video.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.provider.MediaStore;

import com.bi.minivideo.camera.LocalMediaInfo;
import com.bi.minivideo.data.core.ICameraCore;
import com.bi.minivideo.main.camera.localvideo.event.ICameraClient_onQueryLocalVideos_EventArgs;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import app.model.ZalsaZaMediaInfo;
import app.ui.util.RecordFileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

public class VideoQueryRequest implements Runnable {

    public Handler handler;
    public Context context;
    /**
     * Written only on the handler's thread, one page at a time, by dispatchResults. The caller
     * supplies the list and keeps the reference.
     */
    public List<LocalMediaInfo> resultList;

    /**
     * Columns read from each MediaStore row. _ID builds the content URI and the thumbnail lookup,
     * DATA gives the path, and DURATION gives the length in milliseconds.
     */
    public static final String VIDEO_PROJECTION[] = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.MediaColumns.DATE_MODIFIED,
    };

    public String[] extensions = new String[]{".mp4"};
    public Set<String> extensionSet = new HashSet<>();


    /**
     * Dispatchers treat an empty poll as "keep waiting" while this is true and as "finish" once it
     * is false. stop clears it, which ends the MediaStore loop at its next check.
     */
    public boolean working = false;
    public QueryDispatcher[] dispatchers;


    /**
     * Holds the absolute paths accepted from MediaStore, so the Camera-folder pass skips files
     * that are already queued. run clears it before each scan.
     */
    public Set<String> scannedPaths = new HashSet<>();

    /**
     * Holds up to 128 batches. When it is full, put blocks the scanning thread until a dispatcher
     * takes a batch.
     */
    public BlockingQueue<HashSet<LocalMediaInfo>> queue = new ArrayBlockingQueue<>(128);

    /**
     * Counts batches queued but not yet fully dispatched. This and endPosted are read and written
     * only under this object's lock.
     */
    private int pendingBatches = 0;
    private boolean endPosted = false;

    /**
     * Upper duration bound in seconds, used by both the MediaStore query and the dispatcher
     * filter. It is 51 by default and raised to 601 by run before scanning.
     */
    public long maxDurationSeconds = 30 + 21;
    /**
     * Matched as substrings of a file's parent path by shouldSkipFile.
     */
    public ArrayList<String> excludedDirs = new ArrayList<>();

    public VideoQueryRequest(Context context, Handler handler, List<LocalMediaInfo> localMediaInfos) {
        this.handler = handler;
        this.context = context;
        this.resultList = localMediaInfos;

        for (String ext : extensions) {
            extensionSet.add(ext);
        }

        initExcludedDirs();
    }

    /**
     * Queues a copy of the set because the finally block empties the caller's set, which lets
     * scanMediaStore keep filling the same set. A null or empty set is ignored.
     */
    public final void enqueueBatch(HashSet<LocalMediaInfo> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            try {
                // Counted before put, so a dispatcher can never take and finish the batch before
                // it was counted. If put is interrupted, the count is undone, and the finally
                // block still clears the items, so they are lost.
                addPending(1);
                queue.put(new HashSet<>(tasks));
            } catch (InterruptedException e) {
                MLog.error("VideoQueryRequestEx", "scanFileByMediaStore InterruptedException= " + e.getMessage());
                addPending(-1);
            } finally {
                tasks.clear();
            }
        }
    }


    /**
     * Returns true for every file once working is false, so scanMediaStore stops adding rows after
     * stop. Otherwise a file is skipped when its parent path contains any excluded directory. For
     * example, a parent of <external>/soda/camera/clips contains <external>/soda/camera.
     */
    public final boolean shouldSkipFile(File path) {
        if (!working) {
            return true;
        }

        String parentPath = path.getParent();
        for (int i = 0, len = excludedDirs.size(); i < len; i++) {
            String dir = excludedDirs.get(i);
            if (parentPath.contains(dir)) {
                return true;
            }
        }
        return false;
    }

    /**
     * working stays true through both scans so dispatchers keep waiting on empty polls. Once every
     * queued batch has been dispatched, the end event is posted once, either here or by the
     * dispatcher that finishes the last batch.
     */
    public final void runScan() {
        // Reset under the lock so that counts left over from an earlier scan cannot suppress or
        // repeat this scan's end event.
        synchronized (this) {
            pendingBatches = 0;
            endPosted = false;
        }
        working = true;
        // MediaStore goes first because it fills scannedPaths, which the Camera-folder pass uses
        // to skip duplicates.
        scanMediaStore();
        scanFileSystem();

        working = false;
        postEndIfDone();
    }

    private synchronized void addPending(int delta) {
        pendingBatches += delta;
    }

    /**
     * The lock makes the check and the flag update a single step, so two dispatchers that finish
     * together still post only once. The event goes through the handler, after any pages already
     * posted there.
     */
    private synchronized void postEndIfDone() {
        if (!working && pendingBatches <= 0 && !endPosted) {
            endPosted = true;
            handler.post(() -> Sly.Companion.postMessage(new ICameraClient_onQueryLocalVideos_EventArgs(null, true)));
        }
    }

    public String[] thumbProjection = new String[]{MediaStore.Video.Thumbnails.DATA};

    /**
     * Returns the DATA of the last matching thumbnail row. It returns an empty string when the
     * cursor is null or no row matches, and null when cr is null.
     */
    public final String queryThumbnailPath(ContentResolver cr, int videoId) {
        if (cr == null) return null;

        String thumbPath = "";
        Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                thumbProjection, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                new String[]{String.valueOf(videoId)}, null);
        if (cursor == null) return thumbPath;
        try {
            while (cursor.moveToNext()) {
                thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return thumbPath;
    }

    public final void clearScannedPaths() {
        scannedPaths.clear();
    }


    /**
     * Adds three entries: the directory from RecordFileUtils.getCameraDir and two fixed folders
     * under external storage. It is called from the constructor, and calling it again would
     * duplicate the entries.
     */
    public final void initExcludedDirs() {
        excludedDirs.add(RecordFileUtils.getCameraDir());
        String yymobilevideo = Environment.getExternalStorageDirectory() + "/yymobile/video";
        excludedDirs.add(yymobilevideo);
        String sodaVideo = Environment.getExternalStorageDirectory() + "/soda/camera";
        excludedDirs.add(sodaVideo);
    }

    /**
     * Builds two new threads that share this request's queue and handler. Each call replaces the
     * array, and within this class it is called only from startDispatchers, under the class lock.
     */
    public void initDispatchers() {
        int dispatcherCount = 2;
        dispatchers = new QueryDispatcher[dispatcherCount];
        for (int i = 0; i < dispatcherCount; i++) {
            dispatchers[i] = new QueryDispatcher(this, queue, handler, "QueryLocalVideoDispatcher" + i);
        }
    }

    /**
     * Must run before scanMediaStore, which reads the limit into its query arguments.
     */
    public final void extendMaxDuration() {
        maxDurationSeconds = 601;
    }

    public boolean isWorking() {
        return working;
    }

    /**
     * Clearing working ends the MediaStore loop at its next check. The dispatchers are then asked
     * to quit and the queued batches are dropped. With notify, the end event is posted directly on
     * the calling thread, not through the handler.
     */
    public void stop(boolean notify) {
        working = false;
        stopDispatchers();
        queue.clear();
        if (notify) {
            MLog.info("VideoQueryRequestEx", "quit and post ICameraClient_onQueryLocalVideos_EventArgs");
            Sly.Companion.postMessage(new ICameraClient_onQueryLocalVideos_EventArgs(null, true));
        }
    }

    /**
     * Lists only the top level of DCIM/Camera and keeps .mp4 files that MediaStore did not already
     * supply. The match is case-sensitive, so a name ending in .MP4 is left out. Matches are
     * queued as one batch with only the path set, so duration and thumbnail are left to the
     * dispatcher filter.
     */
    public final void scanFileSystem() {
        MLog.info("VideoQueryRequestEx", "scanFileByJava begin");
        String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        File cameraDir = new File(cameraPath);
        if (cameraDir.exists()) {
            File[] videos = cameraDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (!pathname.getName().endsWith(".mp4")) {
                        return false;
                    }
                    return !scannedPaths.contains(pathname.getAbsolutePath());
                }
            });

            // listFiles returns null on an I/O error or when the path is not a directory, and
            // nothing is queued then.
            if (videos == null) return;

            HashSet<LocalMediaInfo> newTasks = new HashSet<>();
            for (File file : videos) {
                if (file.isDirectory()) {
                    continue;
                }
                LocalMediaInfo localMediaInfo = new LocalMediaInfo();
                localMediaInfo.path = file.getAbsolutePath();
                newTasks.add(localMediaInfo);
                MLog.info("VideoQueryRequestEx", "scanFileByJava subFile=" + localMediaInfo.path);
            }

            if (newTasks.size() > 0) {
                try {
                    addPending(1);
                    // Queued without a copy because this set is not reused afterwards.
                    queue.put(newTasks);
                } catch (InterruptedException e) {
                    MLog.error("VideoQueryRequestEx", ": getSupportVideoWide() supportVideos " + e.getMessage());
                    addPending(-1);
                }
            }
        }
        MLog.info("VideoQueryRequestEx", "scanFileByJava end");
    }


    /**
     * Queries MediaStore for video/mp4 rows whose duration in milliseconds lies between 2000 and
     * maxDurationSeconds × 1000 (601000 after run), newest modified first. Each existing,
     * non-excluded file becomes a LocalMediaInfo with its path, content URI, thumbnail path and
     * duration.
     */
    public final void scanMediaStore() {
        MLog.info("VideoQueryRequestEx", "scanFileByMediaStore begin");
        String[] selectionArgs = {"video/mp4", String.valueOf(2 * 1000L), String.valueOf(maxDurationSeconds * 1000L)};
        ContentResolver cr = context.getContentResolver();

        HashSet<LocalMediaInfo> newTasks = new HashSet<>();
        int count = 0;

        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    VIDEO_PROJECTION,
                    "mime_type=? and duration>=? and duration<=?",
                    selectionArgs,
                    MediaStore.MediaColumns.DATE_MODIFIED + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                MLog.debug("VideoQueryRequestEx", "scanFileByMediaStore getCount() = " + cursor.getCount());

                // working is checked before each row so that stop ends the scan quickly. An
                // exception in one row is logged and the cursor moves on to the next row.
                while (true) {

                    if (!isWorking()) {
                        MLog.info("VideoQueryRequestEx", "scanFileByMediaStore mWorking=false");
                        break;
                    }

                    try {
                    String inPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                    MLog.debug("VideoQueryRequestEx", "scanFileByMediaStore path = " + inPath);

                    // Paths of 4096 characters or more are skipped.
                    if (inPath.length() < 4096) {
                        File outFile = new File(inPath);
                        if (outFile.exists() && !shouldSkipFile(outFile)) {
                            // Recorded before the item is built, so scanFileSystem skips this file
                            // even if building the item then fails.
                            scannedPaths.add(outFile.getAbsolutePath());

                            LocalMediaInfo localMediaInfo = new LocalMediaInfo();
                            long dateaCol = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            Uri outUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, dateaCol);
                            MLog.debug("VideoQueryRequestEx", "video uri:" + outUri.toString());
                            localMediaInfo.path = outFile.getAbsolutePath();

                            // The returned path may be empty. filterMediaList writes a thumbnail
                            // only when a path is known and its file is missing.
                            localMediaInfo.thumb = queryThumbnailPath(cr, cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                            localMediaInfo.time = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                            localMediaInfo.uri = outUri;

                            newTasks.add(localMediaInfo);

                            count++;
                            // Flushes once the set holds more than five items, so each mid-scan
                            // batch holds six. enqueueBatch empties newTasks for the next rows.
                            if (newTasks.size() > 5) {
                                enqueueBatch(newTasks);
                            }

                            if (!isWorking()) {
                                MLog.info("VideoQueryRequestEx", "scanFileByMediaStore mWorking=false");
                                break;
                            }
                        }
                    }

                    } catch (Exception e) {
                        MLog.error("VideoQueryRequestEx", "scanFileByMediaStore row error " + e.getMessage());
                    }

                    if (!cursor.moveToNext()) {
                        break;
                    }

                }

                // Sends the remaining items, which are always fewer than six because the set is
                // flushed at six.
                if (!newTasks.isEmpty()) {
                    enqueueBatch(newTasks);
                }
            }
        } catch (Exception e) {
            // A failed query is only printed. No further items are queued, and runScan moves on to
            // the file-system pass.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        MLog.debug("VideoQueryRequestEx", "scanFileByMediaStore end mQueue.size = " + queue.size() + ", count = " + count);
    }

    /**
     * Nothing consumes the queue until this is called, because run only fills it. The class lock
     * is shared with stopDispatchers across all instances.
     */
    public void startDispatchers() {
        MLog.info("VideoQueryRequestEx", "startDispatcher");
        synchronized (VideoQueryRequest.class) {
            initDispatchers();
            for (int i = 0; i < dispatchers.length; i++) {
                dispatchers[i].start();
            }
        }
    }

    /**
     * Asks each dispatcher to quit and drops the array. Nothing waits for the threads; each exits
     * at its next quit check or interrupted poll.
     */
    public final void stopDispatchers() {
        MLog.info("VideoQueryRequestEx", "unInitDispatcher");
        synchronized (VideoQueryRequest.class) {
            try {
                if (dispatchers != null) {
                    for (int i = 0; i < dispatchers.length; i++) {
                        if (dispatchers[i] != null) {
                            dispatchers[i].requestQuit();
                            dispatchers[i] = null;
                        }
                    }
                    dispatchers = null;
                }
            } catch (Exception e) {
                MLog.info("VideoQueryRequestEx", "unInitDispatcher Exception= " + e.getMessage());
            }
        }
    }

    /**
     * Takes batches from the shared queue, filters them and posts pages, until scanning is over
     * and the queue is empty or a quit is requested.
     */
    public class QueryDispatcher extends Thread {
        public final BlockingQueue<HashSet<LocalMediaInfo>> queue;
        public VideoQueryRequest owner;
        public Handler handler;

        /**
         * Checked between steps and inside filterMediaList, so a quit can also stop a batch
         * partway through.
         */
        public boolean quitRequested = false;

        public QueryDispatcher(VideoQueryRequest owner, BlockingQueue<HashSet<LocalMediaInfo>> queue, Handler handler, String name) {
            super(name);
            this.queue = queue;
            this.owner = owner;
            this.handler = handler;
        }

        /**
         * A second call does nothing. The interrupt wakes a blocked poll, which throws and ends
         * run.
         */
        public void requestQuit() {
            if (quitRequested) {
                return;
            }
            quitRequested = true;
            interrupt();
        }

        @Override
        public void run() {
            MLog.info("VideoQueryRequestEx", "QueryLocalVideoDispatcher run start." + this.getName());
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            while (!isInterrupted()) {
                HashSet<LocalMediaInfo> value = null;
                try {
                    // Waits at most 200 ms so the loop can re-check working, and exits once
                    // scanning is over and nothing arrives.
                    value = queue.poll(200L, TimeUnit.MILLISECONDS);
                    if ((null == value) && owner.isWorking()) {
                        continue;
                    }
                    if ((value == null) && (!owner.isWorking())) {
                        break;
                    }
                } catch (InterruptedException e) {
                    MLog.error("VideoQueryRequestEx", "QueryLocalVideoDispatcher run interrupted." + e.getMessage());
                    break;
                }

                if (quitRequested) {
                    MLog.info("VideoQueryRequestEx", "QueryLocalVideoDispatcher run quit");
                    break;
                }

                if (null != value) {
                    try {
                        // The finally block decrements the pending count even when dispatch
                        // throws, so a failed batch cannot hold back the end event. The thread
                        // itself stops on such an exception.
                        dispatchResults(filterMediaList(value));
                    } catch (Exception e) {
                        MLog.error("VideoQueryRequestEx", "QueryLocalVideoDispatcher Unhandled exception " + e.getMessage());
                        break;
                    } finally {
                        owner.addPending(-1);
                    }
                }

                if (quitRequested) {
                    MLog.info("VideoQueryRequestEx", "QueryLocalVideoDispatcher run quit");
                    break;
                }

                // With scanning done and the queue drained, this thread exits, posting the end
                // event unless another batch is still being dispatched. Both dispatchers may
                // reach this point.
                if (!owner.isWorking() && 0 == queue.size()) {

                    MLog.info("VideoQueryRequestEx", "QueryLocalVideoDispatcher dispatcher notify end");
                    owner.postEndIfDone();
                    break;
                }

                if (quitRequested) {
                    MLog.info("VideoQueryRequestEx", "QueryLocalVideoDispatcher run quit");
                    break;
                }

            }
            MLog.info("VideoQueryRequestEx", "QueryLocalVideoDispatcher run quit." + this.getName());
        }
        /**
         * Drops media that cannot be parsed or whose duration is out of range,
         * and creates missing thumbnails.
         */
        public final List<LocalMediaInfo> filterMediaList(HashSet<LocalMediaInfo> modifyNewAddedMediasList) {
            ArrayList<LocalMediaInfo> localMediaInfos = new ArrayList<>();
            for (LocalMediaInfo task : modifyNewAddedMediasList) {
                if (quitRequested) {
                    MLog.info("VideoQueryRequestEx", "filterOutOfTimeArrangeForList quit ");
                    break;
                }
                try {
                    // Items whose time is not positive are probed, and the probe's duration is
                    // treated as seconds. For example, 1.9 truncates to 1 and is dropped, while
                    // 601.5 truncates to 601, is kept under the 601 limit, and sets time to
                    // 601500.
                    if (task.time <= 0) {
                        ICameraCore imSDKCore = Axis.Companion.getService(ICameraCore.class);
                        ZalsaZaMediaInfo mediaInfo = imSDKCore.getZalsaZaMediaInfo(task.path);
                        if (mediaInfo == null) {
                            MLog.error("VideoQueryRequestEx", "getZalsaZaMediaInfo error path = " + task.path);
                            continue;
                        }
                        if (mediaInfo.getHeight() <= 0 || mediaInfo.getWidth() <= 0) {
                            continue;
                        }

                        if ((int) mediaInfo.getDuration() < 2 || (int) mediaInfo.getDuration() > maxDurationSeconds) {
                            continue;
                        }

                        task.time = (long) (mediaInfo.getDuration() * 1000.0);
                    }

                    // A thumbnail is generated only when a path is recorded but no file exists
                    // there. Items with an empty path keep it unchanged.
                    if (!FP.empty(task.thumb) && !FileUtil.isFileExist(task.thumb)) {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(task.path, MediaStore.Video.Thumbnails.MINI_KIND);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (!BlankUtil.isBlank(task.thumb)) {
                                FileUtil.createNewFile(task.thumb);
                                FileOutputStream outputStream = null;
                                try {
                                    outputStream = new FileOutputStream(task.thumb);
                                    // Written as JPEG at quality 100 into the file just created.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                } finally {
                                    if (outputStream != null) {
                                        outputStream.close();
                                    }
                                }

                            }
                        }
                    }

                    // Reached only when probing and thumbnail writing succeed. An exception drops
                    // just this item, and the loop continues with the next one.
                    localMediaInfos.add(task);
                } catch (Exception e) {
                    MLog.error("VideoQueryRequestEx", "filterOutOfTimeArrangeForList getMediaInfo value = " + task + " error " + e.getMessage());
                }
            }
            return localMediaInfos;
        }

        /**
         * Posts pages of five. For example, 12 entries give 0-5, 5-10 and 10-12, which is three
         * events. Each page is also appended to resultList, on the main thread.
         */
        public final void dispatchResults(List<LocalMediaInfo> taskLists) {
            int page = 5;
            int fromIndex = 0;
            int toIndex = 0;
            MLog.debug("VideoQueryRequestEx", "tasks.size() = %s", taskLists.size());

            while (!(fromIndex >= taskLists.size())) {
                toIndex += page;
                if (toIndex > taskLists.size()) {
                    toIndex = taskLists.size();
                }
                // The subList views stay valid because filterMediaList returns a new list that
                // nothing changes afterwards.
                List<LocalMediaInfo> subTasks = taskLists.subList(fromIndex, toIndex);
                // Appended on the main thread with its event, so a screen reading the list never
                // also gets that page again from an event still queued.
                handler.post(() -> {
                    resultList.addAll(subTasks);
                    Sly.Companion.postMessage(new ICameraClient_onQueryLocalVideos_EventArgs(subTasks, false));
                });

                fromIndex = toIndex;
            }
        }

        @Override
        public synchronized void start() {
            if (isAlive()) {
                return;
            }

            super.start();
            quitRequested = false;
        }
    }

    @Override
    public void run() {
        // Clears paths from any earlier scan and raises the limit to 601 seconds before scanning.
        // The scans run on the calling thread, which blocks whenever the queue is full.
        clearScannedPaths();
        extendMaxDuration();
        runScan();
    }
}

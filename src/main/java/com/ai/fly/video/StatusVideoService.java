/*
 * Mirrors short status videos from a statuses folder on external storage into the app's own
 * external files directory, and tracks each copy as a row of a Room table. synchronize, started by
 * the constructor on an I/O thread, reconciles three things: source files modified within seven
 * days, cached .mp4 files and stored rows. It copies new videos, saves JPEG covers, probes
 * duration and size, and drops stale files and rows. getVideoList turns recent rows into
 * MomentItem entries whose moment id is the row id, and clearNewFlag, delete and download take
 * that id back. Record changes are announced as EventBus events.
 */
package com.ai.fly.video;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.room.RoomDatabase;

import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.VideoBase;
import com.ai.fly.video.db.StatusVideoDatabase;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import com.yy.mobile.config.BasicConfig;

import androidx.room.Room;
import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import app.filecache.VideoMediaHelper;
import app.filecache.VideoMediaInfo;
import app.video.event.StatusVideoClearAllNewFlagEvent;
import app.video.event.StatusVideoChangeEvent;
import app.video.feed.MomentItem;
import video.status.db.VideoStatus;
import video.status.db.VideoStatusDao;

import app.media.util.FileUtils;
import app.log.Logger2;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.athena.annotation.ServiceRegister;
import tv.athena.util.RuntimeInfo;

@Keep
@ServiceRegister(serviceInterface = StatusVideoService.class)
public class StatusVideoService {
    private static final String TAG = "StatusVideoService";

    // 7天内的视频可以进入候选
    private static final long WEEK_DURATION = 7 * 24 * 60 * 60 * 1000L;

    /**
     * DAO of the "video_status" database, set once in the constructor; every row read and write in
     * this class goes through it.
     */
    private VideoStatusDao mVideoStatusDao;

    /**
     * Registers the 1→2 migration before build() so an older database file is upgraded, then
     * starts a first background sync; the constructor does not wait for it.
     */
    public StatusVideoService() {
        RoomDatabase.Builder<StatusVideoDatabase> build = Room.databaseBuilder(RuntimeInfo.getAppContext(), StatusVideoDatabase.class, "video_status");
        // 1 -> 2 迁移：补全已有记录的视频宽高
        build.addMigrations(new androidx.room.migration.Migration(1, 2) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Migration from version 1: reads each row's id and video file name, probes the
                // cached file, then writes width and height back by id. All rows are gathered and
                // the cursor closed before the first update.
                String[] columns = new String[]{"id", "video"};
                List<VideoStatus> statusList = new ArrayList<>();

                SupportSQLiteQueryBuilder query = SupportSQLiteQueryBuilder.builder("video_status");
                query.columns(columns);
                Cursor cursor = database.query(query.create());
                while (cursor != null && cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    String video = cursor.getString(cursor.getColumnIndex("video"));

                    VideoStatus videoStatus = new VideoStatus();
                    videoStatus.id = id;
                    videoStatus.video = video;
                    statusList.add(videoStatus);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (statusList.size() > 0) {
                    for (VideoStatus videoStatus : statusList) {
                        // A file that cannot be probed still gets an update, carrying the width
                        // and height a new VideoStatus object starts with.
                        File videoFile = new File(getStatusCacheDir(), videoStatus.video);
                        VideoMediaInfo videoInfo = VideoMediaHelper.INSTANCE.getVideoInfo(videoFile.getAbsolutePath());
                        if (videoInfo != null) {
                            videoStatus.duration = videoInfo.getDuration();
                            videoStatus.width = videoInfo.getWidth();
                            videoStatus.height = videoInfo.getHeight();
                        }

                        ContentValues values = new ContentValues();
                        values.put("video", videoStatus.video);
                        values.put("width", videoStatus.width);
                        values.put("height", videoStatus.height);

                        database.update("video_status", 0,
                                values,
                                "id=?",
                                new String[]{String.valueOf(videoStatus.id)});
                    }
                }
            }
        });
        mVideoStatusDao = build.build().getStatusDao();

        // Fire-and-forget, so an early getVideoList may return an empty or stale list until the
        // sync finishes and posts its change event.
        synchronize();
    }

    /**
     * Marks every row read, then posts the clear-all event; returns true to suit
     * Observable.fromCallable, and DAO exceptions reach the subscriber.
     */
    private Boolean clearAllNewFlagsDb() throws Exception {
        mVideoStatusDao.markAllRead();
        EventBus.getDefault().post(new StatusVideoClearAllNewFlagEvent());
        return true;
    }

    /**
     * A missing row is only logged and still reported as success (true), with no event posted.
     */
    private Boolean markRecordNotNew(Long videoId) throws Exception {
        VideoStatus status = mVideoStatusDao.getById(videoId);
        if (status == null) {
            Logger2.warn(TAG, "要清理New状态的记录不存在 videoId=%d", videoId);
            return true;
        }
        status.isNew = 0;
        mVideoStatusDao.update(status);
        EventBus.getDefault().post(new StatusVideoChangeEvent());
        return true;
    }

    /**
     * Soft delete: the row stays with deleted set to 1 and only the cached video file is removed.
     * Keeping the row is what makes synchronizeInternal skip that source file instead of copying
     * it back in.
     */
    private Boolean deleteRecord(Long videoId) throws Exception {
        VideoStatus status = mVideoStatusDao.getById(videoId);
        if (status == null) {
            Logger2.warn(TAG, "要删除的记录不存在 videoId=%d", videoId);
            return true;
        }

        status.deleted = 1;
        mVideoStatusDao.update(status);

        File videoFile = new File(getStatusCacheDir(), status.video);
        if (videoFile.exists()) {
            videoFile.delete();
        }
        EventBus.getDefault().post(new StatusVideoChangeEvent());

        return true;
    }

    /**
     * Linear scan returning the first row whose video name matches, or null; TextUtils.equals
     * treats two nulls as equal.
     */
    private VideoStatus getRecordByVideoName(List<VideoStatus> statusList, String videoName) {
        for (VideoStatus status : statusList) {
            if (TextUtils.equals(status.video, videoName)) {
                return status;
            }
        }

        return null;
    }

    /**
     * Returns a mutable ArrayList because synchronizeInternal removes entries through its
     * iterator. A missing directory or any exception yields the empty list, which is never
     * iterated into.
     */
    private List<File> getSinkFiles() {
        try {
            File sinkDir = getStatusCacheDir();
            if (sinkDir.exists()) {
                File[] files = sinkDir.listFiles(file -> file.getName().endsWith(".mp4"));
                List<File> fileList = new ArrayList<>();
                for (File file : files) {
                    fileList.add(file);
                }
                return fileList;
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, e, "getSourceFiles fail");
        }

        return Collections.emptyList();
    }

    /**
     * Keeps only .mp4 files modified within WEEK_DURATION of now; a file changed 8 days ago is
     * left out. A missing folder or any exception gives an empty list.
     */
    private List<File> getSourceFiles() {
        try {
            File extDir = Environment.getExternalStorageDirectory();
            File sourceDir = new File(extDir, "WhatsApp/Media/.Statuses");
            long now = System.currentTimeMillis();
            if (sourceDir.exists()) {
                // 7天内修改的
                File[] files = sourceDir.listFiles(file -> file.getName().endsWith(".mp4") && ((now - file.lastModified()) <= WEEK_DURATION));
                if (files != null) {
                    return Arrays.asList(files);
                }
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, e, "getSourceFiles fail");
        }

        return Collections.emptyList();
    }

    /**
     * Creates the app-specific ".Statuses" directory when absent; getExternalFilesDir can return
     * null when shared storage is unavailable, and that null is returned as is.
     */
    private File getStatusCacheDir() {
        File dir = RuntimeInfo.getAppContext().getExternalFilesDir(".Statuses");
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Tries a MediaMetadataRetriever frame first, falls back to ThumbnailUtils, then saves the
     * bitmap beside the video. Returns null for a missing file, no frame, a failed save or any
     * exception.
     */
    private File getVideoCover(File videoFile) {
        try {
            if (videoFile != null && videoFile.exists()) {
                // 优先使用media metadata
                Bitmap b = getVideoCoverByMediaMetadata(videoFile);
                if (b == null) {
                    // 使用系统缩略图
                    b = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), 2);
                }
                if (b == null) {
                    return null;
                }

                // 把图片存储到本地
                return saveBitmapToFile(videoFile, b);
            }
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    /**
     * Releases the retriever in finally and logs instead of throwing, so an unreadable video
     * simply yields null.
     */
    private Bitmap getVideoCoverByMediaMetadata(File videoFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            Logger2.logThrowable(TAG, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger2.logThrowable(TAG, e);
            }
        }

        return null;
    }

    /**
     * Copies a cached video into the "result_video" cache directory as vfly_<time>.mp4 and returns
     * (true, absolute path). A missing row, cached file or target directory returns (false, "")
     * with nothing changed. An exception from the copy propagates to download().
     */
    private Pair<Boolean, String> downloadVideo(Long videoId) throws Exception {
        VideoStatus status = mVideoStatusDao.getById(videoId);
        if (status == null) {
            Logger2.error(TAG, "要下载的视频记录不存在 videoId=%d", videoId);
            return new Pair<>(false, "");
        }

        File videoFile = new File(getStatusCacheDir(), status.video);
        if (!videoFile.exists()) {
            Logger2.error(TAG, "待下载的视频不存在 videoId=%d", videoId);
            return new Pair<>(false, "");
        }

        File saveDir = AppCacheFileUtil.getCacheDir("result_video");
        if (saveDir == null || !saveDir.exists()) {
            Logger2.error(TAG, "下载视频的保存目录不存在 videoId=%d", videoId);
            return new Pair<>(false, "");
        }

        String fileName = String.format("vfly_%s.mp4", BasicConfig.getCurrentTimeFormat());
        File saveFile = new File(saveDir, fileName);

        FileUtils.copyFile(videoFile, saveFile);

        // 通知系统目录更新
        notifyScanMediaFile(saveFile);
        notifyScanMediaFile(saveDir);

        // Reached only after copyFile returned without throwing, so a failed copy leaves
        // downloaded untouched.
        status.downloaded = 1;
        mVideoStatusDao.update(status);

        EventBus.getDefault().post(new StatusVideoChangeEvent());

        return new Pair<>(true, saveFile.getAbsolutePath());
    }

    /**
     * Uses the same one-week window (604,800,000 ms) on row time and skips rows with no file name
     * or a vanished cached file. The raw List holds MomentItem elements.
     */
    private List queryVideoList() throws Exception {
        long now = System.currentTimeMillis();
        long weekAgo = now - 7 * 24 * 60 * 60 * 1000L;

        List<MomentItem> itemList = new ArrayList<>();

        List<VideoStatus> videoStatusList = mVideoStatusDao.getSince(weekAgo);
        for (VideoStatus videoStatus : videoStatusList) {
            if (TextUtils.isEmpty(videoStatus.video)) {
                Logger2.warn(TAG, "视频已经不存在 id=%d", videoStatus.id);
                continue;
            }

            File videoFile = new File(getStatusCacheDir(), videoStatus.video);
            if (!videoFile.exists()) {
                Logger2.warn(TAG, "视频已经不存在 %s", videoStatus.video);
                continue;
            }

            File coverFile = TextUtils.isEmpty(videoStatus.cover) ? null : new File(getStatusCacheDir(), videoStatus.cover);

            MomentItem item = new MomentItem();
            item.selected = videoStatus.isNew == 1;
            item.pinned = videoStatus.downloaded == 1;
            MomentWrap momentWrap = new MomentWrap();
            // The row id becomes the moment id that clearNewFlag, delete and download expect back.
            // iType is -1, and sVideoUrl holds a local absolute path.
            momentWrap.lMomId = videoStatus.id;
            momentWrap.iType = -1;
            momentWrap.tVideo = new VideoBase();
            momentWrap.tVideo.sVideoUrl = videoFile.getAbsolutePath();
            if (coverFile != null && coverFile.exists()) {
                momentWrap.tVideo.sCoverUrl = coverFile.getAbsolutePath();
            }
            momentWrap.tVideo.iDuration = videoStatus.duration;
            momentWrap.tVideo.iWidth = videoStatus.width;
            momentWrap.tVideo.iHeight = videoStatus.height;
            item.moment = momentWrap;

            itemList.add(item);
        }

        return itemList;
    }

    /**
     * Always sends ACTION_MEDIA_SCANNER_SCAN_FILE. On API 19 and later it also calls
     * MediaScannerConnection.scanFile; on older releases it broadcasts ACTION_MEDIA_MOUNTED. A
     * null or missing file is ignored, and every Throwable is swallowed.
     */
    private void notifyScanMediaFile(File file) {
        try {
            if (file == null || !file.exists()) {
                return;
            }
            Intent intent;
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            RuntimeInfo.getAppContext().sendBroadcast(intent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(RuntimeContext.getContext(),
                        new String[]{file.getAbsolutePath()},
                        null,
                        null);
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file));
                RuntimeInfo.getAppContext().sendBroadcast(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the void sync a non-null result, which RxJava 2 fromCallable requires.
     */
    private Boolean runSynchronize() throws Exception {
        synchronizeInternal();
        return true;
    }

    /**
     * Writes a quality-100 JPEG named after the video, with ".mp4" replaced (clip.mp4 → clip.jpg),
     * after deleting any older file of that name. Returns the file only when compress reports
     * success; the stream is closed in finally.
     */
    private File saveBitmapToFile(File videoFile, Bitmap bitmap) {
        File saveFile;
        FileOutputStream out = null;
        try {
            String coverFileName = videoFile.getName().replace(".mp4", ".jpg");
            saveFile = new File(getStatusCacheDir(), coverFileName);
            if (saveFile.exists()) {
                saveFile.delete();
            }

            out = new FileOutputStream(saveFile);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return saveFile;
            } else {
                Logger2.error(TAG, "saveBitmapToFile fail videoFile=%s coverFile=%s",
                        videoFile.getAbsolutePath(),
                        saveFile.getAbsoluteFile());
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, e, "saveBitmapToFile fail2 videoFile=%s", videoFile.getAbsoluteFile());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Synchronized, so overlapping synchronize() calls run one at a time over the same files and
     * rows. The order is fixed: prune cache files against the rows read at the start, match each
     * source file by name to those rows, post at most one event, then purge old rows.
     */
    private synchronized void synchronizeInternal() {
        Logger2.info(TAG, "synchronizeInternal");
        List<File> sourceFiles = getSourceFiles();
        List<File> sinkFiles = getSinkFiles();
        List<VideoStatus> videoStatusList = mVideoStatusDao.getAll();

        // 先删除不在有效记录中的视频文件
        long now = System.currentTimeMillis();
        // With now = 1,000,000,000,000 ms, weekAgo = 999,395,200,000.
        long weekAgo = now - 7 * 24 * 60 * 60 * 1000L;
        Set<String> videoSet = new HashSet<>();
        // A cached file survives only if its name belongs to a row newer than a week that is not
        // soft-deleted.
        for (VideoStatus status : videoStatusList) {
            // 跳过过期或已删除的记录
            if (status.time < weekAgo || status.deleted == 1) {
                continue;
            }
            videoSet.add(status.video);
        }

        Iterator<File> iterator = sinkFiles.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            if (!videoSet.contains(file.getName())) {
                iterator.remove();
                file.delete();
            }
        }

        boolean needNotify = false;

        // 拷贝过来，对比不上，的更新新的信息
        for (File file : sourceFiles) {
            // Each source file has its own try, so one failing copy or probe is logged and the
            // loop continues.
            try {
                VideoStatus record = getRecordByVideoName(videoStatusList, file.getName());
                File targetFile = new File(getStatusCacheDir(), file.getName());
                if (record != null) {
                    // A soft-deleted row blocks re-import of that file for as long as the row
                    // exists.
                    if (record.deleted != 0) {
                        continue;
                    }

                    if (!targetFile.exists()) {
                        // 视频文件不存在，重新拷贝新的文件
                        FileUtils.copyFile(file, targetFile);
                        if (targetFile.exists()) {
                            needNotify = true;
                        }
                    }

                    File coverFile = TextUtils.isEmpty(record.cover) ? null : new File(getStatusCacheDir(), record.cover);

                    // 检查封面文件是否存在
                    if (coverFile == null || !coverFile.exists()) {
                        // 生成封面图
                        File newCover = getVideoCover(targetFile);
                        if (newCover != null && newCover.exists()) {
                            // Re-reads the row by id before saving the cover, so the update
                            // applies to the current stored state rather than the copy loaded at
                            // the start of the pass.
                            VideoStatus latest = mVideoStatusDao.getById(record.id);
                            if (latest != null) {
                                latest.cover = newCover.getName();
                                mVideoStatusDao.update(latest);
                                needNotify = true;
                            }
                        }
                    }
                } else {
                    // 拷贝视频文件
                    FileUtils.copyFile(file, targetFile);

                    // 插入数据
                    VideoStatus status = new VideoStatus();
                    status.video = file.getName();
                    File coverFile = getVideoCover(targetFile);
                    if (coverFile != null && coverFile.exists()) {
                        status.cover = coverFile.getName();
                    }
                    // The import time set here, not the file's modification time, drives the
                    // one-week list window and the two-week purge.
                    status.isNew = 1;
                    status.time = System.currentTimeMillis();

                    VideoMediaInfo videoInfo = VideoMediaHelper.INSTANCE.getVideoInfo(targetFile.getAbsolutePath());
                    if (videoInfo != null) {
                        status.duration = videoInfo.getDuration();
                        status.width = videoInfo.getWidth();
                        status.height = videoInfo.getHeight();
                    }

                    long id = mVideoStatusDao.insert(status);
                    Logger2.info(TAG, "插入新的Status Video记录 %d", id);
                    needNotify = true;
                }
            } catch (Exception e) {
                Logger2.errorWithThrowable(TAG, e, "比较迁移过程失败 %s", file.getName());
            }
        }

        // Posted only if a file was copied, a cover attached or a row inserted during this pass.
        if (needNotify) {
            EventBus.getDefault().post(new StatusVideoChangeEvent());
        }

        // 清理14天之前的记录
        long twoWeekAgo = System.currentTimeMillis() - 2 * WEEK_DURATION;
        // Cutoff is 2 × WEEK_DURATION: twoWeekAgo = now − 1,209,600,000 ms.
        mVideoStatusDao.deleteBefore(twoWeekAgo);
    }

    /**
     * No onErrorReturn here, unlike the per-record calls, so a DAO failure reaches the subscriber
     * as an error.
     */
    public Observable<Boolean> clearAllNewFlag() {
        return Observable.fromCallable(this::clearAllNewFlagsDb);
    }

    /**
     * clearNewFlag, delete and download share one shape: the id is mapped through the worker on
     * subscription, and any exception becomes a logged false result. None sets a scheduler, and
     * the builder never allows main-thread queries, so callers must subscribe off the main thread.
     */
    public Observable<Boolean> clearNewFlag(long videoId) {
        return Observable.just(videoId).map(this::markRecordNotNew).onErrorReturn(throwable -> {
            Logger2.warnWithThrowable(TAG, throwable, "记录标注为非新状态失败 videoId=%d", videoId);
            return false;
        });
    }

    public Observable<Boolean> delete(long videoId) {
        return Observable.just(videoId).map(this::deleteRecord).onErrorReturn(throwable -> {
            Logger2.warnWithThrowable(TAG, throwable, "删除记录失败 videoId=%d", videoId);
            return false;
        });
    }

    /**
     * Emits (true, saved path) on success and (false, "") on any failure, whether reported by
     * downloadVideo or thrown.
     */
    public Observable<Pair<Boolean, String>> download(long videoId) {
        return Observable.just(videoId).map(this::downloadVideo).onErrorReturn(throwable -> {
            Logger2.warnWithThrowable(TAG, throwable, "下载视频失败 videoId=%d", videoId);
            return new Pair<>(false, "");
        });
    }

    /**
     * Rows are read at subscription time and the list is emitted once; errors are not caught.
     */
    public Observable<List<MomentItem>> getVideoList() {
        return Observable.fromCallable(this::queryVideoList);
    }

    /**
     * Subscribes at once on the I/O scheduler with no consumer; failures are logged and turned
     * into false, so nothing reaches the caller.
     */
    public void synchronize() {
        Observable.fromCallable(this::runSynchronize).onErrorReturn(t -> {
            Logger2.errorWithThrowable(TAG, t, "synchronize fail");
            return false;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

}

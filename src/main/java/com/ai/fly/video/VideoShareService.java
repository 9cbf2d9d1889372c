/*
 * Copies videos into device storage and downloads remote videos into a temporary cache folder,
 * both as RxJava streams. Saving picks its path by storage mode: with scoped storage the file is
 * copied into an app cache folder and handed to the media scanner, and otherwise it is inserted
 * into the MediaStore. Either way the result is a pair of a success flag and the saved location.
 * Downloads reuse a non-empty file already named after the URL's tag, and otherwise hand off to
 * the download manager, which reports progress.
 */
package com.ai.fly.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.download.DownloadMgr;
import com.yy.mobile.http.download.FileInfo;

import app.log2.LogUtils;
import app.common.util.DownloadTagUtil;
import app.media.util.FileUtils;
import app.common.util.media.MediaSaver;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import tv.athena.annotation.ProguardKeepClass;
import tv.athena.annotation.ServiceRegister;
import tv.athena.util.RuntimeInfo;

/**
 * 1. 下载文件
 * 2. 保存视频到相册
 */
@ProguardKeepClass
@ServiceRegister(serviceInterface = VideoShareService.class)
public class VideoShareService {

    private static final String TAG = "VideoShareService";

    /**
     * 保存视频到相册
     *
     * @param videoPath 视频路径
     */
    public Observable<Pair<Boolean, String>> saveToDICM(final String videoPath) {
        // The save runs inside a map step on the subscribing thread, and both arguments passed to
        // saveVideo are the same path.
        return Observable.just(videoPath)
                .map(str -> saveVideo(videoPath, str));
    }

    /**
     * 下载文件
     *
     * @param videoUrl 视频下载链接
     */
    public Observable<FileInfo> downloadVideo(final String videoUrl) {
        return Observable.just(videoUrl)
                .flatMap((Function<String, Observable<FileInfo>>) url -> {

                    // An empty URL fails the stream before any folder is touched.
                    if (TextUtils.isEmpty(url)) {
                        throw new Exception("downloadFile Original Video Error");
                    }

                    File dir = AppCacheFileUtil.getCacheDir("temp");

                    // The temp cache folder is created on demand. If creation fails, the stream
                    // errors instead of starting a download.
                    if (dir != null && !dir.exists()) {
                        if (!dir.mkdirs()) {
                            LogUtils.error(TAG, "\u4e0b\u8f7d\u89c6\u9891\u7684\u4fdd\u5b58\u76ee\u5f55\u4e0d\u5b58\u5728 videoUrl=" + dir.getAbsolutePath(), null);
                            throw new Exception("\u4e0b\u8f7d\u89c6\u9891\u7684\u4fdd\u5b58\u76ee\u5f55\u4e0d\u5b58\u5728");
                        }
                    }

                    // The file name depends only on the URL's tag, so repeated downloads of one
                    // URL land on the same file.
                    String localUrl = String.format("video_%s.mp4", DownloadTagUtil.tagFromUrl(url));
                    File videoFile = new File(dir, localUrl);

                    // An existing non-empty file is returned at once as complete with progress
                    // 100, skipping the network.
                    if (videoFile.exists() && videoFile.length() > 0) {
                        return Observable.just(new FileInfo(
                                videoFile,
                                100,
                                true,
                                url));
                    } else {
                        // Otherwise the download manager writes to that absolute path and emits
                        // FileInfo updates as it goes.
                        return DownloadMgr.getIns().
                                downloadWithProgress(url, videoFile.getAbsolutePath());
                    }
                });

    }

    private Pair saveVideo(String videoPath, String str) throws Exception {
        Uri result;
        // With scoped storage the video is copied into the app's own folder. Otherwise it is saved
        // through MediaStore under the source file's name, and a null URI becomes (false, "").
        if (MediaSaver.useScopedStorage()) {
            return saveToDICM(videoPath, str);
        } else {
            if (MediaSaver.isInternalPath(videoPath)) {
                result = MediaSaver.saveToMediaStore(videoPath, new File(videoPath).getName(), "result_video");
            } else {
                result = MediaSaver.saveToMediaStore(videoPath, new File(videoPath).getName(), "result_video");
            }
            if (result != null) {
                return new Pair(true, result.toString());
            } else {
                return new Pair(false, "");
            }
        }
    }

    @NotNull
    private Pair<Boolean, String> saveToDICM(String videoId, String videoPath) throws IOException {
        File dir = AppCacheFileUtil.getCacheDir("result_video");
        // A missing or uncreatable folder returns (false, "") instead of throwing.
        if (dir == null) {
            LogUtils.error(TAG, "\u89c6\u9891\u7684\u76f8\u518c\u4fdd\u5b58\u76ee\u5f55\u4e0d\u5b58\u5728(1) videoId=" + videoId, null);
            return new Pair<>(false, "");
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                LogUtils.error(TAG, "\u89c6\u9891\u7684\u76f8\u518c\u4fdd\u5b58\u76ee\u5f55\u521b\u5efa\u5931\u8d25(2) videoId=" + videoId, null);
                return new Pair<>(false, "");
            }
        }

        // The name is built from the current time, so each save creates a new file rather than
        // replacing an older copy.
        String pureName = String.format("vfly_%s.mp4", BasicConfig.getCurrentTimeFormat());
        File localFile = new File(dir, pureName);

        File srcFile = new File(videoPath);

        // A copy failure throws IOException out through the save stream. Only after a successful
        // copy are the file, and then its folder, sent to the media scanner.
        FileUtils.copyFile(srcFile, localFile);
        // notify to system to scan update photo.
        notifyScanMediaFile(localFile);

        notifyScanMediaFile(dir);

        return new Pair<>(true, localFile.getAbsolutePath());
    }

    /**
     * Sends the scan broadcast and, on KitKat and later, also asks MediaScannerConnection to scan
     * the path; older versions get a media-mounted broadcast instead. Any error is printed and
     * swallowed, so a scan problem never fails a save that has already been copied.
     */
    private void notifyScanMediaFile(File localFile) {
        try {
            if (localFile != null && localFile.exists()) {
                Context context = RuntimeInfo.getAppContext();
                Uri uri = Uri.fromFile(localFile);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(RuntimeContext.getContext(),
                            new String[]{localFile.getAbsolutePath()}, null, null);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

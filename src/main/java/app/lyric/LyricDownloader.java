/*
 * Turns a lyric URL into a local file path and hands that path to a callback. The path comes from
 * the lyric cache directory when the file is already there, or from a download otherwise.
 * downloadLyric takes the file name from the URL's last path segment. It returns an existing
 * cached file at once and, if there is none, starts a download under the caller's tag, which
 * cancelDownload can later pass to DownloadApi.cancel. The checks below and download failure
 * report an empty string instead of a path.
 */
package app.lyric;

import android.net.Uri;
import android.text.TextUtils;

import app.download.DownloadApi;
import app.download.DownloadListener2;
import app.download.DownloadResult2;
import app.log.Logger;
import app.jalvevan.JalveVan;

import java.io.File;

/**
 * 歌词下载
 */
public class LyricDownloader {

    private static LyricDownloader instance = new LyricDownloader();

    public static LyricDownloader getInstance() {
        return instance;
    }

    public LyricDownloader() {
    }

    public void cancelDownload(String downloadTag) {
        DownloadApi.cancel(downloadTag);
    }

    /**
     * @param LyricCallback 回调LRC文件地址
     */
    public void downloadLyric(String tag, String lyricUrl, final LyricCallback LyricCallback) {
        if (TextUtils.isEmpty(lyricUrl)) {
            Logger.info("LyricUtils", "LyricUrl empty");
            LyricCallback.onResult("");
            return;
        }
        Uri lyricUri = Uri.parse(lyricUrl);
        // getName keeps only the final name component, so a segment that decodes to a/b.lrc yields
        // b.lrc; with the check below rejecting empty, "." and ".." names, the file always lands
        // directly inside the lyric directory.
        String lyricFileName = new File(lyricUri.getLastPathSegment()).getName();
        if (TextUtils.isEmpty(lyricFileName) || ".".equals(lyricFileName) || "..".equals(lyricFileName)) {
            Logger.info("LyricUtils", "LyricUrl file name invalid");
            LyricCallback.onResult("");
            return;
        }
        final File lyricFile = new File(JalveVan.getInstance().getCache().getLyricDir(), lyricFileName);
        // Any existing file with that name counts as a cache hit and is returned without looking
        // at its contents.
        if (lyricFile.exists()) {
            String absolutePath = lyricFile.getAbsolutePath();
            Logger.info("LyricUtils", "download Lyric back : " + absolutePath);
            LyricCallback.onResult(absolutePath);
            return;
        }

        DownloadListener2<DownloadResult2> lyricDownloadListener = new DownloadListener2<DownloadResult2>() {
            // A lyric file is small: neither the subscription nor progress is of interest.
            @Override
            public void onSubscribe(Object tag, io.reactivex.disposables.Disposable disposable) {
            }

            @Override
            public void onLoading(Object tag, DownloadResult2 result) {
            }

            @Override
            public void onFailure(Object tag, DownloadResult2 result) {
                Logger.error("LyricUtils", "download Lyric fail", result.error == null ? "" : (Object) result.error);
                LyricCallback.onResult("");
            }

            @Override
            public void onSuccess(Object tag, DownloadResult2 result) {
                String absolutePath = result.filePath;
                Logger.info("LyricUtils", "download Lyric success : " + absolutePath);
                LyricCallback.onResult(absolutePath);
            }
        };

        // The download target is the same cache path checked above, so once a download completes,
        // a later call for the same URL takes the cache-hit branch.
        DownloadApi.download(tag, lyricUri.toString(), lyricFile.getAbsolutePath(), lyricDownloadListener);
    }

    public interface LyricCallback {

        void onResult(String path);
    }
}

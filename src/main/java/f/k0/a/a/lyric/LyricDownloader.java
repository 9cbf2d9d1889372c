/*
 * Resolves a lyric URL to a local file path, reusing a cached file when one exists and downloading
 * it otherwise. The result reaches the caller only through DownloadCallback, and an empty string
 * means no lyric file.
 */
package f.k0.a.a.lyric;

import android.net.Uri;
import android.text.TextUtils;

import app.download.DownloadApi;
import app.download.DownloadCallbacks;
import app.download.DownloadListener2;
import app.download.DownloadResult2;
import app.jalvevan.JalveVan;

import io.reactivex.disposables.Disposable;

import app.log.Logger;

import java.io.File;

public class LyricDownloader {

    /**
     * One eagerly created shared instance; the field is public and not final, so it can be
     * replaced.
     */
    public static LyricDownloader instance = new LyricDownloader();

    public static LyricDownloader getInstance(){
        return instance;
    }

    public void download(String url, DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            Logger.info("LyricUtils", "LyricUrl empty");
            callback.onResult("");
            return;
        }
        Uri lyricUri = Uri.parse(url);
        // The cache file is named after the URL's last path segment: a path ending in /a/song.lrc
        // maps to song.lrc in the lyric directory. Two URLs ending in the same segment therefore
        // share one file.
        File lyricFile = new File(JalveVan.getInstance().getCache().getLyricDir(),lyricUri.getLastPathSegment());
        // An existing file short-circuits the download and is returned as is.
        if (lyricFile.exists()) {
            Logger.info("LyricUtils", "download Lyric back : " + lyricFile.getAbsolutePath());
            callback.onResult(lyricFile.getAbsolutePath());
            return;
        }

        // The download tag is this object's hashCode; since the instance is shared, every lyric
        // download uses the same tag.
        DownloadApi.download(hashCode(), lyricUri.toString(), lyricFile.getAbsolutePath(), new DownloadListener2<DownloadResult2>() {
            @Override
            public void onSuccess(Object tag, DownloadResult2 result) {
                Logger.info("LyricUtils", "download Lyric success : " + result.filePath);
                callback.onResult(result.filePath);
            }

            @Override
            public void onFailure(Object tag, DownloadResult2 result) {
                // A failure reports an empty path, the same value as an empty URL, so callers
                // cannot tell the two apart.
                Logger.error("LyricUtils", "download Lyric fail", result.error == null ? "" : result.error);
                callback.onResult("");
            }

            @Override
            public void onLoading(Object tag, DownloadResult2 progress) {
                // Progress and subscription events go only to DownloadCallbacks and never reach
                // the caller's callback.
                DownloadCallbacks.dispatchLoading(this, tag, progress);
            }

            @Override
            public void onSubscribe(Object tag, Disposable disposable) {
                DownloadCallbacks.dispatchSubscribe(this, tag, disposable);
            }
        });

    }

    public interface DownloadCallback{
        void onResult(String filepath);
    }

}

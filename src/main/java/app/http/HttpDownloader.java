/*
 * Downloads files through the shared DownloadMgr and can check the finished file's MD5.
 * downloadFile returns the manager's file stream as it is. downloadInfo and downloadVerified send
 * every FileInfo the progress download emits through a check that passes it on or fails the
 * stream.
 */
package app.http;

import com.yy.mobile.http.download.DownloadMgr;
import com.yy.mobile.http.download.FileInfo;
import com.yy.mobile.util.MD5Utils;
import com.yy.mobile.util.log.MLog;

import app.core.naming.StringUtil2;
import app.livedata2.SingletonHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.File;

/**
 * http 下载类
 */
public class HttpDownloader {


  /**
   * getInstance hands out the instance this holder's create method builds.
   */
  private static SingletonHolder<HttpDownloader> factory = new SingletonHolder<HttpDownloader>() {
    @Override
    public HttpDownloader create() {
      return new HttpDownloader();
    }
  };

  public static HttpDownloader getInstance() {
    return factory.get();
  }


  /**
   * 下载一个文件， 注意连网状态
   * @param url url
   * @param filePath filepath
   * @return Observable
   */
  public Observable<File> downloadFile(final String url, final String filePath) {
    return DownloadMgr.getIns().download(url, filePath);
  }

  public Observable<FileInfo> downloadInfo(final String url, final String filePath) {
    // An empty md5 skips verification, so each FileInfo passes through unchanged.
    return downloadVerified(url, filePath, "");
  }

  /**
   * 下载文件并校验 md5，md5 为空时不校验
   */
  public Observable<FileInfo> downloadVerified(final String url, final String filePath, final String md5) {
    return DownloadMgr.getIns().downloadWithProgress(url, filePath).flatMap(new Function<FileInfo, Observable<FileInfo>>() {
      @Override
      public Observable<FileInfo> apply(final FileInfo downloadInfo) {
        return Observable.create(new ObservableOnSubscribe<FileInfo>() {
          @Override
          public void subscribe(ObservableEmitter<FileInfo> e) throws Exception {

            MLog.debug("HttpUtils", "download finish " + downloadInfo.toString());
            // Compared by exact string equality, so the expected hash must use the same letter
            // case as MD5Utils.fileMd5.
            if (StringUtil2.isEmpty(md5) || md5.equals(MD5Utils.fileMd5(downloadInfo.mFile))) {
              e.onNext(downloadInfo);
              e.onComplete();
            } else {
              MLog.error("HttpUtils", "verify MD5 failure");
              // A mismatch ends the stream with an error instead of emitting the file info.
              e.onError(new RuntimeException("verify MD5 failure"));
            }
          }
        });
      }
    });
  }
}

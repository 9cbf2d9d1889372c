/*
 * Source-retained int status constants; @IntDef lets lint check that only 0, 1 or 2 are passed.
 */
package app.download;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({DownloadStatus.LOADING, DownloadStatus.SUCCESS, DownloadStatus.FAILURE})
@Retention(RetentionPolicy.SOURCE)
public @interface DownloadStatus {

    /** 开始下载使用这个状态 */
    int LOADING = 0;
    /** 下载成功之后使用这个状态 */
    int SUCCESS = 1;
    /** 下载失败的状态一般使用这个 */
    int FAILURE = 2;

}

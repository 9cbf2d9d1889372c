/*
 * Passes resize-check progress and results to a VideoLocalActivity through its static helpers.
 * Progress moves the bar. Success notifies the view model and hides the progress. An error hides
 * the progress and falls back to the activity's export path. Both outcomes dispose the held
 * subscription, so activity and subscription must be set before either callback arrives.
 */
package app.video.local;

import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity;
import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo;

import app.video.resize.ResizeChecker;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VideoLocalCompressCallback implements ResizeChecker.CheckCallback {
    public VideoLocalActivity activity;
    public Disposable subscription;

    @Override
    public void onCheckProgress(int progress, int total) {
        // Multiplying by 1f forces float division, so 3 of 12 gives 0.25 rather than 0. A total of
        // zero gives NaN or infinity.
        VideoLocalActivity.updateProgressStatic(activity, progress * 1f / total);
        tv.athena.klog.api.KLog.n("VideoLocalActivity", "压缩进度，当前:" + progress + " ,总共:" + total);
    }

    @Override
    public void onCheckFinished(@NotNull ArrayList<ResizeMediaInfo> checkedInfos) {
        tv.athena.klog.api.KLog.n("VideoLocalActivity", "压缩成功，压缩信息如下:");
        for (ResizeMediaInfo resizeMediaInfo : checkedInfos) {
            tv.athena.klog.api.KLog.n("VideoLocalActivity", resizeMediaInfo.toString());
        }

        VideoLocalActivity.getViewModel(activity).onResizeSuccess();
        subscription.dispose();

        tv.athena.klog.api.KLog.n("VideoLocalActivity", "跳转音乐相册页面");

        VideoLocalActivity.hideSaveProgressStatic(activity);
    }

    @Override
    public void onCheckError(@Nullable Integer locatePos, @Nullable String errorMsg) {
        if (null != locatePos) {
            // A locatePos of 2 is logged as a video failure, and any other value as not a video.
            tv.athena.klog.api.KLog.n("VideoLocalActivity", "压缩失败，is video = " + (locatePos == 2));
        }
        tv.athena.klog.api.KLog.n("VideoLocalActivity", "压缩失败, 原因: " + errorMsg+", 走原先裁剪页面逻辑");

        subscription.dispose();
        VideoLocalActivity.hideSaveProgressStatic(activity);
        VideoLocalActivity.startExportStatic(activity);
    }
}

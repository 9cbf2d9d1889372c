/*
 * Media listener for the first stage of a two-stage local-video job. Progress fills the first half
 * of the presenter's bar. onEnd starts the second transcode from the clipped URL into
 * transcodedPath at the given speed, but only if the presenter's dialog is still showing.
 * presenter must be set before any callback arrives, since every path except onExtraInfo
 * dereferences it.
 */
package app.video.clip;

import com.bi.minivideo.data.core.ICameraCore;
import com.bi.minivideo.main.camera.localvideo.presenter.VideoLocalPresenter;
import com.bi.utils.HiicatReporter;
import com.yy.mobile.util.log.MLog;

import media.sdk.core.MediaListener;

import tv.athena.core.axis.Axis;

public class TranscodeCallback implements MediaListener {

    public VideoLocalPresenter presenter;
    public float speed;

    @Override
    public void onProgress(float progress) {
        MLog.info("VideoLocalPresenter",
                "videoClipAndTransCode onProgress %s", progress);
        if (presenter.progressBar != null) {
            // Maps the progress onto 0 to 50 with truncation. For example, 0.75 gives (int) 75.0 /
            // 2 = 37, and 1.0 gives 50.
            presenter.progressBar.setProgress((int) (progress * 100) / 2);
        }
    }

    @Override
    public void onEnd() {
        MLog.info("VideoLocalPresenter", "videoClipAndTransCode onEnd");
        // The presenter's event listener is cleared on both end and error, before the dialog
        // check.
        VideoLocalPresenter.setEventListener(presenter, null);
        // If the dialog has closed, the second stage is skipped and the bar stays where it is.
        if (!presenter.isDialogShowing()) {
            return;
        }
        // Restarts the timer for the second stage.
        presenter.startTime = System.currentTimeMillis();
        Axis.Companion.getService(ICameraCore.class)
                .transcodeVideo(VideoLocalPresenter.getVideoInfo(presenter).mClipVideoUrl, presenter.transcodedPath, 0,
                        0, 0, 0, 0.0, 0.0, speed);
    }

    @Override
    public void onError(int i, String s) {
        // Only logs and clears the listener; no second stage starts, and the bar is not reset.
        MLog.error("VideoLocalPresenter", "videoClipAndTransCode onError i = %s, s = %s", i, s);
        VideoLocalPresenter.setEventListener(presenter, null);
    }

    @Override
    public void onExtraInfo(int i, String s) {
        // Extra codes and messages go to the reporter and do not affect the job.
        HiicatReporter.INSTANCE.logMessage(i, s);
    }

}

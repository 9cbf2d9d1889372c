/*
 * Runnable that stamps presenter.startTime and starts a transcode of videoInfo.url into
 * transcodedPath through the ICameraCore service.
 */
package app.video.clip;

import com.bi.minivideo.data.core.ICameraCore;
import com.bi.minivideo.main.camera.localvideo.presenter.VideoLocalPresenter;

import tv.athena.core.axis.Axis;

public class TranscodeTask implements Runnable {

    public VideoLocalPresenter presenter;

    @Override
    public void run() {
        // presenter must be set before run. Unlike TranscodeCallback.onEnd, this reads the source
        // URL, not the clip URL, and passes 0.0F as the last argument instead of a speed.
        presenter.startTime = System.currentTimeMillis();
        Axis.Companion.getService(ICameraCore.class)
                .transcodeVideo(presenter.videoInfo.url,
                        presenter.transcodedPath, 0,
                        0, 0, 0, 0.0, 0.0, 0.0F);
    }
}

/*
 * Runs one media command and blocks the calling thread until the base class reports its end or an
 * error. executeSync installs a listener that records the outcome in a one-element array the
 * anonymous class can write, then counts down a CountDownLatch. The caller waits on that latch,
 * and the method returns true only after onEnd.
 */
package app.video.editor;

import com.zalsaza.mediarecord.MediaBase;

import com.zalsaza.mediarecord.MediaListener;

import java.util.concurrent.CountDownLatch;

import app.log.Logger;

public class MediaSyncRunner extends MediaBase {
    /**
     * 同步执行cmd
     */
    public boolean executeSync(String ffcmd) {
        boolean[] result = {false};
        CountDownLatch mCountDownLatch = new CountDownLatch(1);

        setMediaListener(new MediaListener() {
            @Override
            public void onError(int type, String message) {
                Logger.error("NorMeiaBase", "syncExecCmd fail, errorCode:" + type + ", msg:" + message);
                result[0] = false;
                mCountDownLatch.countDown();
            }

            @Override
            public void onProgress(float process) {
            }

            @Override
            public void onEnd() {
                result[0] = true;
                mCountDownLatch.countDown();
            }

            @Override
            public void onExtraInfo(int type, String extraInfo) {

            }
        });

        // The listener is set before the command starts. Because the wait has no timeout, it lasts
        // until onEnd or onError fires.
        executeCmd(ffcmd);
        try {
            // An interrupt ends the wait early and keeps the thread's interrupt flag set, returning
            // whatever result is set so far.
            mCountDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}

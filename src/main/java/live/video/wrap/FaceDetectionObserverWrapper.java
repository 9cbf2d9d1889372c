/*
 * Turns face-detection buffers into ATHFaceDetectionResult updates for a list of observers.
 * onResult refills one reused result object through fillFaceResult. A FaceResultDispatcher then
 * copies the observer list and the result, and the Handler runs it to call each observer's
 * onChanged. Copying before posting stops the next fill, which clears the face-data list in place,
 * from changing what a pending dispatch delivers.
 */
package live.video.wrap;

import android.os.Handler;

import com.orangefilter.OrangeFilter;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import app.welvonia.ResultListener;
import app.ar.frame.FrameDataBuffer;
import app.log.Logger;
import tv.athena.live.vsprotocol.ATHFaceDetectionResult;

/**
 * Observer observers / dispatch result
 */
public class FaceDetectionObserverWrapper implements ResultListener {
    @Override
    public void onResult(FrameDataBuffer buffer) {
        Logger.info("ATHFaceDetectionResultObserversWrapper", "onFacePointInfo face count:" + buffer.pointCount);
        // With no observers, the result is not refilled and nothing is posted.
        if (this.observers.isEmpty()) {
            Logger.verbose("ATHFaceDetectionResultObserversWrapper", "onFacePointInfo, no observers.");
            return;
        }
        fillFaceResult(buffer, this.result);
        FaceResultDispatcher dispatcher = new FaceResultDispatcher();
        // A new dispatcher is posted for each update, so each run delivers its own snapshot.
        dispatcher.update(this.observers, this.result);
        // Only the latest dispatcher is kept here; earlier posted dispatchers still run.
        this.dispatcher = dispatcher;
        this.handler.post(dispatcher);
    }

    public final void fillFaceResult(FrameDataBuffer info, ATHFaceDetectionResult result) {
        ATHFaceDetectionResult.FaceType type = ATHFaceDetectionResult.FaceType.NONE;
        // pointCount sets the face type: 0 or less gives NONE, 1 gives SINGLE, and 2 or more gives
        // MULTI, so 3 gives MULTI.
        if (info.pointCount == 1) {
            type = ATHFaceDetectionResult.FaceType.SINGLE;
        } else if (info.pointCount >= 2) {
            type = ATHFaceDetectionResult.FaceType.MULTI;
        }

        result.setFaceType(type);

        if (info.frameData != null) {
            result.setVideoFrameByteArray(info.frameData.imageData);
        }
        ArrayList<ATHFaceDetectionResult.FaceData> faceDatas = result.getFaceDatas();
        // Without a face-data list, the type and frame bytes are still set, but no faces are
        // listed.
        if (faceDatas == null) {
            return;
        }
        faceDatas.clear();
        if (info.pointCount <= 0) {
            return;
        }
        // When pointCount is positive, frameData must be non-null, and faceFrameDataArr and points
        // must each hold at least pointCount entries.
        for (int i = 0; i < info.pointCount; i++) {
            OrangeFilter.OF_FaceFrameData frameData = info.frameData.faceFrameDataArr[i];
            ATHFaceDetectionResult.FaceDetection detection = ATHFaceDetectionResult.FaceDetection.NONE;
            // Only an open mouth is reported; any other state stays NONE.
            if (frameData.isMouthOpen) {
                detection = ATHFaceDetectionResult.FaceDetection.OPEN_MOUTH;
            }
            // 人脸数据
            ATHFaceDetectionResult.FaceData faceData = new ATHFaceDetectionResult.FaceData(detection, info.points[i]);
            faceDatas.add(faceData);
        }
    }

    public ATHFaceDetectionResult result;
    public List<Observer<ATHFaceDetectionResult>> observers;
    public FaceResultDispatcher dispatcher;
    public Handler handler;

    public static class FaceResultDispatcher implements Runnable {
        public ATHFaceDetectionResult result = null;
        public List<Observer<ATHFaceDetectionResult>> observers = null;

        public void update(List<Observer<ATHFaceDetectionResult>> observers, ATHFaceDetectionResult result) {
            // The observer list is copied, so observers added or removed after posting do not
            // change this dispatch.
            this.observers = new ArrayList<Observer<ATHFaceDetectionResult>>(observers);
            this.result = new ATHFaceDetectionResult();
            this.result.setFaceType(result.getFaceType());
            if (result.getFaceDatas() != null) {
                // A new list is made so that the later clear in fillFaceResult leaves this
                // snapshot intact. The FaceData elements themselves are shared.
                this.result.setFaceDatas(new ArrayList(result.getFaceDatas()));
            }
            this.result.setVideoFrameByteArray(result.getVideoFrameByteArray());
        }

        @Override
        public void run() {
            List<Observer<ATHFaceDetectionResult>> copyL;
            ATHFaceDetectionResult copyR;

            // A dispatcher that was never updated does nothing.
            if (this.observers == null || this.result == null) return;
            copyL = this.observers;
            copyR = this.result;

            for (Observer<ATHFaceDetectionResult> element : copyL) {
                element.onChanged(copyR);
            }
        }

    }
}

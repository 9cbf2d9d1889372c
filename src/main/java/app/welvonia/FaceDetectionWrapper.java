/*
 * Wraps the Venus2 face detector. The constructor reads model paths from ConfigManager and checks
 * that each one is readable. init creates a detector handle and a reusable result array, and
 * detect fills that array from one camera frame. detect first calls retryInit, which re-reads the
 * paths if they were rejected and initializes once all of them pass. Until init succeeds, detect
 * returns the stored result unchanged. When mDetectMode is 0, orientation and rotation come from
 * ImageOrientation; otherwise they come from the caller.
 */
package app.welvonia;

import android.content.Context;
import android.util.Log;

import com.venus.Venus2;

import image.cache.ConfigManager;
import app.camera.camera2.CameraConfig;
import app.media.core.file.FileChecks;
import app.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief face detection API wrapper class for venus.
 */
public class FaceDetectionWrapper
{
    /**
     * Taken from ConfigManager.getTags; retryInit replaces it only after every new path proves
     * readable.
     */
    public String[] mModelPaths = null;
    /**
     * Handle from Venus2.createFace; -1 means creation failed or has not run, and init will not
     * mark itself initialized while it is -1.
     */
    public int mVenusID = -1;
    public boolean mDetectWithGPU = false;
    public AtomicBoolean mInited = new AtomicBoolean(false);
    public AtomicBoolean mIniting = new AtomicBoolean(false);
    /**
     * Starts true and is cleared only by a failed readability check; retryInit acts only while it
     * is false.
     */
    public boolean mValidModelPath = true;
    /**
     * Recorded by init so retryInit can repeat it; in detect, any value other than 0 uses the
     * caller's oriFmt and a rotation of 0.
     */
    public int mDetectMode = -1;
    /**
     * Allocated once, on successful creation, and returned by detect, so all callers share one
     * object that each detect rewrites.
     */
    public Venus2.VN2_FaceFrameDataArr mFaceResult = null;

    public FaceDetectionWrapper(Context ctx)
    {
        mModelPaths = ConfigManager.getInstance().getTags();
        if (mModelPaths == null)
        {
            Logger.warn(TAG, "Paths of venus face detection model is null.");
        }
        else
        {
            mValidModelPath = isModelPathValid(mModelPaths);
        }
    }

    /**
     * Stops at the first path that FileChecks reports unreadable and logs it; an empty array
     * counts as valid.
     */
    public final boolean isModelPathValid(String[] modelPaths)
    {
        for (String path: modelPaths)
        {
            Logger.info(TAG, "checkModelPathValid path = " + path);
            if (!FileChecks.isReadable(path))
            {
                Logger.debug(TAG, "invalid face detection model path: " + path);
                return false;
            }
        }
        return true;
    }

    public void init(boolean detectWithGPU, int detectMode)
    {
        Logger.log(TAG, "init face detection start with mode: " + detectMode + "," + mInited.get() + "," + mIniting.get() + "thread = " + Thread.currentThread());
        if (mInited.get())
        {
            return;
        }

        // getAndSet makes the claim atomic, so a concurrent second caller returns here instead of
        // creating a second detector.
        if (mIniting.getAndSet(true))
        {
            return;
        }
        mDetectWithGPU = detectWithGPU;
        mDetectMode = detectMode;
        if (!mValidModelPath)
        {
            Logger.log(TAG, "init face detection mValidModelPath: " + mValidModelPath);
            // Every early exit after the claim clears mIniting; otherwise retryInit and detect
            // would treat the wrapper as busy forever.
            mIniting.set(false);
            return;
        }

        // With GPU requested, no handle is created, so the -1 check below ends init without
        // success.
        if (mDetectWithGPU)
        {
            Logger.warn(TAG, "The GPU face detection is currently not supported.");
        }
        else
        {
            mVenusID = Venus2.createFace(mModelPaths);
            if (mVenusID != -1)
            {
                Venus2.allowFaceAction(mVenusID, true);
                mFaceResult = new Venus2.VN2_FaceFrameDataArr();
            }
        }

        if (mVenusID == -1)
        {
            Logger.error(TAG, "face detection initialize failed!");
            mIniting.set(false);
            return;
        }

        mIniting.set(false);
        mInited.set(true);
        Logger.log(TAG, "init face detection with mode: " + detectMode);
        Logger.log(TAG, "init face detection=" + mVenusID + ",detectWithGPU=" + detectWithGPU);
    }

    public final void retryInit()
    {
        // Re-reads ConfigManager only for a wrapper that is idle, uninitialized and has rejected
        // its paths, so a createFace failure with valid paths is not retried here.
        if (!mInited.get() && !mIniting.get() && !mValidModelPath)
        {
            String[] modelPaths = ConfigManager.getInstance().getTags();
            if (modelPaths != null)
            {
                mValidModelPath = isModelPathValid(modelPaths);
                if (mValidModelPath)
                {
                    // New paths are adopted only when all are readable; init reuses the GPU flag
                    // and mode from the first init call.
                    mModelPaths = modelPaths;
                    init(mDetectWithGPU, mDetectMode);
                }
            }
        }
    }

    public Venus2.VN2_FaceFrameDataArr detect(byte[] imgData, int width, int height,
                                       int pixFmt, CameraConfig config, int oriFmt)
    {
        retryInit();
        // Before a successful init this returns null, because mFaceResult is allocated only when
        // createFace succeeds.
        if (!mInited.get() || mIniting.get())
        {
            return mFaceResult;
        }

        long time1 = android.os.SystemClock.elapsedRealtime();

        Venus2.VN2_Image imgIn = new Venus2.VN2_Image();
        int rotate = 0;
        // mode 0 derives orientation and rotation from the camera and the device direction
        if (mDetectMode == 0)
        {
            imgIn.mode_fmt = 0;
            imgIn.ori_fmt = ImageOrientation.computeOriFmt(config.frontCamera, config.cameraOrientation);
        }
        else
        {
            imgIn.mode_fmt = 1;
            imgIn.ori_fmt = oriFmt;
        }

        imgIn.width = width;
        imgIn.height = height;
        imgIn.data = imgData;
        imgIn.pix_fmt = pixFmt;

        Venus2.setFacePoints(mVenusID, 278);
        // The same result object still carries the previous frame's count, so it is zeroed before
        // each run.
        mFaceResult.facesNum = 0;
        Venus2.applyFaceCpu(mVenusID, imgIn, mFaceResult);

        long time2 = android.os.SystemClock.elapsedRealtime();
        android.util.Log.d(TAG, "updateFaceDetectionDataCpu applyFaceCpu time = " + (time2 - time1));

        if (mDetectMode == 0)
        {
            // Reads Accelerometer.b() a second time after detection, so if its value changed since
            // ori_fmt was set, the two can disagree.
            rotate = ImageOrientation.computeRotate(config.frontCamera, config.cameraOrientation);
        }
        Venus2.processFaceResultRotate(mVenusID, mFaceResult, rotate);

        Log.d(TAG, "doAllDetection mVenusID 278 = " + mVenusID + ", mDetectMode = " + mDetectMode + ", applyFaceCpu time = " + (android.os.SystemClock.elapsedRealtime() - time1) + ",count = " + mFaceResult.facesNum);

        return mFaceResult;
    }

    private final static String TAG = "FaceDetectionWrapper";
}

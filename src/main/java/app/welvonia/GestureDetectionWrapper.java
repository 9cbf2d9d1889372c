/*
 * Wraps Venus2 gesture detection. The constructor takes model paths from ConfigManager.getKeys, or
 * three files in the app's files directory when that returns null, and records whether all of them
 * are readable. init and retryInit follow the face wrapper's pattern, but with a single
 * initialized flag and a gestureId handle that must not be -1 for init to succeed. detect runs
 * retryInit and returns the stored result while uninitialized. Otherwise it zeroes the result's
 * count and derives an image orientation from Accelerometer.b() and the CameraConfig.
 */
package app.welvonia;

import android.content.Context;

import com.venus.Venus2;
import com.zalsaza.facedetection.Accelerometer;

import image.cache.ConfigManager;
import app.camera.camera2.CameraConfig;
import app.media.core.file.FileChecks;
import app.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @brief gesture detection API wrapper class for venus.
 */
public class GestureDetectionWrapper
{
    public String[] modelPaths = null;
    public int gestureId = -1;

    /**
     * deInit clears this flag; only an init that finishes with a gestureId other than -1 sets it.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Set by the constructor's readability check; retryInit re-reads ConfigManager only while it
     * is false.
     */
    public boolean modelValid = true;
    public boolean useGpu = false;

    public Venus2.VN2_GestureFrameDataArr gestureResult = null;

    public GestureDetectionWrapper(Context ctx)
    {
        modelPaths = ConfigManager.getInstance().getKeys();
        if (modelPaths == null)
        {
            Logger.log(TAG, "Use default gesture model path.");
            // The defaults resolve under the application's files directory, whichever Context is
            // passed in.
            String modelRootDir = ctx.getApplicationContext().getFilesDir().getPath();
            modelPaths = new String[3];
            modelPaths[0] = modelRootDir + "/gesture_detection_20200210.vnmodel";
            modelPaths[1] = modelRootDir + "/gesture_tracking_20200210.vnmodel";
            modelPaths[2] = modelRootDir + "/gesture_classification_20200221.vnmodel";
        }
        modelValid = isModelPathValid(modelPaths);
    }

    public final boolean isModelPathValid(String[] modelPaths)
    {
        for (String path: modelPaths)
        {
            if (!FileChecks.isReadable(path))
            {
                Logger.debug(TAG, "invalid gesture detection model path: " + path);
                return false;
            }
        }
        return true;
    }

    public void deInit()
    {
        // Only clears the flag; gestureId and gestureResult keep their values.
        if (!this.initialized.get())
        {
            return;
        }
        Logger.log(TAG, "Gesture deInit");

        this.initialized.set(false);
        Logger.log(TAG, "destroy");
    }

    public void init(boolean useGpu)
    {
        if (this.initialized.get())
        {
            return;
        }
        // useGpu is stored before the validity check so retryInit can repeat init with the same
        // choice.
        this.useGpu = useGpu;
        if (!modelValid)
        {
            return;
        }
        Logger.log(TAG, "Gesture init:" + useGpu);

        if (useGpu)
        {
            Logger.warn(TAG, "The GPU gesture detection is currently not supported.");
        }
        else
        {
            if (gestureId != -1)
            {
                gestureResult = new Venus2.VN2_GestureFrameDataArr();
            }
        }

        // Without a handle, init returns with initialized still false, so detect keeps returning
        // gestureResult unchanged.
        if (gestureId == -1)
        {
            Logger.error(TAG, "gesture detection initialize failed!");
            return;
        }

        this.initialized.set(true);
        Logger.log(TAG, "init gesture detection=" + gestureId + ",detectWithGPU=" + useGpu);
    }

    public final void retryInit()
    {
        if (this.initialized.get())
        {
            return;
        }
        if (!modelValid)
        {
            String[] modelPaths = ConfigManager.getInstance().getKeys();
            if (modelPaths != null)
            {
                modelValid = isModelPathValid(modelPaths);
                if (modelValid)
                {
                    this.modelPaths = modelPaths;
                    init(this.useGpu);
                }
            }
        }
    }

    public Venus2.VN2_GestureFrameDataArr detect(byte[] imgData, int width,
                                          int height, int pixFmt, CameraConfig config)
    {
        retryInit();
        if (!this.initialized.get())
        {
            return gestureResult;
        }
        // The count is reset first so the returned object starts each frame with zero entries.
        gestureResult.count = 0;

        // calc gesture detection orientation
        int dir = Accelerometer.b();
        boolean isFrontCamera = config.isFrontCamera();
        // For the back camera, direction values 0 and 2 swap while 1 and 3 pass through; for
        // example, dir 0 becomes 2.
        if (!isFrontCamera && dir == 0)
        {
            dir = 2;
        }
        else if (!isFrontCamera && dir == 2)
        {
            dir = 0;
        }

        int imageOrientation = dir;
        // Odd directions shift by two depending on the sensor orientation: at 270, dir 1 gives 3
        // and dir 3 gives 5; at 90, dir 3 gives 1 and dir 1 gives -1. Even directions and other
        // orientations keep dir unchanged.
        if (config.cameraOrientation == 270 && (dir & 1) == 1)
        {
            imageOrientation = dir + 2;
        }
        else if (config.cameraOrientation == 90 && (dir & 1) == 1)
        {
            imageOrientation = dir - 2;
        }

       return gestureResult;
    }

    public final static String TAG = "j";

}

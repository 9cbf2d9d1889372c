/*
 * Wraps Venus2 hair segmentation, with the same init and deInit shape as the other wrappers. The
 * constructor takes paths from ConfigManager.getLabels, falling back to one file in the app's
 * files directory, and sets modelValid when the first path is readable. init sets initialized only
 * when modelValid holds and segmentId is not -1. segment returns outputImage as is.
 */
package app.welvonia;

import android.content.Context;

import com.venus.Venus2;

import image.cache.ConfigManager;
import app.camera.camera2.CameraConfig;
import app.media.core.file.FileChecks;
import app.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class HairSegmentWrapper
{
    public String[] modelPaths = null;
    public int segmentId = -1;

    public boolean useGpu = false;

    public AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Defaults to false, unlike in the other wrappers, so init stays blocked unless the
     * constructor finds the first path readable.
     */
    public boolean modelValid = false;

    public Venus2.VN2_Image outputImage = null;

    public HairSegmentWrapper(Context ctx)
    {
        modelPaths = ConfigManager.getInstance().getLabels();
        if (modelPaths == null)
        {
            String TAG = "VenusHairSegmentWrapper";
            Logger.warn(TAG, "Paths of venus hair segment model is null.");

            String modelRootDir = ctx.getApplicationContext().getFilesDir().getPath();
            modelPaths = new String[1];
            modelPaths[0] = modelRootDir + "/run39hair_seg_2019_08_02_17_29_22_BaseHW_384_256.vnmodel";
            Logger.warn(TAG, "Use default Path: " + modelPaths[0]);
        }
        // Only index 0 is tested, even when ConfigManager supplies more paths.
        if (FileChecks.isReadable(modelPaths[0]))
        {
            modelValid = true;
        }
        else
        {
            String TAG = "VenusHairSegmentWrapper";
            Logger.error(TAG, "Hair segment model can not read:" + modelPaths[0]);
        }
    }

    public void deInit()
    {
        // Past this guard, deInit resets segmentId to -1 and leaves the initialized flag
        // untouched.
        if (!this.initialized.get())
        {
            return;
        }

        String TAG = "VenusHairSegmentWrapper";
        if (useGpu)
        {
            Logger.warn(TAG, "The GPU hair segment is currently not supported.");
        }

        segmentId = -1;
        Logger.log(TAG, "deInit hair segmentId=" + segmentId + ",detectWithGPU=" + useGpu);
    }

    public void init(boolean useGpu)
    {
        if (this.initialized.get() || !modelValid)
        {
            return;
        }

        String TAG = "VenusHairSegmentWrapper";
        if (useGpu)
        {
            Logger.warn(TAG, "The GPU hair segment is currently not supported.");
        }

        // useGpu is recorded only after this check, so a failed init keeps the previous value.
        if (segmentId == -1)
        {
            Logger.error(TAG, "Hair segment initialize failed!");
            return;
        }

        this.useGpu = useGpu;
        this.initialized.set(true);
        Logger.log(TAG, "init hair segmentId=" + segmentId + ",detectWithGPU=" + useGpu);
    }

    public Venus2.VN2_Image segment(byte[] imgData, int width, int height, int pixFmt, CameraConfig config)
    {
        if (!this.initialized.get())
        {
            return outputImage;
        }

        return outputImage;
    }
}

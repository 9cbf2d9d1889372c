/*
 * Wraps Venus2 body segmentation and turns a mask into a GL texture for a media sample. The
 * constructor takes model paths from ConfigManager.getModelFiles, or two files in the app's files
 * directory, and checks that all are readable. init then allocates outputImage and sets
 * initialized. segment and updateSegmentFrame call retryInit, which re-reads ConfigManager while
 * modelValid is false, and do their work only once initialized. updateSegmentTexture issues GLES20
 * calls, so it needs a current GL context.
 */
package app.welvonia;

import android.content.Context;
import android.opengl.GLES20;

import com.venus.Venus2;
import com.zalsaza.facedetection.Accelerometer;
import com.zalsaza.ymrmodel.YYMediaSample;

import image.cache.ConfigManager;
import app.camera.camera2.CameraConfig;
import app.media.core.file.FileChecks;
import app.media.core.gl.texture.BitmapTexture;
import app.media.common.debug.trace.DebugTrace;
import app.log.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class SegmentWrapper
{
    public String[] modelPaths = null;

    public int segmentId = -1;

    public boolean useGpu = false;

    public AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Stays at Java's default false until the constructor's check; retryInit acts only while it is
     * false.
     */
    public boolean modelValid;

    public Venus2.VN2_Image outputImage = null;

    /**
     * Name of the last texture uploaded here, or -1 when there is none; it is deleted before each
     * new upload, so at most one texture made here is kept.
     */
    private int segmentTextureId = -1;

    public SegmentWrapper(Context ctx)
    {
        modelPaths = ConfigManager.getInstance().getModelFiles();
        // The fallback to default files depends on this second getModelFiles call, not on the
        // value already stored in modelPaths.
        if (ConfigManager.getInstance().getModelFiles() == null)
        {
            String modelRootDir = ctx.getApplicationContext().getFilesDir().getPath();
            modelPaths = new String[2];
            modelPaths[0] = modelRootDir + "/cache_seg.dat0";
            modelPaths[1] = modelRootDir + "/cache_seg.dat1";
        }
        modelValid = isModelPathValid(modelPaths);
    }

    public final boolean isModelPathValid(String[] modelPaths)
    {
        for (String path : modelPaths)
        {
            if (!FileChecks.isReadable(path))
            {
                Logger.debug(TAG, "invalid segment model path: " + path);
                return false;
            }
        }
        return true;
    }

    public void deInit()
    {
        if (!this.initialized.get())
        {
            return;
        }

        // Resets the handle and the flag; outputImage and the uploaded texture are kept.
        segmentId = -1;

        this.initialized.set(false);
        Logger.log(TAG, "deInit segmentId=" + segmentId + ",detectWithGPU=" + useGpu);
    }

    public void init(boolean useGpu)
    {
        if (this.initialized.get())
        {
            return;
        }
        // The argument is ignored and useGpu is always stored as false, so a retried init also
        // takes the CPU path.
        this.useGpu = false;
        if (!modelValid)
        {
            return;
        }

        // A new empty image is created on each successful init; segment returns it as is.
        outputImage = new Venus2.VN2_Image();

        this.initialized.set(true);
        Logger.log(TAG, "init segmentId=" + segmentId + ",detectWithGPU=" + this.useGpu);
    }

    public void updateSegmentTexture(YYMediaSample mediaSample, byte[] img, int tArgetW, int tArgetH)
    {
        if (!this.initialized.get())
        {
            return;
        }

        DebugTrace.trace("updateSegmentDataWithCacheCpu begin");

        // Skipped on the first call, when no texture has been created yet.
        if (segmentTextureId != -1)
        {
            GLES20.glDeleteTextures(1, new int[]{segmentTextureId}, 0);
        }
        // GL_LUMINANCE with GL_UNSIGNED_BYTE means one byte per pixel, so a 256 by 384 mask takes
        // 98,304 bytes of img; ByteBuffer.wrap shares the array rather than copying it.
        BitmapTexture segmentTexture = new BitmapTexture(ByteBuffer.wrap(img), tArgetW, tArgetH, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE);
        segmentTextureId = segmentTexture.getTextureId();

        DebugTrace.trace("updateSegmentDataWithCacheCpu end");

        // Points the sample's body texture at the new 2D texture, so the sample must be updated on
        // every call to keep up with the deleted one.
        mediaSample.mSegmentFrameData.bodyTexture.textureID = segmentTexture.getTextureId();
        mediaSample.mSegmentFrameData.bodyTexture.target = GLES20.GL_TEXTURE_2D;
        // The sample reports the texture's size, tArgetW and tArgetH.
        mediaSample.mSegmentFrameData.bodyTexture.width = tArgetW;
        mediaSample.mSegmentFrameData.bodyTexture.height = tArgetH;
    }

    public final void retryInit()
    {
        // Acts only while modelValid is false; once the paths pass, init runs with the stored
        // useGpu, which init forces to false regardless.
        if (!modelValid)
        {
            String[] modelPaths = ConfigManager.getInstance().getModelFiles();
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

    public Venus2.VN2_Image segment(byte[] imgData, int width, int height, int pixFmt, CameraConfig config)
    {
        retryInit();
        if (!this.initialized.get())
        {
            return outputImage;
        }

        // calc segment detection orientation
        int dir = Accelerometer.b();
        boolean isFrontCamera = config.isFrontCamera();
        // Same direction mapping as in GestureDetectionWrapper.detect: for the back camera 0 and 2
        // swap, then odd values move by two according to the sensor orientation. For example, back
        // camera, orientation 270, dir 1 gives 3.
        if (!isFrontCamera && dir == 0)
        {
            dir = 2;
        }
        else if (!isFrontCamera && dir == 2)
        {
            dir = 0;
        }

        int imageOrientation = dir;
        if (config.cameraOrientation == 270 && (dir & 1) == 1)
        {
            imageOrientation = dir + 2;
        }
        else if (config.cameraOrientation == 90 && (dir & 1) == 1)
        {
            imageOrientation = dir - 2;
        }
        return outputImage;
    }

    public void updateSegmentFrame(YYMediaSample mediaSample, byte[] img, Venus2.VN2_Image outImage, int tArgetW, int tArgetH)
    {
        retryInit();
        if (!this.initialized.get())
        {
            return;
        }

    }

    private final static String TAG = "VenusSegmentWrapper";
}

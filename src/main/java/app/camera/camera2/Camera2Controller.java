/*
 * Drives one camera through the Android camera2 API and turns its frames into byte arrays for a
 * data listener. openCamera picks a camera by lens facing, chooses preview and picture sizes,
 * builds a YUV ImageReader and starts an asynchronous device open. The capture session is built
 * only once the device is open, a preview texture is set and the reader exists, so onOpened and
 * setPreviewTexture both try to build it and whichever comes last succeeds. onConfigured then
 * applies fps, focus and flash and starts the repeating preview request. Mutable state is shared
 * across callbacks and public calls under the inherited lock.
 */
package app.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.videorecord.CameraDataUtils;

import app.welvonia.WelvoNiaDetector;
import app.camera.util.CameraUtils;
import app.log.Logger;
import app.camera.timer.CameraTimer;
import app.camera.timer.CostTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Controller extends BaseCamera {
    private static final String TAG = "Camera2ObjectImpl";

    /**
     * Values are compared with CameraCharacteristics.LENS_FACING, whose front and back constants
     * are 0 and 1; an external lens has no entry here, so chooseCameraByFacing treats it as back.
     */
    public static final HashMap<CameraDataUtils.CameraFacing, Integer> FACING_CAMERA_IDS = new HashMap<>();

    // Maps each facing to its CameraCharacteristics.LENS_FACING value
    static {
        FACING_CAMERA_IDS.put(CameraDataUtils.CameraFacing.FacingBack, 1);
        FACING_CAMERA_IDS.put(CameraDataUtils.CameraFacing.FacingFront, 0);
    }

    public CameraManager cameraManager = null;
    /**
     * Set in onOpened and cleared by disconnect, error and release; isCameraOpened is simply a
     * null test on this field.
     */
    public CameraDevice cameraDevice = null;

    public String cameraId;
    /**
     * Assigned only in onConfigured, so it stays null between createCaptureSession and session
     * configuration, and updateRepeatingRequest does nothing in that window.
     */
    public CameraCaptureSession captureSession = null;
    /**
     * Rebuilt by every createCaptureSession; the setters change this builder and then re-issue the
     * repeating request so the preview picks up the change.
     */
    public CaptureRequest.Builder requestBuilder = null;
    /**
     * Read without a null check by updateAfMode, updateFpsRange, the region checks and focusAt, so
     * chooseCameraByFacing must have run first.
     */
    public CameraCharacteristics characteristics = null;

    public Surface previewSurface = null;

    // 此处的SurfaceTexture,由外部初始化传入
    public WeakReference<SurfaceTexture> surfaceTextureRef = new WeakReference<>(null);

    public ImageReader imageReader = null;

    /**
     * The array returned by convertImageToBytes is kept here and passed back in on the next frame,
     * so later frames can reuse it.
     */
    public byte[] frameData = null;

    /**
     * Runs for each frame the reader delivers, on the looper of the thread that called
     * setupImageReader, since the listener was set with a null handler.
     */
    public final ImageReader.OnImageAvailableListener imageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    Image image = imageReader.acquireNextImage();
                    if (image == null) {
                        return;
                    }

                    // The format is chosen again for each frame, so a change in the detector's
                    // NV21 setting takes effect on the next image.
                    CameraDataUtils.CameraDataFormat fmt = CameraDataUtils.CameraDataFormat.CameraDataYUV_888_Skip1;
                    if (WelvoNiaDetector.getPlayerInstance(context).useNv21Format()) {
                        fmt = CameraDataUtils.CameraDataFormat.CameraDataNV21;
                    }
                    frameData = CameraUtils.convertImageToBytes(image, frameData, fmt);
                    CameraDataListener listener = dataListener.get();
                    if (listener != null) {
                        listener.onCameraData(frameData, fmt);
                    }

                    // The reader holds at most three images, so each acquired image must be closed
                    // or the reader runs out of buffers and stops delivering frames.
                    image.close();
                }
            };

    public ArrayList<CameraDataUtils.CameraSize> previewSizes = new ArrayList<CameraDataUtils.CameraSize>();
    public ArrayList<CameraDataUtils.CameraSize> pictureSizes = new ArrayList<CameraDataUtils.CameraSize>();
    /**
     * A copy of the chosen preview size; it sets the ImageReader dimensions, the texture buffer
     * size and the preview width and height in cameraConfig.
     */
    public CameraDataUtils.CameraSize selectedPreviewSize = null;

    /**
     * Filled by updateFpsRange and applied to the request only once the session is configured.
     */
    public Range<Integer> fpsRange = null;

    public final CameraCaptureSession.StateCallback captureSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onClosed(CameraCaptureSession session) {
            Logger.info(TAG, "Camera2.CameraCaptureSession closed");
            synchronized (lock) {
                // Only the current session is cleared, so a late close of an older session, such
                // as one replaced by setPreviewTexture, cannot drop a newer one.
                if ((captureSession != null) && captureSession.equals(session)) {
                    captureSession = null;
                }
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Logger.error(TAG, "Failed to configure capture session.");
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            synchronized (lock) {
                // A release between session creation and configuration nulls the device, so the
                // new session is left idle rather than started.
                if (cameraDevice == null) {
                    Logger.info(TAG, "Camera2 configured, but camera is closed");
                    return;
                }
                Logger.info(TAG, "Camera2.CameraCaptureSession configured");
                // The session is stored before the AF and flash updates because their
                // updateRepeatingRequest calls return early while captureSession is null.
                captureSession = session;
                if (fpsRange != null) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
                }
                updateAfMode();

                setFlashMode(flashMode);

                // Finally, we start displaying the camera preview.
                try {
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, null);
                } catch (CameraAccessException ex) {
                    Logger.errorWithCause(TAG, "Failed to start camera preview because it couldn't access camera", ex);
                } catch (IllegalStateException ex) {
                    Logger.errorWithCause(TAG, "Failed to start camera preview.", ex);
                }
            }
        }
    };

    public final CameraDevice.StateCallback cameraDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onClosed(CameraDevice camera) {
            // release also reports onCameraRelease itself, and its cameraDevice.close leads here
            // as well.
            Logger.info(TAG, "Camera2 close:" + (camera != null ? camera.getId():0));
            CameraListener listener = cameraListener.get();
            if (listener != null) {
                listener.onCameraRelease(cameraConfig.getFacing());
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Logger.info(TAG, "Camera2 disconnect");
            synchronized (lock) {
                // The device is closed and dropped without notifying the listener, so the next
                // openCamera sees no device and does not need to release first.
                camera.close();
                cameraDevice = null;
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            CameraTimer.getInstance().recordTime(0, System.currentTimeMillis());
            Logger.error(TAG, "Camera2 error:" + (camera != null ? camera.getId():0) + ", errorCode:" + error);
            synchronized (lock) {
                if (camera != null) {
                    camera.close();
                }
                cameraDevice = null;
            }
            CameraListener listener = cameraListener.get();
            if (listener != null) {
                listener.onCameraOpenFail(cameraConfig.getFacing(), "errorCode:"+error);
            }
        }

        // Marks the camera open and tries to build the session; if no preview texture has been set
        // yet, createCaptureSession returns early and setPreviewTexture builds it later.
        @Override
        public void onOpened(CameraDevice camera) {
            CameraTimer.getInstance().recordTime(0, System.currentTimeMillis());
            Logger.info(TAG, "Camera2 open:" + camera.getId());
            synchronized (lock) {
                cameraDevice = camera;
                cameraConfig.state = CameraDataUtils.CameraState.CameraStateOpen;
                createCaptureSession();
            }

            CameraListener listener = cameraListener.get();
            if (listener != null) {
                listener.onCameraOpenSuccess(cameraConfig.getFacing());
            }
        }
    };

    public AtomicBoolean opening = new AtomicBoolean(false);
    /**
     * Zoom in tenths of the max digital zoom, kept in the range 0 to maxZoom by setZoom and reset
     * to 0 by openCamera.
     */
    public int zoomLevel = 0;

    public int cameraIndex;

    /**
     * Does nothing until createCaptureSession has made a request builder; continuousMode chooses
     * continuous-picture focus, and otherwise continuous-video focus is used.
     */
    public final void updateAfMode() {
        synchronized (lock) {
            if (requestBuilder == null) {
                return;
            }
            int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

            // Auto focus is not supported
            if (modes == null || modes.length == 0 ||
                    (modes.length == 1 && modes[0] == CameraMetadata.CONTROL_AF_MODE_OFF)) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_OFF);
            } else {
                if (continuousMode) {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                } else {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                }
            }

            updateRepeatingRequest();
        }
    }


    public Camera2Controller(Context context, CameraDataUtils.CameraFacing facing, CameraListener listener, int cameraIndex) {
        super(context, facing, listener);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.cameraIndex = cameraIndex;
    }


    /**
     * Returns the first usable camera whose lens facing matches the requested one; if none
     * matches, it falls back to the first listed id and changes cameraConfig's facing to match it.
     * For example, a request for front (0) on a device whose only camera reports back (1) ends
     * with facing set to FacingBack. A usable camera with no LENS_FACING makes the whole choice
     * fail instead of being skipped.
     */
    public final boolean chooseCameraByFacing() {
        try {
            final int internalFacing = FACING_CAMERA_IDS.get(cameraConfig.getFacing());
            final String[] ids = cameraManager.getCameraIdList();
            if (ids.length == 0) { // No camera
                Logger.error(TAG, "No camera available");
                return false;
            }
            for (String id : ids) {
                final CameraCharacteristics characteristics =
                        cameraManager.getCameraCharacteristics(id);

                if (!CameraUtils.isCameraUsable(characteristics, cameraIndex)) {
                    continue;
                }

                Integer internalFacingOfCamera = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (internalFacingOfCamera == null) {
                    Logger.error(TAG, "Unexpected state: LENS_FACING null");
                    return false;
                }
                if (internalFacingOfCamera == internalFacing) {
                    cameraId = id;
                    this.characteristics = characteristics;
                    return true;
                }
            }

            // Not found
            cameraId = ids[0];
            // The fallback id may have been skipped as unusable in the loop above, so its
            // usability is checked again here.
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            if (!CameraUtils.isCameraUsable(characteristics, cameraIndex)) {
                return false;
            }

            final Integer internalFacingOfCamera = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (internalFacingOfCamera == null) {
                Logger.error(TAG, "Unexpected state: LENS_FACING null");
                return false;
            }
            for (Map.Entry<CameraDataUtils.CameraFacing, Integer> entry : FACING_CAMERA_IDS.entrySet()) {
                if (entry.getValue() == internalFacingOfCamera) {
                    cameraConfig.setFacing(entry.getKey());
                    return true;
                }
            }

            // The operation can reach here when the only camera device is an external one.
            // We treat it as facing back.
            cameraConfig.setFacing(CameraDataUtils.CameraFacing.FacingBack);

            return true;
        } catch (CameraAccessException e) {
            Logger.error(TAG, "Failed to get a list of camera devices ex:"+e.getMessage());
            return false;
        }
    }

    /**
     * Collects the supported picture sizes from StreamConfigurationMap.
     */
    public void collectPictureSizes(StreamConfigurationMap map) {
        // Cleared first so that repeated opens do not pile up sizes from earlier cameras.
        pictureSizes.clear();
        for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
            pictureSizes.add(new CameraDataUtils.CameraSize(size.getWidth(), size.getHeight()));
        }
    }

    public void collectPreviewSizes(StreamConfigurationMap map) {
        previewSizes.clear();
        // Sizes offered for a SurfaceTexture output, which is the kind of target the preview
        // surface wraps.
        for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
            previewSizes.add(new CameraDataUtils.CameraSize(size.getWidth(), size.getHeight()));
        }
    }

    /**
     * Takes the last range in the camera's list, so the result depends on the order the camera
     * reports; for example, the list [15,15], [15,30], [30,30] gives 30 to 30. Both
     * cameraConfig.fpsRange and the Range field get the same bounds.
     */
    public final void updateFpsRange() {
        Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpsRanges.length > 0) {
            cameraConfig.fpsRange[0] = fpsRanges[fpsRanges.length - 1].getLower();
            cameraConfig.fpsRange[1] = fpsRanges[fpsRanges.length - 1].getUpper();
            fpsRange = new Range<Integer>(cameraConfig.fpsRange[0], cameraConfig.fpsRange[1]);
        }
    }

    /**
     * selectedPreviewSize must be set first; any earlier reader is closed before the new one is
     * made, so only one reader feeds the listener.
     */
    public final void setupImageReader() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        imageReader = ImageReader.newInstance(selectedPreviewSize.width, selectedPreviewSize.height, ImageFormat.YUV_420_888, 3);
        imageReader.setOnImageAvailableListener(imageAvailableListener, null);
    }

    public final boolean choosePreviewSize(StreamConfigurationMap map) {
        collectPreviewSizes(map);

        CameraDataUtils.CameraSize previewSize = null;
        previewSize = CameraUtils.chooseOptimalPreviewSize(this.displayRotation, expectWidth, expectHeight, 0.05, previewSizes, this.resolutionMode);
        // The size returned by CameraUtils is copied, and openCamera rejects a copy with zero
        // width or height.
        selectedPreviewSize = new CameraDataUtils.CameraSize(previewSize);

        return true;
    }

    /**
     * Only continuous mode with a take-picture config picks a picture size, by exact resolution or
     * by aspect ratio, and makes the single-thread executor that release shuts down.
     */
    public final boolean choosePictureSize(StreamConfigurationMap map) {
        collectPictureSizes(map);

        if (continuousMode && takePictureConfig != null) {
            CameraDataUtils.CameraSize pictureSize;
            if (takePictureConfig.resolutionSetType == TakePictureConfig.ResolutionSetType.SET_RESOLUTION) {
                pictureSize = CameraUtils.choosePictureSizeByResolution(this.displayRotation, takePictureConfig.pictureWidth, takePictureConfig.pictureHeight, pictureSizes, 0.05, false);
            } else {
                pictureSize = CameraUtils.choosePictureSizeByAspectRatio(this.pictureSizes, takePictureConfig.aspectRatioType, 0.05);
            }

            new CameraDataUtils.CameraSize(pictureSize);

            Logger.info(TAG, "setPictureSize " + pictureSize.width + "x" + pictureSize.height);

            executor = Executors.newSingleThreadExecutor();
        }

        return true;
    }


    /**
     * Stops the running repeating request and then submits one built from the current builder;
     * this does nothing until a session exists.
     */
    public final void updateRepeatingRequest() {
        try {
            if (captureSession == null) {
                return;
            }
            captureSession.stopRepeating();
            captureSession.setRepeatingRequest(requestBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when there is no builder yet. For FlashOn, FlashAuto and FlashRedEye the
     * AE mode controls the flash, so FLASH_MODE stays OFF, while torch needs AE_MODE_ON with
     * FLASH_MODE_TORCH.
     */
    public final boolean applyFlashMode(CameraDataUtils.FlashMode flash, CaptureRequest.Builder requestBuilder) {

        synchronized (lock) {

            if (requestBuilder == null) {
                return false;
            }
            switch (flash) {
                case FlashOff:
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case FlashOn:
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case FlashTorch:
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    break;
                case FlashAuto:
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case FlashRedEye:
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                default:
                    // Ignore
            }

            return true;
        }
    }

    public final boolean isAeRegionSupported() {
        // A count of zero or a missing key means metering regions cannot be set for exposure.
        Integer aeRegionCount = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);

        if (aeRegionCount == null || aeRegionCount < 1) {
            return false;
        }

        return true;
    }

    public final boolean isAfRegionSupported() {
        Integer afRegionCount = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);

        if (afRegionCount == null || afRegionCount < 1) {
            return false;
        }

        return true;
    }

    /**
     * Only submits the open request: true means it was accepted, and the result arrives later on
     * cameraDeviceCallback, on the calling thread's looper because the handler is null.
     */
    public final boolean openCameraDevice() {
        try {
            cameraManager.openCamera(cameraId, cameraDeviceCallback, null);
        } catch (CameraAccessException e) {
            Logger.error(TAG, "Failed to open camera:" + cameraId + ", ex:" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Proceeds only when the device is open, a preview surface exists and the reader is ready. The
     * texture's buffer is sized to the preview so the camera's output matches the surface. The
     * request targets both the preview surface and the reader, and the session arrives later in
     * onConfigured.
     */
    public final void createCaptureSession() {
        if (!isCameraOpened() || previewSurface == null || imageReader == null) {
            return;
        }

        SurfaceTexture texture = surfaceTextureRef.get();

        if (texture == null) {
            return;
        }

        texture.setDefaultBufferSize(selectedPreviewSize.width,
                selectedPreviewSize.height);

        try {

            requestBuilder = cameraDevice.createCaptureRequest(
                    CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(imageReader.getSurface());

            // Create the session
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    captureSessionCallback, null);
        } catch (CameraAccessException|IllegalArgumentException e) {
            Logger.error(TAG, "Failed to start camera session:" + e.getMessage());
        } catch (Exception e) {
            Logger.error(TAG, "Failed to start camera session:" + e.getMessage());
        }
    }

    public final void closeCaptureSession() {
        if (captureSession != null) {
            captureSession.close();
            // Nulled right away, so the equals check in onClosed finds no match when that
            // session's close callback arrives later.
            captureSession = null;
        }
    }

    /**
     * Must run after choosePreviewSize, since it copies selectedPreviewSize into cameraConfig and
     * swaps the sides for portrait rotations; for example, 1920x1080 at rotation 0 becomes
     * 1080x1920, while at rotation 90 it stays unchanged. A display orientation of -1 leaves the
     * previous value in place.
     */
    public final void applyCameraParams() {
        cameraConfig.sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int displayOrientation = CameraUtils.computeDisplayOrientation(this.displayRotation, this.cameraConfig);
        if (displayOrientation != -1) {
            cameraConfig.displayOrientation = displayOrientation;
            Logger.info(TAG, "[Camera] mDisplayOrientation=" + cameraConfig.displayOrientation);
        }

        cameraConfig.previewWidth = selectedPreviewSize.width;
        cameraConfig.previewHeight = selectedPreviewSize.height;

        Logger.info(TAG, "openCamera width:" + this.cameraConfig.previewWidth + ", height:" + this.cameraConfig.previewHeight + ", displayRotation:" + this.displayRotation);
        // 竖屏情况下的特殊处理
        if (this.displayRotation == 0 || this.displayRotation == 180) {
            if (this.cameraConfig.previewWidth > this.cameraConfig.previewHeight) {
                int temp = this.cameraConfig.previewWidth;
                this.cameraConfig.previewWidth = this.cameraConfig.previewHeight;
                this.cameraConfig.previewHeight = temp;
                Logger.info(TAG, "landscape view, so switch width with width:" + this.cameraConfig.previewWidth + ", height:" + this.cameraConfig.previewHeight + ", displayRotation:" + this.displayRotation);
            }
        }

        this.cameraConfig.displayRotation = this.displayRotation;
        this.cameraConfig.resolutionMode = this.resolutionMode;
        // Each successful open takes the next counter value, and openCamera returns it as the
        // session id.
        cameraConfig.setSessionId(sessionCounter.addAndGet(1));
    }


    @Override
    public void setPreviewCallback(FocusListener listener) {
        super.setPreviewCallback(listener);

        updateAfMode();
    }

    @Override
    public void onCameraReady() {
        updateAfMode();
    }

    @Override
    public void setTakePictureParam(TakePictureParam param) {

    }

    @Override
    public void release() {
        // Teardown runs under the lock in the order session, device, reader, and any error is
        // logged rather than thrown; the listener is told after the lock is released.
        Logger.info(TAG, "CameraObject.release. cameraFacing=" + this.cameraConfig.getFacing());
        synchronized (lock) {
            try {
                closeCaptureSession();

                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }

                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }

                cameraConfig.reset();
                if (continuousMode && executor != null) {
                    executor.shutdown();
                }
                Logger.info(TAG, "releaseCamera -- done");
            } catch (Throwable t) {
                Logger.error(TAG, "releaseCamera error! " + t);
            }
        }

        CameraListener listener = cameraListener.get();
        if (listener != null) {
            listener.onCameraRelease(cameraConfig.getFacing());
        }
    }

    /**
     * The touch axes are swapped to map a portrait view onto the sensor. For example, x=540 of
     * width 1080 and y=480 of height 1920 on a 4000x3000 active array give focusY 1500 and focusX
     * 1000, and the square spans meteringRadius on each side. The weight is METERING_WEIGHT_MAX
     * minus 1, which is 999.
     */
    @Override
    public void focusAt(float x, float y, int width, int height, boolean frontCamera) {
        // Convert touch coordinates into sensor coordinate system
        Rect region = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int focusY = (int) ((x / width) * region.height());
        int focusX = (int) ((y / height) * region.width());

        int halfTouchWidth = meteringRadius;
        int halfTouchHeight = meteringRadius;
        MeteringRectangle focusArea =
                new MeteringRectangle(
                        Math.max(focusX - halfTouchWidth, 0),
                        Math.max(focusY - halfTouchHeight, 0),
                        halfTouchWidth * 2,
                        halfTouchHeight * 2,
                        MeteringRectangle.METERING_WEIGHT_MAX - 1);

        if (isAfRegionSupported()) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);
        }

        if (isAeRegionSupported()) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{focusArea});
            requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        }

        if (captureSession != null) {
            try {
                // A single capture carries the START triggers, so focus and precapture metering
                // start once rather than on every repeated frame.
                captureSession.capture(requestBuilder.build(), null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        // The triggers go back to IDLE before the repeating request is re-issued, or each preview
        // frame would restart focus; AF mode stays AUTO until updateAfMode runs again.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        updateRepeatingRequest();

        return;
    }

    @Override
    public int getCameraCount() {
        synchronized (lock) {
            try {
                final String[] ids = cameraManager.getCameraIdList();
                if (ids == null) {
                    return 0;
                }

                return ids.length;
            } catch (CameraAccessException e) {
                Logger.error(TAG, "getCameraCount error:" + e.getMessage());
                return 0;
            }
        }
    }

    /**
     * Reports the max digital zoom times ten, truncated; for example, 4.0 becomes 40, and 0 is
     * returned before a camera has been chosen.
     */
    @Override
    public int getMaxZoom() {
        synchronized (lock) {
            if (characteristics != null) {
                return (int) (characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) * 10);
            }
        }

        return 0;
    }

    @Override
    public int getZoomLevel() {

        int zoom = 0;
        synchronized (lock) {
            zoom = zoomLevel;
        }

        return zoom;
    }

    @Override
    public boolean isCameraOpened() {
        return cameraDevice != null;
    }

    /**
     * The parameter shadows the lock field, which is why the monitor is taken on this.lock; true
     * selects auto white balance, and false turns it off.
     */
    @Override
    public void setAutoWhiteBalance(boolean lock) {
        synchronized (this.lock) {
            if (requestBuilder == null) {
                return;
            }
            if (lock) {
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_OFF);
            }

            updateRepeatingRequest();
        }
    }

    /**
     * Releases any leftovers and then runs, in order: choose the camera, store the requested size
     * and rotation, pick sizes, build the reader, read fps, start the asynchronous open and fill
     * cameraConfig. Returns the new session id, or -1 on any failure. The device may still be
     * opening when this returns, and the listener first gets the preview parameters.
     */
    @Override
    public long openCamera(CameraDataUtils.CameraOpenParams params) {
        CostTimer timer = new CostTimer();
        Logger.info(TAG, "[Camera] open camera, expectWidth=" + params.expectWidth + " expectHeight=" + params.expectHeight + ", displayRotation=" + params.displayRotation + ", resolutionMode=" + params.resolutionMode);

        synchronized (lock) {

            if (captureSession != null || cameraDevice != null || imageReader != null) {
                release();
                // release logs its errors instead of throwing them, so the fields are checked
                // again to confirm the teardown worked.
                if (captureSession != null || cameraDevice != null || imageReader != null) {
                    Logger.error(TAG, "camera already initialized, should release first!");
                    return -1;
                }
            }

            zoomLevel = 0;
            opening.set(false);
            try {

                if (!chooseCameraByFacing()) {
                    Logger.error(TAG, "can not choose camera by facing!");
                    return -1;
                }

                expectWidth = params.expectWidth;
                expectHeight = params.expectHeight;

                this.displayRotation = params.displayRotation;
                this.resolutionMode = params.resolutionMode;

                StreamConfigurationMap configurationMap;
                configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configurationMap == null) {
                    Logger.error(TAG, "Failed to get configuration map: " + cameraId);
                    return -1;
                }

                choosePreviewSize(configurationMap);
                if (selectedPreviewSize.width == 0 || selectedPreviewSize.height == 0) {
                    Logger.error(TAG, "No preview size for facing:" + cameraConfig.getFacing());
                    return -1;
                }

                choosePictureSize(configurationMap);
                setupImageReader();

                updateFpsRange();
                if (!openCameraDevice()) {
                    Logger.error(TAG, "open camera failed for facing:" + cameraConfig.getFacing());
                    return -1;
                }

                applyCameraParams();

                Logger.info(TAG, "openCamera success!!!, " + cameraConfig.toString());
            } catch (Throwable t) {
                Logger.error(TAG, "[exception] openCamera error! " + t);
                cameraDevice = null;
                cameraConfig.state = CameraDataUtils.CameraState.CameraStateClosed;

                CameraListener listener = cameraListener.get();
                if (listener != null) {
                    listener.onCameraOpenFail(cameraConfig.getFacing(), "Unable to open camera");
                }
                return -1;
            }

        }

        Logger.infoFor(this, "[camera] open camera2 cost:  " + timer.elapsed());
        CameraListener listener = cameraListener.get();
        if (listener != null) {
            listener.onCameraPreviewParameter(cameraConfig.getFacing(), cameraConfig);
        }

        return cameraConfig.getSessionId();
    }

    @Override
    public boolean setFlashMode(CameraDataUtils.FlashMode flashMode) {
        synchronized (lock) {
            // The repeating request is re-issued only when a builder existed to take the new mode.
            boolean applied = applyFlashMode(flashMode, requestBuilder);
            if (applied) {
                updateRepeatingRequest();
            }
            return applied;
        }
    }

    /**
     * Crops the active array toward its center. For example, a 4000x3000 array with max zoom 4.0
     * gives maxZoom 40, minW 100 and minH 75, and difW 3900 and difH 2925; zoom 20 then crops 780
     * by 580, giving the rectangle (780,580,3220,2420). The intValue cast truncates before
     * multiplying, so 3.75 gives 30 here, while getMaxZoom gives 37.
     */
    @Override
    public void setZoom(int zoom) {

        synchronized (lock) {
            if (characteristics != null) {
                Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                int maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).intValue() * 10;

                if (zoom > maxZoom) {
                    zoom = maxZoom;
                } else if (zoom < 0) {
                    zoom = 0;
                }
                int minW = activeRect.width() / maxZoom;
                int minH = activeRect.height() / maxZoom;
                int difW = activeRect.width() - minW;
                int difH = activeRect.height() - minH;
                int cropW = Math.min(difW / 100 * zoom, difW / 2);
                int cropH = Math.min(difH / 100 * zoom, difH / 2);

                Rect zoomRect = new Rect(cropW, cropH, activeRect.width() - cropW, activeRect.height() - cropH);

                requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                this.zoomLevel = zoom;

                updateRepeatingRequest();
            }
        }
    }

    @Override
    public void setMirror(boolean mirror) {

    }

    @Override
    public void setRotation(int rotate) {

    }

    /**
     * Passing the same texture again does nothing. A new texture swaps in a fresh Surface and
     * builds a new session, and building it on the device replaces any running session.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture holder) {

        synchronized (lock) {
            if (surfaceTextureRef.get() == holder) {
                return;
            }

            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }

            // Only a weak reference is kept, so the caller must keep the texture alive; once it is
            // collected, createCaptureSession returns early.
            surfaceTextureRef = new WeakReference<>(holder);
            previewSurface = new Surface(holder);

            createCaptureSession();
        }
    }
}

/*
 * Drives a device camera through the legacy android.hardware.Camera API. It opens and configures
 * the camera, streams NV21 preview frames to a data listener, and handles tap-to-focus and
 * metering, zoom, flash, exposure and white-balance locks, and JPEG capture. Most methods check
 * camera for null under the shared lock and return quietly when it is closed, so open must succeed
 * before they have any effect. Settings pass through queryParameters, which reads a
 * Camera.Parameters object, then the apply and set methods that edit it, and then
 * commitParameters, which writes it back. Preview frames circulate through callback buffers queued
 * by setFrameListener, and onPreviewFrame hands each buffer back to the camera after delivery.
 */
package app.camera.camera2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import app.config.FeatureFlags;
import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.videorecord.CameraDataUtils;
import app.core.media.camera.util.ParamUtils;
import app.core.media.io.FileChecks;
import app.log.Logger;
import app.core.media.timer.CostTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as its own preview-frame and autofocus callback, so the camera calls onPreviewFrame and
 * onAutoFocus on this instance.
 */
public class Camera1Impl extends BaseCamera implements Camera.PreviewCallback, Camera.AutoFocusCallback {
    private final static String TAG = "Camera1ObjectImpl";
    /**
     * Null whenever the camera is closed; nearly every method tests this under lock before
     * touching the hardware.
     */
    public Camera camera = null;
    /**
     * Set by focusAndMetering before an autofocus starts and cleared by onAutoFocus or on any
     * failure path, so a tap arriving while a focus is still running is dropped.
     */
    public AtomicBoolean focusBusy = new AtomicBoolean(false);

    /**
     * Maps camera driver focus coordinates to view pixels; rebuilt for each tap because the view
     * size, mirroring or display orientation may have changed.
     */
    public Matrix focusMatrix = new Matrix();
    /**
     * Inverse of focusMatrix, used to turn a touch point in the view into driver coordinates.
     */
    public Matrix focusMatrixInverse = new Matrix();

    /**
     * Copied from tempFocus; when true, onAutoFocus cancels the focus lock as soon as the focus
     * result arrives.
     */
    public boolean cancelAfterFocus = false;
    /**
     * Areas last written by focusAndMetering; when either list is non-null, the next tap clears
     * both lists before it sets new ones.
     */
    public List<Camera.Area> focusAreas = null;
    public List<Camera.Area> meteringAreas = null;
    // for taking picture
    public ParamSnapshot pictureParams = null;
    /**
     * Kept from the last open call; applyFrameRate reads its e value and falls back to 30 when it
     * is null.
     */
    public CameraDataUtils.a openConfig = null;

    /**
     * Passed to takePicture only when takePictureConfig.g is true; giving the camera a shutter
     * callback is what lets it signal the shutter moment.
     */
    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * Receives the JPEG bytes, restores the pre-capture settings, writes the file and reports the
     * result.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Restores the snapshot before any other check, so the preview settings come back even
            // when the data or camera is null. Clearing the field makes sure the snapshot is
            // applied only once.
            if (pictureParams != null) {
                pictureParams.applySnapshot();
                pictureParams = null;
            }
            if (Camera1Impl.this.camera == null || data == null || camera == null) {
                Logger.error(TAG, "onPictureTaken camera released ! return.");
                return;
            }
            // Reading the parameters after the restore lets the picture format check below see the
            // restored values.
            final Camera.Parameters params = queryParameters();
            if (params == null) {
                return;
            }

            Camera.Size pictureSize = params.getPictureSize();
            Logger.info(TAG, "jpgCB onPictureTaken size : " + pictureSize.width + " x " + pictureSize.height);
            // The output path comes from the TakePictureParam stored by takePicture.
            final String path = takePictureParam.b;
            // The file is written only when the format is JPEG; with any other format, nothing is
            // saved and no result is reported.
            if (params.getPictureFormat() == ImageFormat.JPEG) {
                // A non-zero return from saveBytes means the write failed, and the listener
                // receives -1 with the path.
                if (FileChecks.saveBytes(path, data) != 0) {
                    notifyPictureResult(-1, path, false);
                    return;
                }
                // Success is reported on the single-thread executor rather than the camera
                // callback thread. After release has shut the executor down and set it to null, no
                // success notice is sent.
                if (executor != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            notifyPictureSaved(path);
                        }
                    });
                }
            }
        }
    };

    /**
     * Only stores the context, facing and listener in the base class; the hardware is not opened
     * until open is called.
     */
    public Camera1Impl(Context context, CameraDataUtils.CameraFacing newFacing, CameraListener listener) {
        super(context, newFacing, listener);
    }

    /**
     * Runs once per autoFocus request that startAutoFocus issued.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Logger.info(TAG, " onAutoFocus focused " + success);
        // Clearing the flag first lets the next focusAndMetering call proceed, whatever the
        // outcome.
        focusBusy.set(false);
        if (cancelAfterFocus) {
            // For a temporary focus, cancelling releases the focus lock right away so the camera
            // goes back to its focus mode.
            camera.cancelAutoFocus();
        }
        // The focus listener hears only about successful focus; a failed focus is logged and
        // nothing else happens.
        if (success) {
            FocusListener cb = focusListener.get();
            if (cb != null) {
                cb.onFocusResult(success);
            }
        }
    }

    /**
     * Delivers one NV21 frame and then requeues its buffer. The listener must copy the bytes if it
     * needs them after returning, because the same array is handed back to the camera and gets
     * refilled with a later frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped on API levels below 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Logger.error(TAG, "onPreviewFrame Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            return;
        }
        if (data == null || camera == null) {
            Logger.error(TAG, "onPreviewFrame data=null || camera=null");
            return;
        }

        CameraDataListener cb = dataListener.get();
        if (cb != null) {
            cb.onCameraData(data, CameraDataUtils.CameraDataFormat.CameraDataNV21);
        }
        // Requeuing after delivery keeps the buffer pool full; if a buffer were not returned, the
        // camera would run out of buffers and stop delivering frames.
        recycleBuffer(data);
    }

    // 将 onPreviewFrame 返回的buffer送回给相机
    public final void recycleBuffer(byte[] data) {
        if(data == null) {
            return;
        }
        synchronized (lock) {
            if (camera != null && data.length != 0 && data.length == frameBufferSize()) {
                camera.addCallbackBuffer(data);
            }
        }
    }

    /**
     * Registers the listener and, if the camera is open, queues three buffers and switches to
     * buffered preview callbacks. If the camera is closed, only the listener is stored and no
     * buffers are queued. Each call adds three more buffers to the queue.
     */
    @Override
    public void setFrameListener(CameraDataListener frameLister) {
        super.setFrameListener(frameLister);

        synchronized (lock) {
            if (camera != null) {
                // NV21 uses 12 bits per pixel, so a 1280x720 frame needs 1280 * 720 * 12 / 8 =
                // 1,382,400 bytes. This must match frameBufferSize, or recycleBuffer will drop the
                // buffers.
                int bytesPerFrame = config.width * config.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
                for (int i = 0; i < 3; ++i) {
                    byte[] buffer = new byte[bytesPerFrame];
                    camera.addCallbackBuffer(buffer);
                }
                camera.setPreviewCallbackWithBuffer(this);
                Logger.info(TAG, "setPreviewCallbackWithBuffer success");
            }
        }
    }

    /**
     * Asks the camera to autofocus with this instance as the callback. If the call throws,
     * focusBusy is cleared because onAutoFocus will never run.
     */
    public final void startAutoFocus() {
        synchronized (lock) {
            if (camera != null) {
                try {
                    camera.autoFocus(Camera1Impl.this);
                } catch (Exception e) {
                    Logger.error(TAG, "auto focus error!");
                    focusBusy.set(false);
                }
            }
        }
    }

    /**
     * Setting a focus listener also starts an autofocus immediately.
     */
    @Override
    public void setFocusListener(FocusListener listener) {
        super.setFocusListener(listener);
        startAutoFocus();
    }

    /**
     * Builds the camera-to-view mapping: mirror for a mirrored camera, rotate by the display
     * orientation, scale the 2000-unit driver range to the view size, then move the origin to the
     * view centre. With no mirroring, orientation 0 and a 1000x500 view, driver point (500, 0)
     * maps to (500 * 0.5 + 500, 0 * 0.25 + 250) = (750, 250).
     */
    public final void buildFocusMatrix(int width, int height) {
        focusMatrix.reset();
        focusMatrix.setScale(config.mirror ? -1 : 1, 1);
        focusMatrix.postRotate(config.displayOrientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI coordinates range from (0, 0) to (width, height).
        focusMatrix.postScale(width / 2000f, height / 2000f);
        // Driver point (0, 0) is the centre of the image, so the translation puts it at the centre
        // of the view.
        focusMatrix.postTranslate(width / 2f, height / 2f);
    }

    /**
     * Rebuilds focusMatrix and its inverse for the given view size. If the matrix cannot be
     * inverted, the failure is only logged and focusMatrixInverse keeps its previous contents.
     */
    public final void updateFocusMatrices(int width, int height) {
        buildFocusMatrix(width, height);
        if (!focusMatrix.invert(focusMatrixInverse)) {
            Logger.debug(TAG, "calculatePreviewToCameraMatrix failed to invert matrix!?");
        }
    }

    /**
     * Converts a touch point in view pixels into a single square focus area, 2 * focusAreaSize
     * units on each side, in driver coordinates. With the 1000x500 example above, a touch at (750,
     * 250) maps back to centre (500, 0).
     */
    public final ArrayList<Camera.Area> buildFocusAreas(float x, float y, int width,
                                                        int height) {
        float[] points = new float[2];
        points[0] = x;
        points[1] = y;

        updateFocusMatrices(width, height);
        focusMatrixInverse.mapPoints(points);

        // Truncating to int drops the fraction of the mapped point, which the integer Rect needs.
        int centerX = (int) points[0];
        int centerY = (int) points[1];
        Rect rect = new Rect();
        rect.left = centerX - focusAreaSize;
        rect.right = centerX + focusAreaSize;
        rect.top = centerY - focusAreaSize;
        rect.bottom = centerY + focusAreaSize;
        // Fix boundary case.
        if (rect.left < -1000) {
            rect.left = -1000;
            rect.right = -1000 + (2 * focusAreaSize);
        } else if (rect.right > 1000) {
            rect.right = 1000;
            rect.left = 1000 - (2 * focusAreaSize);
        }
        if (rect.top < -1000) {
            rect.top = -1000;
            rect.bottom = -1000 + (2 * focusAreaSize);
        } else if (rect.bottom > 1000) {
            rect.bottom = 1000;
            rect.top = 1000 - (2 * focusAreaSize);
        }
        ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
        // 1000 is the highest weight a Camera.Area accepts.
        areas.add(new Camera.Area(rect, 1000));
        return areas;
    }

    /**
     * Stops any running autofocus; does nothing while the camera is closed.
     */
    public void cancelFocus() {
        synchronized (lock) {
            if (camera != null) {
                camera.cancelAutoFocus();
            }
        }
    }

    /**
     * Drops any tap focus: it clears the busy and cancel flags, cancels autofocus, picks
     * continuous-video focus or else auto focus, and replaces both area lists.
     */
    @Override
    public void resetFocus() {
        cancelAfterFocus = false;
        focusBusy.set(false);
        cancelFocus();
        Camera.Parameters params;
        synchronized (lock) {
            if (camera == null) {
                return;
            }
            // Parameters are read under the lock, but the edits below and the commit happen after
            // it is released; commitParameters takes the lock again and re-checks for a closed
            // camera.
            params = queryParameters();
        }
        if (params == null) {
            Logger.error(TAG, "get camera param return null, just return!!!");
            return;
        }

        List<String> modes = params.getSupportedFocusModes();
        // If neither mode is supported, the focus mode is left as it was.
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        ArrayList<Camera.Area> fullArea = new ArrayList<Camera.Area>();
        // One zero-size area with weight 0 replaces any area a tap set earlier.
        fullArea.add(new Camera.Area(new Rect(0, 0, 0, 0), 0));

        // A focus area count of 0 means the camera takes no focus areas, so only the metering
        // areas are reset in that case.
        if (params.getMaxNumFocusAreas() != 0) {
            params.setFocusAreas(fullArea);

            if (params.getMaxNumMeteringAreas() != 0) {
                params.setMeteringAreas(fullArea);
            }

        } else if (params.getMaxNumMeteringAreas() != 0) {
            params.setMeteringAreas(fullArea);
        }

        // The focusAreas and meteringAreas fields are not cleared here, so the next
        // focusAndMetering call will still clear the areas before it sets new ones.
        commitParameters(params);
    }

    /**
     * Focuses and meters on a tapped point. The areas are computed first, then the busy flag turns
     * away a request while another focus is running. Old areas are cleared and committed, new ones
     * are set, and autofocus starts only if focus areas are supported.
     */
    @Override
    public void focusAndMetering(float x, float y, int width, int height, boolean tempFocus) {
        // This runs even when the request is about to be dropped as busy, which also rebuilds both
        // focus matrices.
        List<Camera.Area> focusFarea = buildFocusAreas(x, y, width, height);
        if (focusBusy.get()) {
            Logger.info(TAG, "focusAndMetering last focus not finish yet ~!");
            return;
        }

        focusBusy.set(true);
        // A temporary focus makes onAutoFocus cancel the lock once the focus result arrives.
        cancelAfterFocus = tempFocus;
        Camera.Parameters params;
        synchronized (lock) {
            if (camera == null) {
                // Every early return after the flag is set must clear it again, or every later tap
                // would be dropped.
                focusBusy.set(false);
                return;
            }
            params = queryParameters();
        }
        if (params == null) {
            Logger.error(TAG, "focusAndMetering params == null !");
            focusBusy.set(false);
            return;
        }

        boolean focusAreaSupported = ParamUtils.isFocusAreaSupported(params);
        boolean meteringAreaSupported = ParamUtils.isMeteringAreaSupported(params);
        Logger.info(TAG, " focusAreaSupported " + focusAreaSupported + " meteringAreaSupported " + meteringAreaSupported);

        // Clearing and committing the previous areas first means the new areas are applied to
        // settings that no longer carry the old ones.
        if (focusAreas != null || meteringAreas != null) {
            clearAreas(focusAreaSupported, meteringAreaSupported, params);
            commitParameters(params);
        }

        // Any focus still running is cancelled before the new areas are set.
        cancelFocus();
        if (focusAreaSupported) {
            params.setFocusAreas(focusFarea);
            focusAreas = focusFarea;
        } else {
            Logger.warn(TAG, "focus areas not supported !");
            // No autofocus will be started, so onAutoFocus will not clear the flag; it is cleared
            // here instead.
            focusBusy.set(false);
        }

        if (meteringAreaSupported) {
            // After the clear above, meteringAreas is always null here, so the metering area is
            // set whenever metering areas are supported.
            if (meteringAreas == null) {
                params.setMeteringAreas(focusFarea);
                meteringAreas = focusFarea;
            }
        } else {
            Logger.warn(TAG, "metering areas not supported !");
        }

        // A lasting focus switches to FOCUS_MODE_AUTO so that the tapped point stays in focus. A
        // temporary focus keeps the current mode, and onAutoFocus cancels it afterwards.
        if (!tempFocus) {
            List<String> modes = params.getSupportedFocusModes();
            if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        commitParameters(params);

        // Autofocus starts only after the commit, so it runs with the new areas in place.
        if (focusAreaSupported) {
            startAutoFocus();
        }
    }

    @Override
    public int getNumberOfCameras() {
        // Counts cameras on the device through the static API; works whether or not this instance
        // is open.
        return Camera.getNumberOfCameras();
    }

    /**
     * Returns 0 when the camera is closed, its parameters cannot be read, or zoom is not
     * supported, so callers cannot tell those cases apart from a real maximum of 0.
     */
    @Override
    public int getMaxZoom() {
        Camera.Parameters params;
        synchronized (lock) {
            if (camera == null) {
                return 0;
            }
            params = queryParameters();
            if (params == null) {
                return 0;
            }
            if (params.isZoomSupported()) {
                return params.getMaxZoom();
            } else {
                Logger.info(TAG, "camera zoom not Supported");
                return 0;
            }
        }
    }

    /**
     * Same fallbacks as getMaxZoom: 0 when closed, unreadable or without zoom support.
     */
    @Override
    public int getZoom() {
        synchronized (lock) {
            if (camera == null) {
                return 0;
            }
            Camera.Parameters params = queryParameters();
            if (null == params) {
                return 0;
            }
            if (params.isZoomSupported()) {
                return params.getZoom();
            } else {
                Logger.info(TAG, "camera zoom not Supported");
                return 0;
            }
        }
    }

    @Override
    public boolean isOpened() {
        // Reads the field without the lock, so the answer may already be out of date when the
        // caller acts on it.
        return (camera != null);
    }

    /**
     * Applies the lock only when the camera reports support for it; otherwise the call does
     * nothing.
     */
    @Override
    public void setAutoWhiteBalanceLock(boolean locked) {
        synchronized (lock) {
            if (camera == null) {
                return;
            }
            Camera.Parameters params = queryParameters();
            if (null == params) {
                return;
            }
            if (params.isAutoWhiteBalanceLockSupported()) {
                params.setAutoWhiteBalanceLock(locked);
                commitParameters(params);
            }
        }
    }

    /**
     * Same pattern as the white-balance lock: applied and committed only when supported.
     */
    @Override
    public void setAutoExposureLock(boolean locked) {
        synchronized (lock) {
            if (camera == null) {
                return;
            }
            Camera.Parameters params = queryParameters();
            if (null == params) {
                return;
            }
            if (params.isAutoExposureLockSupported()) {
                params.setAutoExposureLock(locked);
                commitParameters(params);
            }
        }
    }

    /**
     * Opens the camera for the configured facing, applies preview, picture, focus, stabilization,
     * white balance, frame rate and format settings in one setParameters call, then fills config.
     * Returns config.getCameraId() on success and -1 on any failure, and tells the camera listener
     * of the outcome.
     */
    @Override
    public long open(CameraDataUtils.a openParams) {
        CostTimer costTimer = new CostTimer();
        // Stored before anything else so that applyFrameRate, called later in this method, can
        // read it.
        openConfig = openParams;
        Logger.info(TAG, "[Camera] open camera, expectWidth=" + openParams.b
                + " expectHeight=" + openParams.c + ", displayRotation=" + openParams.a
                + ", resolutionMode=" + openParams.d);

        synchronized (lock) {
            // close camera first
            if (camera != null) {
                // An already open camera is released first. If release failed and left camera
                // non-null, opening stops with -1 rather than opening a second instance.
                release();
                if (camera != null) {
                    Logger.error(TAG, "camera already initialized, should release first!");
                    return -1;
                }
            }
            focusBusy.set(false);
            try {
                camera = ParamUtils.openCamera(config.getFacing().getValue());
                // On this path the failure listener is called directly; the catch block below does
                // the same for exceptions.
                if (null == camera) {
                    Logger.error(TAG, "Unable to open camera");
                    CameraListener cb = cameraListener.get();
                    if (cb != null) {
                        cb.onCameraOpenFail(config.getFacing(), "Unable to open camera");
                    }
                    return -1;
                }

                Camera.Parameters params = queryParameters();
                if (null == params) {
                    Logger.error(TAG, "camera parameters is null");
                    // This return leaves camera assigned while config.state is not set to open.
                    return -1;
                }

                // These values must be stored before the apply calls, because applyPreviewSize,
                // applyPictureSize and applyOpenConfig read them.
                expectWidth = openParams.b;
                expectHeight = openParams.c;
                displayRotation = openParams.a;
                resolutionMode = openParams.d;
                // The focus mode the camera starts with is kept before applyFocusMode changes it.
                String defaultMode = params.getFocusMode();
                defaultFocusMode = defaultMode;
                Logger.info(TAG, "mDefaultMasterFocusMode: " + defaultFocusMode);
                applyPreviewSize(params);
                applyPictureSize(params);
                applyFocusMode(params);
                applyVideoStabilization(params);
                applyWhiteBalance(params);
                applyFrameRate(params);
                applyPreviewFormat(params);
                // Unlike commitParameters, this call lets an exception reach the catch block, so
                // bad parameters cause a failed open.
                camera.setParameters(params);

                // Runs after setParameters and copies the resulting sizes and orientation into
                // config.
                applyOpenConfig(params);

                config.state = CameraDataUtils.CameraState.CameraStateOpen;
                CameraListener cb = cameraListener.get();
                if(cb != null) {
                    cb.onCameraOpenSuccess(config.getFacing());
                }

                Logger.info(TAG, "openCamera success!!!, " + config.toString());
            } catch (Throwable t) {
                // Any exception releases the half-opened camera, marks config closed and reports
                // the failure, so a failed open leaves camera null.
                Logger.error(TAG, "[exception] openCamera error! " + t);
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Throwable e) {
                        Logger.error(TAG, "release after open error! " + e);
                    }
                }
                camera = null;
                config.state = CameraDataUtils.CameraState.CameraStateClosed;
                CameraListener cb = cameraListener.get();
                if (cb != null) {
                    cb.onCameraOpenFail(config.getFacing(), "Unable to open camera");
                }
                return -1;
            }
        }
        // Reached only on success; the preview parameters are reported outside the lock.
        Logger.timing(this, "[camera] open camera cost: " + costTimer.elapsed());

        CameraListener cb = cameraListener.get();
        if (cb != null) {
            cb.onCameraPreviewParameter(config.getFacing(), config);
        }
        return config.getCameraId();
    }


    @Override
    public void takePicture(TakePictureParam takePictureParam) {
        synchronized (lock) {
            if (camera != null) {
                // The ParamSnapshot constructor sets takingPicture to true so that applyFocusMode
                // picks the picture focus mode; the old value is kept here and put back after
                // takePicture.
                boolean wasTakingPicture = takingPicture;
                // The snapshot must be taken before the parameters below are changed, or it would
                // capture the picture settings instead of the preview ones.
                pictureParams = new ParamSnapshot();
                Camera.Parameters params;
                params = queryParameters();
                if (null == params) {
                    return;
                }
                applyPictureSize(params);
                // Created on first use and shut down in release; pictureCallback posts its success
                // notice on it.
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }

                applyFocusMode(params);
                commitParameters(params);

                // Stored before takePicture so that pictureCallback can read the output path.
                this.takePictureParam = takePictureParam;
                // With g false, no shutter callback is passed.
                if (takePictureConfig.g) {
                    camera.takePicture(shutterCallback, null, pictureCallback);
                } else {
                    camera.takePicture(null, null, pictureCallback);
                }
                takingPicture = wasTakingPicture;
            } else {
                if (pictureListener != null) {
                    // Only the closed-camera case reports through pictureListener here; the
                    // results of a started capture come from pictureCallback.
                    pictureListener.onTakenPicture(-1, takePictureParam.b);
                }
            }
        }
    }

    @Override
    public void release() {
        Logger.info(TAG, "CameraObject.release. cameraFacing=" + config.getFacing());
        synchronized (lock) {
            if (camera != null) {
                try {
                    // The frame callback is removed before the preview stops, so no frame arrives
                    // for a camera being released.
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    config.state = CameraDataUtils.CameraState.CameraStateClosed;
                    config.reset();
                    if (executor != null) {
                        executor.shutdown();
                        executor = null;
                    }
                    Logger.info(TAG, "releaseCamera -- done");
                } catch (Throwable t) {
                    Logger.error(TAG, "releaseCamera error! " + t);
                }
            }
        }
        CameraListener listener = cameraListener.get();
        if (listener != null) {
            listener.onCameraRelease(config.getFacing());
        }
    }

    @Override
    public void startPreview(SurfaceTexture surfaceTexture) {
        Logger.info(TAG, "startPreviewWithSurfaceTexture");
        synchronized (lock) {
            if (camera == null) {
                Logger.info(TAG, "startPreview, mCamera == null, should openCamera first!");
                return;
            }
            try {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (Throwable t) {
                Logger.error(TAG, "startPreviewWithSurfaceTexture error! " + t);
            }
        }
    }

    /**
     * Expected length of one NV21 frame for the current config size, using the same formula as
     * setFrameListener; 0 while the camera is closed.
     */
    public final int frameBufferSize() {
        synchronized (lock) {
            if (camera == null) {
                return 0;
            } else {
                int bytesPerFrame =
                        config.width * config.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
                return bytesPerFrame;
            }
        }
    }

    /**
     * Reads the camera's parameters, returning null when the camera is closed or the read throws.
     * It takes no lock of its own; most callers call it inside the lock.
     */
    public final Camera.Parameters queryParameters() {
        if (camera == null) {
            return null;
        }
        Camera.Parameters params = null;
        try {
            params = camera.getParameters();
        } catch (RuntimeException e) {
            Logger.error(this, "camera1ObjectImpl getParameters fail: " + e.toString());
            return null;
        }
        return params;
    }

    /**
     * Sets both stored area fields to null and removes the areas from the given parameters for
     * each kind the camera supports. The caller must commit the parameters for this to reach the
     * camera.
     */
    public final void clearAreas(boolean isAfAreaSupported, boolean isAeAreaSupported,
                                 Camera.Parameters parameters) {
        focusAreas = null;
        meteringAreas = null;
        if (isAfAreaSupported) {
            parameters.setFocusAreas(null);
        }
        if (isAeAreaSupported) {
            parameters.setMeteringAreas(null);
        }
    }

    /**
     * Writes parameters back to the camera. Returns false, logging the reason, when the camera is
     * closed or rejects them.
     */
    public final boolean commitParameters(Camera.Parameters parameters) {
        synchronized (lock) {
            if (camera == null) {
                Logger.error(TAG, "set Parameters fail, camera is not open");
                return false;
            }

            try {
                camera.setParameters(parameters);
                Logger.info(TAG, "set Parameters success");
                return true;
            } catch (RuntimeException e) {
                Logger.error(TAG, "failed to set parameters:" + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Fills config after open: it computes the display orientation, lets config read the sizes
     * from params, records the sensor orientation and the rotation, and gives this open a new
     * sequence id.
     */
    public final void applyOpenConfig(Camera.Parameters params) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(config.getFacing().getValue(), info);
        int displayOrientation = ParamUtils.computeDisplayOrientation(displayRotation, camera, info);
        // -1 means no orientation could be computed, so the previous config value is kept.
        if (displayOrientation != -1) {
            config.displayOrientation = displayOrientation;
            Logger.info(TAG, "[Camera] mDisplayOrientation=" + config.displayOrientation);
        }

        config.applyTo(params);
        config.sensorOrientation = info.orientation;

        Logger.info(TAG, "openCamera width:" + config.width + ", height:" + config.height + ", displayRotation:" + displayRotation);

        //横屏画面，width height 做对调处理
        if (displayRotation == 0 || displayRotation == 180) {
            if (config.width > config.height) {
                int tempWidth = config.width;
                config.width = config.height;
                config.height = tempWidth;
                Logger.info(TAG, "landscape view, so switch width with width:" + config.width + ", height:" + config.height + ", displayRotation:" + displayRotation);
            }
        }

        config.displayRotation = displayRotation;
        config.resolutionMode = resolutionMode;
        // Each successful open gets the next value of openSequence, so its id is different from
        // that of any earlier open.
        config.setOpenId(openSequence.addAndGet(1));
    }

    /**
     * Requests openConfig.e frames per second, or 30 without a config, limited to the highest rate
     * the camera lists. Asking for 60 when the maximum is 30 gives 30.
     */
    public final void applyFrameRate(Camera.Parameters params) {
        int frameRate = openConfig != null ? openConfig.e : 30;
        int maxFrameRate = Collections.max(params.getSupportedPreviewFrameRates());
        if (frameRate > maxFrameRate) {
            frameRate = maxFrameRate;
            Logger.warn(TAG, "support max frame rate is:" + maxFrameRate);
        }
        params.setPreviewFrameRate(frameRate);
    }

    /**
     * Lets ParamUtils pick a preview size for the expected size and rotation, then lets it adjust
     * that size for the device model. A null result keeps the size that was picked first.
     */
    public final void applyPreviewSize(Camera.Parameters params) {
        ParamUtils.chooseSize(displayRotation, expectWidth, expectHeight, params, 0.05, resolutionMode);
        CameraDataUtils.c_2 cameraSize = ParamUtils.adjustPreviewSize(Build.MODEL, params.getPreviewSize(), config.mirror);
        if (cameraSize != null) {
            params.setPreviewSize(cameraSize.a, cameraSize.b);
        }
    }

    /**
     * Preview frames are requested as NV21, which is the format onPreviewFrame reports and the one
     * the buffer size formula assumes.
     */
    public final void applyPreviewFormat(Camera.Parameters params) {
        params.setPreviewFormat(ImageFormat.NV21);
    }

    /**
     * Stabilization is turned on only when the API level is at least 15, the camera supports it,
     * and the feature flag is not disabled.
     */
    public final void applyVideoStabilization(Camera.Parameters params) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                && params.isVideoStabilizationSupported()
                && !FeatureFlags.getInstance().isDisabled()) {
            params.setVideoStabilization(true);
        }
    }

    public final void applyWhiteBalance(Camera.Parameters params) {
        params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
    }

    /**
     * Chooses continuous-picture focus while takingPicture is set, otherwise continuous-video
     * focus, falling back to auto. When no listed mode is supported, the mode stays unchanged.
     */
    public final void applyFocusMode(Camera.Parameters params) {
        List<String> supportModes = params.getSupportedFocusModes();
        for (int i = 0; i < supportModes.size(); i++) {
            Logger.info(TAG, "focuse mode " + supportModes.get(i));
        }

        if (takingPicture) {
            if (supportModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        } else {
            if (supportModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (supportModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

    }

    /**
     * Sets picture size, JPEG format, rotation, quality and thumbnail size from takePictureConfig;
     * does nothing when there is no config.
     */
    public final void applyPictureSize(Camera.Parameters params) {
        if (takePictureConfig == null) {
            return;
        }

        Camera.Size pictureSize;
        // With SET_RESOLUTION, the size is chosen from the d and e values of the config; otherwise
        // it is chosen by the ratio in c.
        if (takePictureConfig.b == TakePictureConfig.ResolutionSetType.SET_RESOLUTION) {
            pictureSize = ParamUtils.chooseSizeForConfig(displayRotation, takePictureConfig.d, takePictureConfig.e,
                    params, 0.05, false, takePictureConfig.f);
        } else {
            pictureSize = ParamUtils.chooseSizeByRatio(params, takePictureConfig.c, 0.05);
        }

        Logger.info(TAG, "setPictureSize " + pictureSize.width + "x" + pictureSize.height);
        params.setPictureSize(pictureSize.width, pictureSize.height);
        params.setPictureFormat(ImageFormat.JPEG);
        if (config.getFacing() == CameraDataUtils.CameraFacing.FacingFront) {
            //对于前置摄像头，旋转270度
            params.setRotation(270);
        } else if (config.getFacing() == CameraDataUtils.CameraFacing.FacingBack) {
            //对于后置摄像头，顺时针旋转90度
            params.setRotation(90);
        }
        // Quality 100 is the top of the JPEG quality range the camera accepts.
        params.setJpegQuality(100);
        // Same call as the picture size above, with its boolean argument set to true. A null
        // result keeps the camera's current thumbnail size.
        Camera.Size size = ParamUtils.chooseSizeForConfig(displayRotation, takePictureConfig.d, takePictureConfig.e, params, 0.05, true, takePictureConfig.f);
        if (size != null) {
            Logger.info(TAG, "setJpegThumbnailSize width " + size.width + " height " + size.height);
            params.setJpegThumbnailSize(size.width, size.height);
        }

        params.setJpegThumbnailQuality(100);
    }

    @Override
    public void setExposureCompensation(int value) {
        Camera.Parameters params;
        synchronized (lock) {
            if (camera == null) {
                return;
            }
            params = queryParameters();
            if (null == params) {
                return;
            }
            params.setExposureCompensation(value);
            commitParameters(params);
        }
    }

    @Override
    public void setZoom(int value) {
        Logger.timing(this, "[camera] setZoom: " + value);
        Camera.Parameters params;
        synchronized (lock) {
            if (camera == null) {
                return;
            }
            params = queryParameters();
            if (params == null) {
                return;
            }
            try {
                if (value > params.getMaxZoom()) {
                    value = params.getMaxZoom();
                }
                if (params.isZoomSupported()) {
                    params.setZoom(value);
                    camera.setParameters(params);
                } else {
                    Logger.info(TAG, "camera zoom not Supported");
                }
            } catch (RuntimeException e) {
                Logger.info(TAG, "[camera] setZoom exception: " + e.toString());
            }
        }
    }

    @Override
    public boolean setFlashMode(CameraDataUtils.FlashMode flashMode) {
        synchronized (lock) {
            if (camera == null) {
                return false;
            }
            Logger.info(TAG, "setFlashMode flashMode:" + flashMode.getValue());
            Camera.Parameters params = queryParameters();
            if (null == params) {
                return false;
            }

            String errMsg = CameraDataUtils.a.get(flashMode);
            List<String> modes = params.getSupportedFlashModes();
            if (errMsg == null || modes == null) {
                Logger.error(TAG, "setFlashMode is null");
                return false;
            }

            if (modes.contains(errMsg)) {
                params.setFlashMode(errMsg);
                commitParameters(params);
                this.flashMode = flashMode;
                return true;
            }

            Logger.error(TAG, "mode not supported: " + errMsg);
            return false;
        }
    }

    /**
     * Copy of the picture-related settings before a capture. A value of -1 or null marks a setting
     * that was not captured, and applySnapshot skips it.
     */
    public class ParamSnapshot {
        public Camera.Size pictureSize = null;
        public int rotation = -1;
        public int pictureFormat = -1;
        public int jpegQuality = -1;
        public Camera.Size thumbnailSize = null;
        public int thumbnailQuality = -1;
        public String focusMode = null;

        /**
         * When the camera is closed or its parameters cannot be read, nothing is captured and
         * takingPicture is left unchanged. Otherwise it sets takingPicture so the next
         * applyFocusMode picks the picture focus mode.
         */
        public ParamSnapshot() {
            if (camera != null) {
                Camera.Parameters params = queryParameters();
                if (null == params) {
                    Logger.error(TAG, "takePicture camera parameters is null");
                    return;
                }
                takingPicture = true;
                pictureSize = params.getPictureSize();
                if (config != null) {
                    // Rotation is taken from config's sensor orientation, not from the parameters.
                    rotation = config.sensorOrientation;
                }
                pictureFormat = params.getPictureFormat();
                jpegQuality = params.getJpegQuality();
                thumbnailSize = params.getJpegThumbnailSize();
                thumbnailQuality = params.getJpegThumbnailQuality();
                focusMode = params.getFocusMode();
            }
        }

        /**
         * Writes back every captured value and commits them, putting the preview-time picture
         * settings back after a capture.
         */
        public void applySnapshot() {
            Camera.Parameters params = queryParameters();
            if (null == params) {
                Logger.error(TAG, "takePicture camera parameters is null");
                return;
            }

            if (pictureSize != null) {
                params.setPictureSize(pictureSize.width, pictureSize.height);
            }
            if (rotation != -1) {
                params.setRotation(rotation);
            }
            if (pictureFormat != -1) {
                params.setPictureFormat(pictureFormat);
            }
            if (thumbnailSize != null) {
                params.setJpegThumbnailSize(thumbnailSize.width, thumbnailSize.height);
            }
            if (jpegQuality != -1) {
                params.setJpegQuality(jpegQuality);
            }
            if (thumbnailQuality != -1) {
                params.setJpegThumbnailQuality(thumbnailQuality);
            }
            if (focusMode != null) {
                params.setFocusMode(focusMode);
            }
            commitParameters(params);
        }
    }
}

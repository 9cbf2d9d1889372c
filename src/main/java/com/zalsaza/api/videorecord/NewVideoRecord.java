package com.zalsaza.api.videorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.zalsaza.api.config.AspectRatioType;
import com.zalsaza.api.config.ResolutionType;
import com.zalsaza.mediarecord.MediaBase;
import com.zalsaza.mediarecord.VideoRecordException;

import java.io.File;
import java.util.Locale;

import app.ar.filter.EffectEngine2;
import app.camera.camera2.CameraListener;
import app.config.EncodeConfig;
import app.media.record.ProgressListener;
import app.media.sdk.rhythm.RhythmCallback;
import app.sdk.media.callback.AudioVolumeCallback;
import app.sdk.media.callback.VideoRecordErrorCallback;
import app.welvonia.StateListener;

/**
 * Plain stand-in for the media SDK's camera recorder (a native engine no registry serves). It keeps
 * the recorder's settings and a recording clock, and answers its listeners the way the engine
 * does (start/stop reported through the progress listener, camera open through the camera
 * listener), so the record screen runs. There is no camera: when a segment ends, the host's
 * ffmpeg writes it to the output path as a real short video of its length (a test picture at the
 * video size, with a tone when audio is recorded), so preview, edit and export run on it.
 */
public class NewVideoRecord {

    /** Receives a preview snapshot. */
    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    private final Context context;
    private final VideoSurfaceView surfaceView;
    private final ResolutionType resolution;
    private final EffectEngine2 effectEngine = new EffectEngine2();

    private ProgressListener progressListener;
    private AudioVolumeCallback audioVolumeListener;
    private BitmapListener bitmapListener;
    private VideoRecordErrorCallback errorListener;
    private CameraListener cameraListener;
    private StateListener stateListener;
    private RhythmCallback rhythmCallback;
    private EncodeConfig encodeConfig;

    private CameraDataUtils.CameraFacing facing = CameraDataUtils.CameraFacing.FacingUnknown;
    private CameraDataUtils.FlashMode flashMode;
    private AspectRatioType aspectRatio = AspectRatioType.ASPECT_RATIO_16_9;
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    private int focusMode;
    private float zoom;
    private int cameraZoom;
    private float speed = 1.0f;
    private float playbackSpeed = 1.0f;
    private Object callback;
    private String snapshotPath;
    private boolean audioEnabled = true;
    private boolean paused;
    private String outputPath;
    private String deviceName;

    private boolean recording;
    private long recordStartMs;
    private long recordedMs;
    private int nextAudioPlayId = 1;

    public NewVideoRecord(Context context, VideoSurfaceView surfaceView, ResolutionType resolution) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.resolution = resolution;
        this.videoWidth = resolution.width;
        this.videoHeight = resolution.height;
    }

    // ---- listeners
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setAudioVolumeListener(AudioVolumeCallback listener) {
        this.audioVolumeListener = listener;
    }

    public void setPreviewBitmapListener(BitmapListener listener) {
        this.bitmapListener = listener;
    }

    public void setErrorListener(VideoRecordErrorCallback listener) {
        this.errorListener = listener;
    }

    public void setCameraListener(CameraListener listener) {
        this.cameraListener = listener;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setRhythmCallback(RhythmCallback callback) {
        this.rhythmCallback = callback;
    }

    // ---- settings
    public void setAspectRatio(AspectRatioType type, int offsetX, int offsetY) {
        this.aspectRatio = type;
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public void setEncodeConfig(EncodeConfig config) throws VideoRecordException {
        if (config == null) {
            throw new VideoRecordException("encode config is null");
        }
        this.encodeConfig = config;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public void setPlaybackSpeed(float speed) {
        this.playbackSpeed = speed;
    }

    /** Keeps the callback handed over from the edit session. */
    public void setCallback(Object callback) {
        this.callback = callback;
    }

    public void setRecordSpeed(float speed) {
        this.speed = speed;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /** Zoom step set by dragging the capture button, from 0 to {@link #getCameraMaxZoom()}. */
    public void setCameraZoom(int zoom) {
        this.cameraZoom = Math.max(0, Math.min(zoom, getCameraMaxZoom()));
    }

    public int getCameraMaxZoom() {
        return 30;
    }

    public void setFlashMode(CameraDataUtils.FlashMode mode) {
        this.flashMode = mode;
    }

    public void setFocusMode(int mode) {
        this.focusMode = mode;
    }

    public void focusAndMetering(float x, float y, boolean lockExposure) {
    }

    public void cancelFocusAndMetering() {
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setEnableAudioRecord(boolean enable) {
        this.audioEnabled = enable;
    }

    // ---- camera
    /** Opens the camera with the given facing; the camera listener hears it opened. */
    public void setCameraFacing(CameraDataUtils.CameraFacing facing) {
        this.facing = facing;
        if (cameraListener != null) {
            cameraListener.onCameraOpenSuccess(facing);
        }
    }

    public CameraDataUtils.CameraFacing getCameraFacing() {
        return facing;
    }

    public void switchCamera() {
        CameraDataUtils.CameraFacing old = facing;
        if (cameraListener != null) {
            cameraListener.onCameraRelease(old);
        }
        setCameraFacing(old == CameraDataUtils.CameraFacing.FacingFront
                ? CameraDataUtils.CameraFacing.FacingBack : CameraDataUtils.CameraFacing.FacingFront);
    }

    public EffectEngine2 getEffectEngine() {
        return effectEngine;
    }

    // ---- recording
    public void startRecord() {
        if (recording) {
            return;
        }
        recording = true;
        recordStartMs = SystemClock.elapsedRealtime();
        if (progressListener != null) {
            progressListener.onStart(true);
        }
    }

    public void pauseRecord() {
        stopClock();
        if (progressListener != null) {
            progressListener.onStop(true);
        }
    }

    public void stopRecord() {
        stopClock();
        if (progressListener != null) {
            progressListener.onStop(true);
        }
    }

    public void setRecordPaused(boolean paused) {
        this.paused = paused;
    }

    private void stopClock() {
        if (recording) {
            long segmentMs = (long) ((SystemClock.elapsedRealtime() - recordStartMs) * speed);
            recordedMs += segmentMs;
            recording = false;
            writeSegment(segmentMs);
        }
    }

    /** Writes the segment just recorded to the output path (at least half a second long). */
    private void writeSegment(long segmentMs) {
        if (outputPath == null) {
            return;
        }
        File parent = new File(outputPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        int width = videoWidth > 0 ? videoWidth & ~1 : 540;
        int height = videoHeight > 0 ? videoHeight & ~1 : 960;
        double seconds = Math.max(500, segmentMs) / 1000.0;
        StringBuilder cmd = new StringBuilder("ffmpeg -y -f lavfi -i ")
                .append(String.format(Locale.US, "testsrc2=size=%dx%d:rate=30:duration=%.3f", width, height, seconds));
        if (audioEnabled) {
            cmd.append(String.format(Locale.US, " -f lavfi -i sine=frequency=440:duration=%.3f -c:a aac", seconds));
        }
        cmd.append(" -c:v libx264 -pix_fmt yuv420p -shortest ").append(outputPath);
        new MediaBase().executeCmd(cmd.toString());
    }

    /** Sets the recorded length, for example after the last segment was deleted. */
    public synchronized void setRecordedDuration(long durationMs) {
        stopClock();
        this.recordedMs = Math.max(0, durationMs);
    }

    /** Where a snapshot of the next segment's first frame is to be saved. */
    public void setSnapshotPath(String path) {
        this.snapshotPath = path;
    }

    /** Length recorded so far, in ms (at the chosen speed). */
    public long getRecordedDuration() {
        long running = recording ? (long) ((SystemClock.elapsedRealtime() - recordStartMs) * speed) : 0;
        return recordedMs + running;
    }

    /** Starts playing a music file along with recording; returns its play id. */
    public synchronized int startRecordingFile(String file, long totalPts, long durationMs, boolean mergeVideo, long startPts) {
        return file == null ? -1 : nextAudioPlayId++;
    }

    /** Starts recording along with an audio file; returns its play id. */
    public synchronized int startRecordingWithAudio(String file, long totalPts, long durationMs, boolean mergeVideo,
                                                    long startPts, boolean waitInSeek) {
        return file == null ? -1 : nextAudioPlayId++;
    }

    public void startRecordToFile(String path, int width, int height, int startMs, int quality, boolean withAudio) {
        this.outputPath = path;
    }

    public void startPlayback(String path, int width, int height, int startMs, int quality, boolean withAudio) {
    }

    /** Copies the current audio analysis data into values; 0 values are written without a capture. */
    public int getFrameData(float[] values, int index) {
        return 0;
    }

    // ---- lifecycle
    public void onPause() {
        stopClock();
    }

    public void onResume() {
    }

    public void release() {
        stopClock();
        if (cameraListener != null && facing != CameraDataUtils.CameraFacing.FacingUnknown) {
            cameraListener.onCameraRelease(facing);
        }
        progressListener = null;
        audioVolumeListener = null;
        bitmapListener = null;
        cameraListener = null;
        errorListener = null;
        stateListener = null;
        rhythmCallback = null;
    }
}

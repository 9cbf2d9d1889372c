/*
 * Wraps a native timeline that is created and torn down on a dedicated GL thread. Every track,
 * effect, JSON, decoder and parameter call goes to native code with the pointer kept in
 * mNativeAddress. The constructor starts a SkyPlayerGLThread and waits for its EGL core. It then
 * runs a task on that thread that makes the context current without a surface and creates the
 * native timeline. Exports run on the same thread as a SkyExportTask. The field
 * mCurrentExportTask, guarded by mTaskLock, holds at most one task, which is destroyed once it
 * ends in success or error. Listeners are kept through weak references and told when a frame is
 * ready.
 */
package com.yy.skymedia;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.task.SkyExportTask;
import com.yy.skymedia.utils.HandlerUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkyTimeline extends SkyObject {

    static {
        NativeLibraryLoader.load();
    }

    private final static String TAG = SkyTimeline.class.getSimpleName();

    private String mCacheDirectory;

    //rendering thread
    private SkyPlayerGLThread mGlThread;
    /**
     * Handler on the GL thread's looper; runnables posted here run on that thread one at a time in
     * posting order, after earlier messages such as the init message.
     */
    private Handler mHandler = null;
    private AtomicBoolean mIsReady = new AtomicBoolean(false);

    //listener for timeline
    public interface OnTimelineEventListener {
        //notify UI to update render view after rendering a frame.
        void timelineNeedsDisplay();
    }

    //register timeline's listener
    private ArrayList<WeakReference<OnTimelineEventListener>> playerDelegate = new ArrayList<>();


    /**
     * Task that is exporting or paused; while it is non-null, new export requests are ignored.
     */
    private SkyExportTask mCurrentExportTask = null;
    /**
     * Guards mCurrentExportTask and orders task pause and destroy against each other across
     * threads.
     */
    private final Object mTaskLock = new Object();

    public SkyTimeline(@NonNull String cachePath) {

        // Uses default-constructed audio and video params.
        this(cachePath, new SkyAudioParams(), new SkyVideoParams());
    }

    public SkyTimeline(@NonNull final String cachePath,
                       @NonNull final SkyAudioParams audioParams,
                       @NonNull final SkyVideoParams videoParams) {

        mCacheDirectory = cachePath;

        mGlThread = new SkyPlayerGLThread("PlayerThread");
        Log.e(TAG, "glThread priority up to Thread.MAX_PRIORITY)");
        // The priority is raised before start so the GL thread runs at maximum priority from the
        // first instruction.
        mGlThread.setPriority(Thread.MAX_PRIORITY);
        mGlThread.start();
        // Must follow start, because init posts through the thread's handler; after it returns,
        // getGlContext is expected to hold the EGL core.
        mGlThread.init();

        mHandler = new Handler(mGlThread.getLooper());

        // The runnable runs on the GL thread, so the native timeline is created while that
        // thread's context is current.
        HandlerUtils.postRunnableAndWaitFinish(mHandler, new Runnable() {
            @Override
            public void run() {
                EglCore core = mGlThread.getGlContext();
                //所有资源均应该在这样的 GL context 下创建
                core.makeNoSurface();
                // The native pointer returned here is passed as the first argument to every later
                // native call; 0 is what destory stores once the timeline is gone.
                mNativeAddress = native_createTimeLine(cachePath,
                        audioParams, videoParams, core);
            }
        });
    }

    /**
     * Destroy the timeline instance. NOT thread-safe.
     */
    public void destory() {

        // Once a teardown has finished, both fields are null and a repeated call does nothing.
        if (mHandler != null && mGlThread != null) {
            // A null token clears every pending runnable of this handler, so queued exports or
            // resumes cannot run after the native timeline is freed.
            mHandler.removeCallbacksAndMessages(null);

            //销毁资源，必须要有相应的 gl context.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGlThread.getGlContext().makeNoSurface();
                    // The export task is destroyed before the native timeline because the task was
                    // built from mNativeAddress.
                    synchronized (mTaskLock) {
                        if (mCurrentExportTask != null) {
                            mCurrentExportTask.destory();
                            mCurrentExportTask = null;
                        }
                    }
                    native_destory(mNativeAddress);
                    // Zero marks the timeline as destroyed for any code that checks the address.
                    mNativeAddress = 0L;
                }
            });

            // Posted after the teardown runnable, so the looper quits only after teardown has run.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // quitSafely exists only from API 18; it still runs messages that are already
                    // due, while quit drops everything pending.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        mGlThread.getLooper().quitSafely();
                    } else {
                        mGlThread.getLooper().quit();
                    }

                    // The fields are cleared on the GL thread after the quit request, so later
                    // calls that use mHandler or mGlThread find them null.
                    mGlThread = null;
                    mHandler = null;
                }
            });
        }
    }

    @NonNull
    public String getCacheDirectory() {
        return mCacheDirectory;
    }

    //--------------------------------------------------------------------------------------
    //trigger UI to notify timeline_needs_display event while frame buffer is ready

    /**
     * Add a listener to listen for timeline_needs_display event.
     *
     * @param listener A listener implementing OnTimelineEventListener
     */
    public void addListener(@NonNull final OnTimelineEventListener listener) {
        // The same listener can be added more than once and is then notified once per entry.
        playerDelegate.add(new WeakReference<>(listener));
    }

    /**
     * Remove a timeline's listener
     *
     * @param listener A listener implementing OnTimelineEventListener
     */
    public void removeListener(@NonNull final OnTimelineEventListener listener) {
        for (int i = 0; i < playerDelegate.size(); ++i) {
            // Compares by identity and removes only the first match; entries whose referent was
            // collected never match.
            if (playerDelegate.get(i).get() == listener) {
                playerDelegate.remove(i);
                break;
            }
        }
    }

    //notify UI to render view
    public void notifyNeedsDisplay() {
        // Runs on the caller's thread; listeners that have been garbage-collected come back as
        // null and are skipped.
        for (WeakReference<OnTimelineEventListener> iListener : playerDelegate) {
            OnTimelineEventListener listener = iListener.get();
            if (listener != null) {
                listener.timelineNeedsDisplay();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    //seek
    public void seekTo(final double time) {
        native_seekTo(mNativeAddress, time);
    }

    //get current play time
    public double getCurrentTime() {
        return native_getCurrentTime(mNativeAddress);
    }

    //duration of video track
    public double getVideoDuration() {
        return native_getVideoDuration(mNativeAddress);
    }

    //duration of audio track
    public double getAudioDuration() {
        return native_getAudioDuration(mNativeAddress);
    }

    //duration of timeline
    public double getDuration() {
        return native_getDuration(mNativeAddress);
    }

    //----------------------------------------------------------------------------------------------------
    //timeline params
    @NonNull
    public SkyAudioParams getAudioParams() {
        SkyAudioParams audioParams = native_getAudioParams(mNativeAddress);
        // Falls back to default-constructed params when native code returns null, so the result is
        // never null.
        return audioParams != null ? audioParams : new SkyAudioParams();
    }

    @NonNull
    public SkyVideoParams getVideoParams() {
        SkyVideoParams videoParams = native_getVideoParams(mNativeAddress);
        return videoParams != null ? videoParams : new SkyVideoParams();
    }

    public void setVideoParams(@NonNull final SkyVideoParams videoParams) {
        native_setVideoParams(mNativeAddress, videoParams);
    }

    //----------------------------------------------------------------------------------------------------
    //tracks
    @NonNull
    public SkyVideoTrack appendVideoTrack() {
        SkyTrack track = native_appendVideoTrack(mNativeAddress);
        // A non-null native result is cast to SkyVideoTrack; on null, a new empty SkyVideoTrack is
        // returned instead of a native-backed one.
        return track != null ? (SkyVideoTrack) track : new SkyVideoTrack();
    }

    @NonNull
    public SkyAudioTrack appendAudioTrack() {
        SkyTrack track = native_appendAudioTrack(mNativeAddress);
        return track != null ? (SkyAudioTrack) track : new SkyAudioTrack();
    }

    public void removeTrack(@NonNull SkyTrack track) {
        // Native code identifies the track only by the track's own native address.
        native_removeTrack(mNativeAddress, track.getNativeAddress());
    }

    public boolean moveTrack(@NonNull SkyTrack track, int toTrackIndex) {
        return native_moveTrack(mNativeAddress, track.getNativeAddress(), toTrackIndex);
    }

    @Nullable
    public SkyTrack findTrackByName(@NonNull String name) {
        return native_findTrackByName(mNativeAddress, name);
    }

    @Nullable
    public SkyClip findClipByName(@NonNull String name) {
        return native_findClipByName(mNativeAddress, name);
    }

    @Nullable
    public SkyObject findObjectByName(@NonNull String name) {
        return native_findObjectByName(mNativeAddress, name);
    }

    @NonNull
    public SkyTrack[] getTracks() {
        SkyTrack[] tracks = native_getTracks(mNativeAddress);
        return tracks != null ? tracks : new SkyTrack[0];
    }

    @Nullable
    public SkyTrack getTrackAt(int index) {
        return native_getTrackAt(mNativeAddress, index);
    }

    public int numberOfTracks() {
        return native_numberOfTracks(mNativeAddress);
    }

    //----------------------------------------------------------------------------------------------------
    //effects
    @Nullable
    public SkyEffect addEffect(@NonNull SkyEffectDescriptor effectDescriptor) {
        return native_addEffect(mNativeAddress, effectDescriptor);
    }

    @NonNull
    public SkyEffect[] getEffects() {
        SkyEffect[] effects = native_getEffects(mNativeAddress);
        return effects != null ? effects : new SkyEffect[0];
    }

    @Nullable
    public SkyEffect findEffectByName(@NonNull String name) {
        return native_findEffectByName(mNativeAddress, name);
    }

    public int numberOfEffects() {
        return native_numberOfEffects(mNativeAddress);
    }

    //----------------------------------------------------------------------------------------------------
    //finding special object such as track,transition,etc.
    @Nullable
    public SkyTransition findTransitionByName(@NonNull String name) {
        return native_findTransitionByName(mNativeAddress, name);
    }

    //----------------------------------------------------------------------------------------------------
    //json read_write
    public boolean loadFromJson(@NonNull String json) {
        // The loadFromJson overloads all end in one native call; an empty array means no paths are
        // given.
        return loadFromJson(json, new String[0]);
    }

    public boolean loadFromJson(@NonNull String json, @NonNull String path) {
        return loadFromJson(json, new String[]{path});
    }

    public boolean loadFromJson(@NonNull String json, @NonNull String[] paths) {
        return native_loadFromJson(mNativeAddress, json, paths);
    }

    @NonNull
    public String saveToJson() {
        return saveToJson(new String[0]);
    }

    @NonNull
    public String saveToJson(@NonNull String path) {

        return saveToJson(new String[]{path});
    }

    @NonNull
    public String saveToJson(@NonNull String[] paths) {

        String json = native_saveToJson(mNativeAddress, paths);
        // A null native result becomes an empty string.
        return json != null ? json : new String();
    }

    //----------------------------------------------------------------------------------------------------
    //decoder
    @Nullable
    public SkyVideoDecoder openVideoDecoder(@NonNull SkyResource res) {
        return native_openVideoDecoder(mNativeAddress, res);
    }

    @Nullable
    public SkyWavInput indexAudio(@NonNull SkyResource res) {
        return native_indexAudio(mNativeAddress, res);
    }

    //----------------------------------------------------------------------------------------------------

    public void exportVideoAsync(
            @NonNull final String fileName,
            @NonNull final SkyEncodingParams encodingParams,
            @NonNull final SkyEncodingCallback callback) {


        // The export runs on the GL thread, and this method returns at once without waiting for
        // it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                SkyExportTask exporter;
                synchronized (mTaskLock) {
                    // While a task exists, whether running or paused, the new request is dropped
                    // and its callback is never invoked.
                    if (mCurrentExportTask != null) {
                        return;
                    }

                    exporter = new SkyExportTask(mNativeAddress);
                    mCurrentExportTask = exporter;
                }

                // start runs outside the lock so that tryPauseExportTask, which takes the lock on
                // another thread, can reach pause while the export is running.
                exporter.start(fileName, encodingParams, callback);
                int taskState = exporter.getState();

                // Any state other than success or error leaves the task stored so that
                // resumeCurrentExportTask can continue it.
                if (taskState == SkyExportTask.TaskState_Success
                        || taskState == SkyExportTask.TaskState_Error) {
                    // The task is destroyed under the lock so that a concurrent tryPauseExportTask
                    // cannot call pause on it during destruction.
                    synchronized (mTaskLock) {
                        exporter.destory();
                        mCurrentExportTask = null;
                    }
                }
            }
        });
    }

    /**
     * Reads the field without taking mTaskLock.
     */
    public SkyExportTask getCurrentExportTask() {
        return mCurrentExportTask;
    }

    public void tryPauseExportTask() {
        synchronized (mTaskLock) {
            SkyExportTask task = getCurrentExportTask();
            if (task != null) {
                // Called under the lock on the caller's thread while the export itself runs on the
                // GL thread.
                task.pause();
            }
        }
    }

    public void tryResumeExportTask() {
        resumeCurrentExportTask();
    }

    public void resumeCurrentExportTask() {

        // The resume runs on the GL thread, where the export started.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                SkyExportTask exporter;
                synchronized (mTaskLock) {
                    exporter = getCurrentExportTask();
                }
                // Returns when no export is pending.
                if (exporter == null) {
                    return;
                }

                // Completion is handled the same way as in exportVideoAsync: the task is cleared
                // only on success or error.
                exporter.resume();
                int taskState = exporter.getState();

                if (taskState == SkyExportTask.TaskState_Success
                        || taskState == SkyExportTask.TaskState_Error) {
                    synchronized (mTaskLock) {
                        exporter.destory();
                        mCurrentExportTask = null;
                    }
                }
            }
        });
    }

    public SkyPlayerGLThread getGlThread() {
        return mGlThread;
    }

    public void glMakeCurrent() {
        // Requires that setSurface has already been handled on the GL thread; until then
        // getWindowSurface returns null.
        mGlThread.getWindowSurface().makeCurrent();
    }

    public void glSwapBuffers() {
        mGlThread.getWindowSurface().swapBuffers();
    }

    //----------------------------------------------------------------------------------------------------
    //mem
    private native long native_createTimeLine(String cachePath,
                                              SkyAudioParams audioParams,
                                              SkyVideoParams videoParams, Object eglCore);

    /**
     * Every private native method takes the timeline pointer from mNativeAddress as its first
     * argument.
     */
    private native void native_destory(long timeline);

    //----------------------------------------------------------------------------------------------------
    //seek
    private native void native_seekTo(long timeline, double outTime);

    private native double native_getCurrentTime(long timeline);

    private native double native_getVideoDuration(long timeline);

    private native double native_getAudioDuration(long timeline);

    private native double native_getDuration(long timeline);

    //----------------------------------------------------------------------------------------------------
    //track
    private native SkyTrack native_appendVideoTrack(long timeline);

    private native SkyTrack native_appendAudioTrack(long timeline);

    /**
     * The track is passed as its native address together with its target index, and native code
     * reports whether the move took place.
     */
    private native boolean native_moveTrack(long timeline, long track, int toTrackIndex);

    private native void native_removeTrack(long timeline, long track);

    private native SkyTrack native_findTrackByName(long timeline, String name);

    private native SkyClip native_findClipByName(long timeline, String name);

    private native SkyObject native_findObjectByName(long timeline, String name);

    private native SkyTrack[] native_getTracks(long timeline);

    private native SkyTrack native_getTrackAt(long timeline, int index);

    private native int native_numberOfTracks(long timeline);

    //----------------------------------------------------------------------------------------------------
    //effects
    private native SkyEffect native_addEffect(long timeline, SkyEffectDescriptor effectDes);

    private native SkyEffect[] native_getEffects(long timeline);

    private native SkyEffect native_findEffectByName(long timeline, String name);

    private native int native_numberOfEffects(long timeline);

    //----------------------------------------------------------------------------------------------------
    //transition
    private native SkyTransition native_findTransitionByName(long timeline, String name);

    //----------------------------------------------------------------------------------------------------
    //params
    private native SkyAudioParams native_getAudioParams(long timeline);

    private native SkyVideoParams native_getVideoParams(long timeline);

    private native void native_setVideoParams(long timeline, SkyVideoParams videoParams);

    //----------------------------------------------------------------------------------------------------
    //json
    private native boolean native_loadFromJson(long timeline, String json, String[] path);

    private native String native_saveToJson(long timeline, String[] paths);

    //----------------------------------------------------------------------------------------------------
    //decoder
    private native SkyVideoDecoder native_openVideoDecoder(long timeline, SkyResource res);

    /**
     * Both decoder natives receive the SkyResource object itself rather than just its path.
     */
    private native SkyWavInput native_indexAudio(long timeline, SkyResource res);
}

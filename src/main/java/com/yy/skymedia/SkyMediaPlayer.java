/*
 * Plays a SkyTimeline onto an Android Surface. Most control calls post work to mHandler, which
 * runs on the timeline's GL thread, where the native renderer is created, used and destroyed and
 * where loopInternal renders a frame and re-posts itself at up to 30 frames per second. State,
 * progress and completion events travel through EventHandler to the listener on the thread that
 * constructed the player. attachTimeline and surfaceChanged both call bindSurface, which proceeds
 * only once a timeline and a surface are both present, so either call may come first.
 */
package com.yy.skymedia;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public class SkyMediaPlayer implements SkyTimeline.OnTimelineEventListener {
    private final static String TAG = "SkyMediaPlayer";

    public interface OnPlayerListener {
        void onProgress(double currentTime, double duration);

        /**
         * 播放器结束
         */
        void onCompletion(SkyMediaPlayer player);

        void onPlayStateChanged(SkyMediaPlayer player, PlayState state);
    }

    /**
     * 播放状态
     */
    public enum PlayState {
        Pause,     // 暂停
        Playback,  // 播放
    }

    private final static int PLAYER_EVENT_STATE_CHANGED = 0x100;
    private final static int PLAYER_EVENT_PROGRESS_CHANGED = 0x101;
    private final static int PLAYER_EVENT_PLAY_COMPLETE = 0x102;
    /**
     * Target render rate: the loop waits 1000 / 30 ≈ 33.3 ms minus the time a pass took, and the
     * same rate is given to native_createRenderer.
     */
    private static final double kFrameRate = 30.0;

    private static final int MSG_CREATE_RENDER = 0x01;
    private static final int MSG_PLAYBACK = 0x02;
    private static final int MSG_RENDER_LAST_FRAME = 0x03;
    private static final int MSG_DESTORY_RENDER = 0x04;

    //参数
    private Surface mSurface;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    //状态
    private PlayState mPlayState = PlayState.Pause;
    /**
     * Loop limit: 0 or less loops without end, and n > 0 plays the range n times in total.
     */
    private int mLoopCount = 0;
    /**
     * Count of jumps back to the range start in the current run; cleared by reset().
     */
    private int mLoopIndex = 0;
    private int mRenderFrameIndex = 0;
    private long mLastRenderTime = 0;
    private long mNativeRender = 0;
    private int mDurationMode = 1; // 0:timeline.duration   1:timeline.videoDuration
    /**
     * Set in bindSurface on the caller thread and again when MSG_CREATE_RENDER runs. It is cleared
     * only on the GL thread when MSG_DESTORY_RENDER runs. The GL handler drops every message except
     * MSG_CREATE_RENDER while it is false.
     */
    private AtomicBoolean mSurfaceBindFlag = new AtomicBoolean(false);

    private SkyTimeline mTimeline = null;
    /**
     * Play range; a negative endTime means play to the end of the timeline.
     */
    private SkyTimeRange mPlayTimeRange = new SkyTimeRange(0, -1);
    /**
     * Bound to the timeline's GL-thread looper in attachTimeline; while null, most controls return
     * early.
     */
    private Handler mHandler = null;
    /**
     * Built with Handler's no-argument constructor during construction, so it runs on the
     * constructing thread's looper.
     */
    private EventHandler mEventHandler = new EventHandler();

    //外部回调
    public OnPlayerListener onPlayerListener = null;

    /**
     * If mHandler is set a timeline is still attached, so the call is re-posted to the GL thread
     * and repeated there only if mTimeline is null by then, as after detachTimeline's runnable;
     * otherwise that request is dropped. Without a handler it registers as listener, creates the
     * GL-thread handler and tries to bind.
     */
    public void attachTimeline(final SkyTimeline timeline, final OnPlayerListener listener) {
        if (null != mHandler) {
            SkyLog.info(TAG,"attachTimeline delay, mHandler.message is not empty");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mTimeline) {
                        attachTimeline(timeline, listener);
                    }
                }
            });

        } else {
            mTimeline = timeline;
            onPlayerListener = listener;
            timeline.addListener(this);
            mHandler = new Handler(mTimeline.getGlThread().getLooper(), mCallback);
            bindSurface();

            SkyLog.info(TAG,"attachTimeline complate");
        }
    }

    /**
     * Unbinds first so MSG_DESTORY_RENDER is queued ahead of the clearing runnable; the GL queue
     * runs in order, so the renderer is destroyed while mTimeline is still set.
     */
    public void detachTimeline() {
        if (null == mTimeline) {
            return;
        }
        unbindSurface();
        mTimeline.removeListener(this);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTimeline = null;
                onPlayerListener = null;
                mHandler = null;

                SkyLog.info(TAG,"detachTimeline complate");
            }
        });
    }

    // 销毁渲染对象
    public void destroy() {
        SkyLog.info(TAG,"destroy player");
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            unbindSurface();
            mTimeline.removeListener(this);
            mHandler = null;
        }
    }

    public double getCurrentTime() {
        return mTimeline.getCurrentTime();
    }


    public synchronized boolean isPlaying() {
        return mPlayState == PlayState.Playback;
    }

    /**
     * Before attach the value is stored directly; afterwards it is set on the GL thread, in order
     * with other queued work, since loopInternal reads it there.
     */
    public void setNumberOfLoops(final int numberOfLoops) {
        if (null == mHandler) {
            mLoopCount = numberOfLoops;
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoopCount = numberOfLoops;
            }
        });
    }

    /**
     * The state change is posted before MSG_PLAYBACK is sent, so the GL queue runs it first and
     * loopInternal sees Playback. Without a bound surface only the state changes; bindSurface
     * starts the loop later.
     */
    public void play() {
        if (null == mHandler) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setPlayState(PlayState.Playback);
                mLastRenderTime = System.currentTimeMillis();
            }
        });

        if (mSurfaceBindFlag.get()) {
            notifyPlayBack(0);
        }
    }

    public void pause() {
        if (null == mHandler) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (mPlayState == PlayState.Pause) {
                        return;
                    }
                }
                setPlayState(PlayState.Pause);
            }
        });
    }

    // 停止播放，重置到播放区间起点
    public void reset() {
        if (null == mHandler) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoopIndex = 0;
                mPlayState = PlayState.Pause;
            }
        });

        seek(mPlayTimeRange.beginTime, true);
    }

    // 调整播放时间
    public void seek(double time) {
        seek(time, true);
    }

    public void setPlayRange(final SkyTimeRange timeRange) {
        if (null == mHandler) {
            mPlayTimeRange = timeRange;
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayTimeRange = timeRange;
            }
        });
    }

    public void setDurationMode(int mode) {
        mDurationMode = mode;
    }

    /**
     * Stores size and surface before binding, because bindSurface hands mSurface to the GL thread
     * and frames are drawn at this width and height.
     */
    public void surfaceChanged(Surface surface, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mSurface = surface;
        bindSurface();
    }

    public void surfaceDestroyed() {
        unbindSurface();
        mSurface = null;
    }

    /**
     * Pending playback and redraw messages are removed so the loop stops; renderer destruction is
     * queued on the GL thread between the timeline's export-task pause and resume calls, as in
     * bindSurface.
     */
    public void unbindSurface() {
        if (null != mHandler) {
            mHandler.removeMessages(MSG_PLAYBACK);
            mHandler.removeMessages(MSG_RENDER_LAST_FRAME);

            mTimeline.tryPauseExportTask();
            //销毁资源，必须在GL线程内完成
            mHandler.sendEmptyMessage(MSG_DESTORY_RENDER);
            mTimeline.resumeCurrentExportTask();
        }

        SkyLog.info(TAG,"unbindSurface complate");
    }

    @Override
    public void timelineNeedsDisplay() {
        if (mSurfaceBindFlag.get()) {
            notifyRenderLastFrame();
        }
    }

    /**
     * Seeks the timeline at once on the calling thread and queues any redraw to the GL thread;
     * loopInternal passes false because it draws the next frame itself.
     */
    public void seek(double time, boolean renderFrame) {
        if (null == mTimeline) {
            return;
        }
        SkyLog.info(TAG,"seek:"+time);

        mTimeline.seekTo(time);
        if (renderFrame) {
            if (mSurfaceBindFlag.get()) {
                notifyRenderLastFrame();
            }
        }
    }

    private int pauseNativeState(PlayState state) {
        if (state == PlayState.Pause) {
            return 0;
        } else if (state == PlayState.Playback) {
            return 1;
        }
        return 0;
    }

    /**
     * Synchronized so isPlaying and loopInternal see a consistent state; sends a state event to
     * the listener thread and, once a renderer exists, forwards the state to it.
     */
    private synchronized void setPlayState(PlayState state) {
        SkyLog.info(TAG,"setPlayState:"+state);

        mPlayState = state;
        Message msg = mEventHandler.obtainMessage(PLAYER_EVENT_STATE_CHANGED, state);
        mEventHandler.sendMessage(msg);

        if (0 != mNativeRender) {
            native_renderSetState(mNativeRender, pauseNativeState(state));
        }
    }

    /**
     * Sets mSurfaceBindFlag before queuing so the GL handler keeps the MSG_RENDER_LAST_FRAME that
     * follows; MSG_CREATE_RENDER goes first so the renderer exists before that frame is drawn.
     */
    private void bindSurface() {
        if (null == mTimeline) {
            SkyLog.error(TAG,"timeline is not initialization");
            return;
        }
        if (null == mSurface) {
            SkyLog.warn(TAG,"surface is empty");
            return;
        }

        mSurfaceBindFlag.set(true);

        mTimeline.tryPauseExportTask();
        mTimeline.getGlThread().setSurface(mSurface);
        // glthread:创建渲染器
        mHandler.sendEmptyMessage(MSG_CREATE_RENDER);
        //刷新当前帧
        mHandler.sendEmptyMessage(MSG_RENDER_LAST_FRAME);

        // Resumes the loop after a rebind; resetting mLastRenderTime keeps the unbound gap out of
        // the first delta.
        if (mPlayState == PlayState.Playback) {
            mLastRenderTime = System.currentTimeMillis();
            notifyPlayBack(0);
        }
        mTimeline.resumeCurrentExportTask();

        SkyLog.info(TAG,"bindSurface complate");
    }

    private boolean isGLThread() {
        return Thread.currentThread().getId() == mTimeline.getGlThread().getId();
    }

    //
    // timeline播放逻辑
    //
    private void loopInternal() {
        // Runs on the GL thread for each MSG_PLAYBACK; returning here without re-posting is how a
        // pause stops the loop.
        synchronized (this) {
            if (mPlayState == PlayState.Pause) {
                return;
            }
        }

        // The end is the range end clipped to the duration, and a negative end means open-ended:
        // range (0, -1) with duration 10 gives min(-1, 10) = -1, so 10 is used; range end 5 gives
        // 5.
        double videoDuration = (mDurationMode == 1) ? mTimeline.getVideoDuration() : mTimeline.getDuration();
        double playEndTime = Math.min(mPlayTimeRange.endTime, videoDuration);
        if (playEndTime < 0) {
            playEndTime = videoDuration;
        }

        // The 0.000001 margin lets a time a rounding error short of the end count as reached. With
        // mLoopCount 3, the passes at loop index 0 and 1 jump back to the range start and the
        // third pass pauses. Completion is reported after every pass.
        if (mTimeline.getCurrentTime() + 0.000001 >= playEndTime) {
            notifyPlayCompletion();

            if (mLoopCount > 0 && mLoopIndex < mLoopCount - 1) {
                mLoopIndex++;
                seek(mPlayTimeRange.beginTime, false);

            } else if (mLoopCount > 0) {
                setPlayState(PlayState.Pause);
                return;

            } else {
                seek(mPlayTimeRange.beginTime, false);
            }
        }

        long currentTime = System.currentTimeMillis();
        // Seconds since the previous frame: 40 ms gives 0.04.
        double deltaTime = (currentTime - mLastRenderTime) * 0.001;

        if (mNativeRender != 0) {
            mTimeline.glMakeCurrent();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            native_renderFrame(mNativeRender, mSurfaceWidth, mSurfaceHeight, deltaTime);
            mTimeline.glSwapBuffers();
        }

        //定时上报进度
        mRenderFrameIndex++;
        if (mRenderFrameIndex >= 5) {
            notifyProgressChanged();
            mRenderFrameIndex = 0;
        }

        //外部视频长度变更，主动重置到开头
        if (mPlayTimeRange.beginTime > videoDuration) {
            // This changes the SkyTimeRange object given to setPlayRange, since it is kept rather
            // than copied.
            mPlayTimeRange.beginTime = 0;
        }

        //循环调度
        long elapsedTime = 0;
        mLastRenderTime = currentTime;
        // Measured from the start of this pass, so rendering time counts: a 5 ms pass queues the
        // next after (long)(33.33 - 5) = 28 ms, and a pass over 33 ms re-queues with no delay.
        elapsedTime = System.currentTimeMillis() - currentTime;
        //最大限制30FPS
        notifyPlayBack((elapsedTime < (1000 / kFrameRate)) ? (long) (1000 / kFrameRate - elapsedTime) : 0);
    }

    //
    // GLThread-MessageLoop
    //
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (!mSurfaceBindFlag.get() && msg.what != MSG_CREATE_RENDER) {
                return false;
            }

            switch (msg.what) {
                case MSG_CREATE_RENDER:
                    mSurfaceBindFlag.set(true);
                    if (0 == mNativeRender) {
                        int nativeState = pauseNativeState(mPlayState);
                        mNativeRender = native_createRenderer(mTimeline.getNativeAddress(), kFrameRate, nativeState);
                    }
                    SkyLog.debug(TAG,"render created");
                    break;

                case MSG_PLAYBACK:
                    loopInternal();
                    break;

                case MSG_RENDER_LAST_FRAME:
                   renderLastFrame();
                    break;

                case MSG_DESTORY_RENDER:
                    if (0 != mNativeRender) {
                        native_destoryRenderer(mNativeRender);
                        mNativeRender = 0;
                    }
                    mSurfaceBindFlag.set(false);
                    SkyLog.debug(TAG,"render destoryed");
                    break;

            }
            return false;
        }
    };

    private void notifyPlayBack(long delay) {
        if (null != mHandler) {
            mHandler.sendEmptyMessageDelayed(MSG_PLAYBACK, delay);
        }
    }

    private void notifyRenderLastFrame() {
        // Coalesces redraws: none is queued if one is pending or playback is running, since the
        // loop draws each frame then. Needs mHandler to be set.
        if (!mHandler.hasMessages(MSG_RENDER_LAST_FRAME) && !isPlaying()) {
            mHandler.sendEmptyMessage(MSG_RENDER_LAST_FRAME);
        }
    }

    private void renderLastFrame() {
        if (mNativeRender != 0) {
            mTimeline.glMakeCurrent();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            native_renderFrame(mNativeRender, mSurfaceWidth, mSurfaceHeight, 0);
            mTimeline.glSwapBuffers();
        }
    }

    //
    // MainThread-MessageLoop
    //
    public class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Read once into a local so clearing the field between the check and the call cannot
            // leave it null.
            OnPlayerListener listener = onPlayerListener;
            if (null == listener) {
                return;
            }

            switch (msg.what) {
                case PLAYER_EVENT_PROGRESS_CHANGED:
                    Object obj = msg.obj;
                    if (obj instanceof Pair) {
                        Pair<Double, Double> map = (Pair<Double, Double>)obj;
                        listener.onProgress(map.first, map.second);
                    }
                    break;

                case PLAYER_EVENT_STATE_CHANGED:
                    listener.onPlayStateChanged(SkyMediaPlayer.this, (PlayState) msg.obj);
                    break;

                case PLAYER_EVENT_PLAY_COMPLETE:
                    listener.onCompletion(SkyMediaPlayer.this);
                    break;
            }
        }
    }

    private void notifyProgressChanged() {
        Message msg = mEventHandler.obtainMessage();
        msg.what = PLAYER_EVENT_PROGRESS_CHANGED;
        // The duration reported here is the video duration, whatever mDurationMode says.
        msg.obj = new Pair<Double, Double>(mTimeline.getCurrentTime(), mTimeline.getVideoDuration());
        mEventHandler.sendMessage(msg);
    }

    private void notifyPlayCompletion() {
        mEventHandler.sendEmptyMessage(PLAYER_EVENT_PLAY_COMPLETE);
    }

    private native void native_renderFrame(long native_render, int width, int height, double deltaTime);
    private native long native_createRenderer(long native_addr, double fps, int state);
    private native void native_destoryRenderer(long native_render);
    private native void native_renderSetState(long native_render, int state);
}

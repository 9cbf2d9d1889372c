/*
 * Shows a video preview: a BaseVideoView with a cover image on top, plus a list of PlayerListener
 * observers that are told when playback is prepared, started and stopped, and how far it has got.
 * The fragment lifecycle sets it up in order. onCreate reads the cover and video paths from the
 * arguments, onViewCreated finds the two views and applies those paths, and onActivityCreated
 * applies the remaining arguments and starts playback. Player events arrive through handleMessage
 * and onRenderStart, while a self-reposting Runnable on one lazily built Handler polls the
 * position every 30 ms. Within this class, the playing flag changes only through setPlayingState,
 * and it drives both the polling and the cover's visibility.
 */
package com.bi.minivideo.main.camera.edit;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bi.baseui.basecomponent.BaseFragment;
import com.bi.minivideo.main.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.zalsaza.api.common.BaseVideoView;
import com.zalsaza.svplayer.MediaPlayer;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import app.publish.PlayerListener;
import app.media.config.FrameCallback;
import app.ar.filter.EffectEngine;
import app.filter.settings.FrameSize;
import app.media.mixer.AudioMixer;

import java.util.LinkedList;
import java.util.List;

import app.log.Logger;

/**
 * 不要扩充这个类！
 */
public class BaseVideoPreviewFragment extends BaseFragment {

    public String coverPath;
    public ImageView coverView;
    public String videoPath = "";
    public BaseVideoView videoView;
    public boolean playing;
    /**
     * When true, a completion event restarts the player instead of switching to the stopped state.
     */
    public boolean loopPlay;
    /**
     * Read only in onViewCreated, so setRotateEnabled has an effect only if it is called before
     * the view is created.
     */
    public boolean rotateEnabled = true;
    /**
     * Set when onPause interrupts playback so that onResume restarts it; cleared after that
     * resume.
     */
    public boolean resumePending;
    public FrameLayout container;
    /**
     * -1 means no mode has been chosen, and onActivityCreated then skips setLayoutMode; 1 makes
     * covers fit-center, and 2 makes getCurrentVideoRect use the whole view.
     */
    public int layoutMode = -1;
    /**
     * Accumulated preview angle in degrees, stepped by -90 in rotateVideo.
     */
    public float rotation = 0.0F;

    /**
     * Notified in insertion order. A listener added twice is called twice, and the list going from
     * empty to non-empty is what arms the polling.
     */
    public List<PlayerListener> listeners = new LinkedList<>();
    /**
     * Null until getHandler first runs; go through that accessor rather than reading this field.
     */
    public Handler handler;

    private final static String TAG = "BaseVideoPreviewFragment";

    // 轮询任务
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once playing is false, so the 30 ms chain ends on its own;
            // startProgressTimer is what starts it again.
            if (!isPlaying()) {
                MLog.debug(TAG, "onProgress but not playing");
                return;
            }
            long currentPosition = videoView.getCurrentVideoPostion();
            long all = videoView.getDuration();
            for (PlayerListener listener : listeners) {
                listener.onProgress(currentPosition, all);
            }
            getHandler().postDelayed(this, 30);
        }
    };

    private void hideCover() {
        coverView.setVisibility(View.INVISIBLE);
    }

    /**
     * Receives the player's status codes through the listener registered in setVideoPath; only 3
     * (prepared) and 4 (completed) act, and the rest are just logged.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_ERROR");
                break;
            case 1:
                MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_BUFFERING_START");
                break;
            case 2:
                MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_BUFFERING_END");
                break;
            case 3:
                MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_PREPARED");
                for (PlayerListener listener : listeners) {
                    listener.onPrepared();
                }
                break;
            case 4:
                MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_COMPLETED");
                // Polling is rearmed first; if playback is stopped below, the next tick sees
                // playing as false and ends the chain.
                startProgressTimer();
                // Completion is acted on only while playing. Listeners first get a position equal
                // to the duration, so a progress display reaches its end.
                if (playing) {
                    for (PlayerListener listener : listeners) {
                        long all = videoView.getDuration();
                        listener.onProgress(all, all);
                    }
                    // Looping restarts the player without calling setPlayingState, so listeners
                    // see no new onPlayStarted.
                    if (loopPlay) {
                        videoView.start();
                    } else {
                        setPlayingState(false);
                    }
                }
                break;
            case 5:
                MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_BUFFERING_UPDATE");
                break;
            case 6:
                MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_SEEK_COMPLETED");
                break;
            case 7:
                MLog.debug(TAG, "MediaPlayerListener.MSG_PLAY_PLAYING");
                break;
        }
    }

    /**
     * Runs when rendering starts. Listeners get onPrepared here as well as on message 3, so they
     * may see it twice for one video.
     */
    private void onRenderStart(MediaPlayer mp) {
        MLog.debug(TAG, "onRenderStart");

        // 延迟 80ms 隐藏封面
        getHandler().postDelayed(() -> hideCover(), 80);
        for (PlayerListener listener : listeners) {
            listener.onPrepared();
        }
    }

    /**
     * Null is ignored. The progress chain is started only when the list goes from no listeners to
     * one; later additions reuse the running chain.
     */
    public void addListener(PlayerListener listener) {
        if (listener == null) {
            return;
        }
        //如果从空到非空需要启动轮询
        boolean needStart = listeners.isEmpty();
        listeners.add(listener);
        if (needStart) {
            startProgressTimer();
        }
    }

    /**
     * 当前视频是否具备有效的mic数据
     */
    public boolean haveMicAudio() {
        return videoView.haveMicAudio();
    }

    public void removeAudio(int nAudioIndex) {
        videoView.removeAudio(nAudioIndex);
    }

    public int addAudioFile(String strAudioFileToPlay, long nLoop, long strTake, boolean strMix, long fAudioVol) {
        return videoView.addAudioFileToPlay(strAudioFileToPlay, nLoop, strTake, strMix, fAudioVol);
    }

    public float getCurrentRotateAngle() {
        return videoView.getCurrentRotateAngle();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public BaseVideoView getVideoView() {
        return videoView;
    }

    public int addMagicAudioToPlay(int nId, String[] list) {
        return videoView.addMagicAudioToPlay(nId, list);
    }

    /**
     * 启动轮询
     */
    public final void startProgressTimer() {
        // Removing before posting keeps at most one pending copy of the runnable, so repeated
        // calls reset the 30 ms delay instead of stacking chains.
        getHandler().removeCallbacks(progressRunnable);
        getHandler().postDelayed(progressRunnable, 30);
    }

    /**
     * The pending tick is cancelled too; a later addListener restarts polling because the list is
     * then empty.
     */
    public void clearListeners() {
        listeners.clear();
        getHandler().removeCallbacks(progressRunnable);
    }

    public void rotateVideo() {

        // Steps through -90, -180 and -270; at -360, the remainder by -360 brings the angle back
        // to zero.
        rotation += -90;
        rotation = rotation % -360;
        videoView.startRotate();
    }

    public void setAvSyncBehavior(int behavior) {
        MLog.debug(TAG, "setAVSyncBehavior");
        videoView.setAVSyncBehavior(behavior);
    }

    public void setCoverDrawable(Drawable drawable) {
        // Has no effect before onViewCreated has found the cover view.
        if (coverView != null) {
            if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) { //横图
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else { //竖图
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            coverView.setImageDrawable(drawable);
        }
    }

    public String getAudioFilePath() {
        return videoView.getAudioFilePath();
    }

    /**
     * Returns the box the picture occupies, in the parent's coordinates, including any translation
     * of the video view.
     */
    public RectF getCurrentVideoRect() {
        RectF rect = null;
        if (layoutMode == 2) {  // 全屏
            float left = videoView.getLeft() + videoView.getTranslationX();
            float top = videoView.getTop() + videoView.getTranslationY();
            float right = left + videoView.getWidth();
            float bottom = top + videoView.getHeight();
            rect = new RectF(left, top, right, bottom);
        } else {    //自适应
            // The picture is taken to span the view's full width and to be centred vertically. Its
            // height-to-width ratio comes from the view's corrected rect, else from the video
            // size, else it stays 1. Example: a 1080x1920 view showing 1280x720 video gives a
            // ratio of 0.5625, a height of 607.5 and a top offset of (1920 - 607.5) / 2 = 656.25.
            float h2wRate = 1;
            float videoRectHeight;
            RectF currentRect = videoView.getCurrentVideoRect();
            if (null != currentRect) /* 画面校正后的实际rect */ {
                h2wRate = currentRect.height() / currentRect.width();
            } else {
                // Guards the division while the video width is still unknown.
                if (videoView.getVideoWidth() > 0) {
                    h2wRate = ((float) videoView.getVideoHeight()) / videoView.getVideoWidth();
                }
            }
            videoRectHeight = videoView.getWidth() * h2wRate;
            float left = videoView.getLeft() + videoView.getTranslationX();
            float top = videoView.getTop() + videoView.getTranslationY();
            top += (videoView.getHeight() - videoRectHeight) * 0.5f;  // 视频在控件内垂直居中
            float right = left + videoView.getWidth();
            float bottom = top + videoRectHeight;
            rect = new RectF(left, top, right, bottom);
        }
        Logger.log(TAG, "getCurrentVideoRect : " + rect);
        return rect;
    }

    public int getDuration() {
        MLog.debug(TAG, "getDuration");
        return videoView.getDuration();
    }

    /**
     * new Handler() binds to the Looper of the thread making the first call, so every progress
     * tick and delayed cover hide runs on that thread.
     */
    public final Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public void setCoverPath(String filePath) {
        loadCover(filePath, 0);
    }

    /**
     * Does nothing before the cover view exists or when the path is empty.
     */
    public void loadCover(String filePath, int rotationAngle) {
        if (coverView == null) {
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        RequestBuilder<Drawable> request =
                Glide
                        .with(coverView)
                        .load(filePath)
                        .placeholder(R.drawable.bg_default_local)
                        .error(R.drawable.bg_default_local);

        // Mode 1 fits the whole cover inside the view; every other mode, including the unset -1,
        // crops it to fill.
        if (layoutMode == 1) {
            request = request.fitCenter();
        } else {
            request = request.centerCrop();
        }

        // Both Glide caches are bypassed, so the file is decoded again on each call; the Rotate
        // transform turns the image by the given degrees.
        request
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new Rotate(rotationAngle))
                .into(coverView);
    }

    public boolean isPlaying() {
        return playing;
    }

    public EffectEngine getFilterSession() {
        return videoView.getPlayerFilterSessionWrapper();
    }

    public void setResumePending(boolean resumePending) {
        this.resumePending = resumePending;
    }

    public void setLastRotation(int angle) {
        this.videoView.setLastRotateAngle(angle);
    }

    /**
     * true notifies onPlayStarted and restarts polling; false notifies onPlayStopped and leaves
     * the running tick to end the chain at its next check.
     */
    public final void setPlayingState(boolean playing) {

        this.playing = playing;

        if (this.playing) {
            for (PlayerListener listener : listeners) {
                listener.onPlayStarted();
            }
            startProgressTimer();
        } else {
            for (PlayerListener listener : listeners) {
                listener.onPlayStopped();
            }
        }
    }

    public void setRotateEnabled(boolean enabled) {
        MLog.debug(TAG, "setRotateEnabled  %s", enabled);
        this.rotateEnabled = enabled;
    }

    public void setLayoutMode(int mode) {
        MLog.info(TAG, "set layout mode " + mode);
        layoutMode = mode;

        videoView.updateVideoLayout(layoutMode);
    }

    /**
     * An empty or null path is ignored with a warning and leaves the previous path and player
     * listeners in place.
     */
    public void setVideoPath(String videoPath) {

        if (TextUtils.isEmpty(videoPath)) {
            MLog.warn(TAG, "videoPath is empty");
            return;
        }

        videoView.setVideoPath(videoPath);
        this.videoPath = videoPath;
        videoView.setMediaPlayerListener(msg -> handleMessage(msg));
        videoView.setOnRenderStartListener(mp -> onRenderStart(mp));

        // While stopped, the cover hides the view until the new video renders and onRenderStart
        // hides the cover again.
        if (!playing) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the views exist. Without arguments, only the background
        // colour and any layout mode already set are applied.
        Bundle bundle = getArguments();

        int videoDefaultBg = getResources().getColor(R.color.video_default_bg);
        if (bundle != null) {

            videoDefaultBg = bundle.getInt("data_init_video_background", videoDefaultBg);
            setVideoPath(bundle.getString("data_init_video_path"));
            // The mixer is built from the argument values and installed as the view's filter
            // before playback starts.
            AudioMixer audioMixer = new AudioMixer(BasicConfig.getInstance().getAppContext());
            audioMixer.setMusic(bundle.getString("data_init_music_path"),
                    bundle.getFloat("data_init_video_rate"),
                    bundle.getFloat("data_init_music_rate"),
                    bundle.getInt("data_init_music_start_time"));
            setVideoFilter(audioMixer);
            setCoverPath(bundle.getString("data_init_cover_path"));
            videoPath = getArguments().getString("data_init_video_path");
            setVideoPath(videoPath);
            float audioVolume = getArguments().getFloat("volume_video", -1.0F);
            // -1 is the default when no volume was passed, so only a supplied value reaches the
            // view.
            if (!Float.toString(-1.0F).equals(Float.toString(audioVolume))) {
                videoView.setVideoVolume(audioVolume);
            }
            // A missing key yields mode 1, so the layout mode is then applied below.
            layoutMode = bundle.getInt("data_init_music_layout_mode", 1);
            int avsyncBehavior = bundle.getInt("DATA_INIT_VIDEO_BEHAVIOR");
            setAvSyncBehavior(avsyncBehavior);
            // Starts from position 0 straight away, without waiting for the player to report that
            // it is prepared.
            start();
        }

        if (layoutMode >= 0)
            setLayoutMode(layoutMode);

        videoView.setBackGroundColor(videoDefaultBg);
        coverView.setBackgroundColor(videoDefaultBg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the paths are read here; onViewCreated applies them once the views exist.
        if (getArguments() != null) {
            coverPath = getArguments().getString("data_init_cover_path");
            videoPath = getArguments().getString("data_init_video_path");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_video_preview, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.info(TAG, "onDestroy");
        // Listeners and the polling tick are dropped before the player stops, so no later tick or
        // event reaches an observer.
        listeners.clear();
        if (progressRunnable != null) {
            getHandler().removeCallbacks(progressRunnable);
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnRenderStartListener(null);
            videoView.setMediaPlayerListener(null);
        }
        if (coverView != null) {
            coverView.setImageBitmap(null);
        }
        // Drops every pending post on this handler, including a queued cover hide.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.debug(TAG, "onPause");
        // Only interrupted playback is marked for resume, so a video that was already paused stays
        // paused after onResume.
        if (isPlaying()) {
            resumePending = true;
            pause();
        }

        // Clears the progress chain and any pending cover hide; resume in onResume restarts
        // polling when needed.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (resumePending) {
            // Continues from the current position, whereas start rewinds to 0.
            resume();
            resumePending = false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every method that touches videoView or coverView depends on these lookups, so those
        // methods work only after this point.
        videoView = (BaseVideoView) view.findViewById(R.id.preview_video);

        if (rotateEnabled) {
            videoView.enableRotate(rotateEnabled);
            videoView.setRotateDirection(true);
        }

        coverView = (ImageView) view.findViewById(R.id.preview_cover);
        container = (FrameLayout) view;

        if (coverPath != null) {
            setCoverPath(coverPath);
        }

        // A null path from missing arguments is skipped here, and setVideoPath rejects an empty
        // one.
        if (videoPath != null)
            setVideoPath(videoPath);
    }

    public void setLoopPlay(boolean loopPlay) {
        MLog.debug(TAG, "setLoopPlay");
        this.loopPlay = loopPlay;
    }

    /**
     * The pair's first item is the video size and its second is the size given to the root
     * container; a null pair is ignored.
     */
    public void setVideoSize(Pair<FrameSize, FrameSize> videoAndContainerSize) {
        if (videoAndContainerSize == null) {
            return;
        }
        FrameSize videoSize = videoAndContainerSize.first;
        FrameSize containerSize = videoAndContainerSize.second;
        MLog.debug(TAG, "setVideoSize [videoSize:%s, containerSize:%s]", videoSize.toString(), containerSize.toString());
        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = containerSize.getHeight();
            params.width = containerSize.getWidth();
            container.setLayoutParams(params);

            // Uses the current layoutMode, so set the mode before the size.
            videoView.updateVideoLayout(layoutMode, videoSize.getWidth(), videoSize.getHeight());
        }
    }

    public void pause() {
        MLog.debug(TAG, "pause");
        videoView.pause();
        setPlayingState(false);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            getHandler().removeCallbacks(progressRunnable);
        }
    }

    public void pauseAndShowCover() {
        pause();
        // pause always clears playing, so the cover is shown here.
        if (!playing) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void resume() {
        MLog.debug(TAG, "resume");
        videoView.start();
        setPlayingState(true);
    }

    /** Seeks to the start of this frame of the recording (recorded at 30 frames a second). */
    public void seekToFrame(int frame) {
        // The long literal keeps frame * 1000 from overflowing int; frame 45 becomes 45000 / 30 =
        // 1500 ms, with integer division rounding down.
        seekTo(frame * 1000L / 30);
    }

    public void seekTo(long position) {
        MLog.debug(TAG, "seekTo [time:%d]", position);
        // The player takes an int, so the position is narrowed here.
        videoView.seekTo((int) position);
    }

    public void setAudioVolume(int index, float volume) {
        videoView.setAudioVolume(index, volume);
    }

    public void setVideoFilter(AudioMixer filter) {
        videoView.setVFilters(filter);
    }

    /**
     * Rewinds to 0 before starting, then marks playing so that listeners are told and polling
     * starts.
     */
    public void start() {
        MLog.debug(TAG, "start");
        videoView.seekTo(0);
        videoView.start();
        setPlayingState(true);
    }

    public void startRepeatRender() {
        MLog.debug(TAG, "startRepeatRender");
        videoView.startRepeatRender();
    }

    public void stopPlayAudio(int nAudioIndex, int nTimeStamp) {
        videoView.stopPlayAudio(nAudioIndex, nTimeStamp);
    }

    public void stopRepeatRender() {
        MLog.debug(TAG, "stopRepeatRender");
        videoView.stopRepeatRender();
    }

    /**
     * Ignored before the video view exists.
     */
    public void takeScreenShot(FrameCallback callback, float targetSize) {
        if (videoView != null) {
            videoView.takeScreenShot(callback, targetSize);
        }
    }
}

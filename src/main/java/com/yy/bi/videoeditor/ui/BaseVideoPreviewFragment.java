/*
 * Previews a video in a BaseVideoView with a cover image, a play button and tip text, and mirrors
 * the player state to a list of VideoEditListener objects. onActivityCreated reads the fragment
 * arguments and sets the path, audio mixer, cover, layout and sync mode, then calls start(). Play
 * and pause go through applyPlayState, which sets the shared playing flag, updates the controls
 * and notifies listeners. While playing, a runnable reposted every 30 ms reports progress and
 * enforces the loop duration. onPause pauses playback, onResume restarts it and onDestroy releases
 * the player.
 */
package com.yy.bi.videoeditor.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalsaza.api.common.BaseVideoView;
import com.zalsaza.svplayer.MediaPlayer;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.widget.VePlayButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ar.filter.EffectEngine;
import app.media.mixer.AudioMixer;
import app.jalvevan.JalveVan;
import app.edit.base.LoadingFragment;
import videoeditor.listener.VideoEditListener;
import app.media.common.callback.FaceMeshAvatarCallBack;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger;

public class BaseVideoPreviewFragment extends LoadingFragment implements View.OnClickListener {
    /**
     * Set only when onPause stopped active playback, so onResume restarts what the lifecycle
     * interrupted and not what the user paused.
     */
    public boolean pausedByPause;
    /**
     * Loop cut-off in the player's position units; -1, or any value up to 0, disables the cut-off
     * in progressRunnable.
     */
    public long loopDuration = -1;
    /**
     * Receivers of progress, prepare, start, stop and face-mesh callbacks; whether the list is
     * empty decides if the progress timer runs.
     */
    public List<VideoEditListener> listeners = new LinkedList<>();
    public BaseVideoView videoView;
    public ImageView coverView;
    /**
     * Written by applyPlayState and by the error case in handleMediaMessage, read by isPlaying,
     * the timer and the lifecycle methods.
     */
    public final AtomicBoolean playing = new AtomicBoolean(false);

    public VePlayButton playButton;
    public TextView tipsView;
    public View operatorView;
    public FrameLayout rootLayout;
    public boolean rotateEnabled = true;
    /**
     * Becomes true on a click on the video, cover or operator area; start() and resume() do
     * nothing while it is false, and it decides whether tipsView shows on pause.
     */
    public boolean userStarted = false;
    public boolean loopPlay;

    /**
     * When true, updateControls leaves operatorView and tipsView untouched.
     */
    public boolean operatorHidden = false;

    /**
     * Reports position and duration to every listener, rewinds once the loop cut-off is reached,
     * and reposts itself after 30 ms; it stops rescheduling as soon as playing is false, so a new
     * chain must come from startProgressTimer.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                Logger.info("BaseVideoPreviewFragment", "onProgress but not playing");
                return;
            }
            int currentVideoPosition = videoView.getCurrentVideoPostion();
            int duration = videoView.getDuration();
            for (VideoEditListener listener : listeners) {
                listener.onProgress(currentVideoPosition, duration);
            }
            // 循环播放时到达循环时长后从头播放
            if (loopPlay && loopDuration > 0 && currentVideoPosition >= loopDuration) {
                videoView.pause();
                videoView.seekTo(0);
                videoView.start();
            }
            getHandler().postDelayed(this, 30);
        }
    };

    public final void startProgressTimer() {
        // Removing any pending tick first keeps a single chain; otherwise each call would add
        // another chain and multiply the tick rate.
        getHandler().removeCallbacks(progressRunnable);
        getHandler().postDelayed(progressRunnable, 30);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_editor_base_video_preview_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.preview_video);
        // The rotate direction is set only here, not in setRotateEnabled.
        if (rotateEnabled) {
            videoView.enableRotate(rotateEnabled);
            videoView.setRotateDirection(true);
        }
        coverView = view.findViewById(R.id.preview_cover);
        rootLayout = (FrameLayout) view;
        operatorView = view.findViewById(R.id.operator_container);
        playButton = view.findViewById(R.id.start);
        tipsView = view.findViewById(R.id.start_tips);
    }

    public void setLoopPlay(boolean loopPlay) {
        Logger.info("BaseVideoPreviewFragment", "setLoopPlay loop:" + loopPlay);
        this.loopPlay = loopPlay;
    }

    public void setSyncBehavior(int SyncBehavior) {
        Logger.info("BaseVideoPreviewFragment", "setAVSyncBehavior");
        videoView.setAVSyncBehavior(SyncBehavior);
    }

    public void setLayoutMode(int layoutMode) {
        videoView.setLayoutMode(layoutMode);
    }

    public void loadCover(String cover) {
        // Null or blank paths leave the current cover; load failures are reported instead of
        // thrown.
        if (cover != null && !cover.trim().isEmpty()) {
            try {
                Glide.with(this).load(cover).placeholder(R.drawable.video_editor_bg_default_cover)
                        .fitCenter().into(coverView);
            } catch (Exception e) {
                JalveVan.getInstance().getReport().reportError(e);
            }
        }
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        if (videoView != null) {
            videoView.setOnErrorListener(listener);
        }
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public void pause() {
        Logger.info("BaseVideoPreviewFragment", "pause");
        videoView.pause();
        applyPlayState(false);
    }

    public void stopPreview() {
        Logger.info("BaseVideoPreviewFragment", "stop");
        pause();
        // pause() has just cleared playing, so the cover is shown again over the stopped video.
        if (!playing.get()) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set when the user pauses by clicking, so the next forceResume skips restarting.
     */
    public boolean forcePaused = false;

    public void resume() {
        // Nothing plays before the first user click, so caller or lifecycle resumes cannot
        // autoplay.
        if (!userStarted) return;
        coverView.setVisibility(View.INVISIBLE);
        Logger.info("BaseVideoPreviewFragment", "resume");
        try {
            videoView.start();
            applyPlayState(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forceResume() {
        Logger.info("BaseVideoPreviewFragment", "forceResume");
        try {
            // The flag is cleared in both branches, so a user pause blocks only one forced resume.
            if (!forcePaused) {
                videoView.start();
                applyPlayState(true);
            }
            forcePaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike start(), ignores userStarted and always rewinds to 0 before playing.
     */
    public void forceStart() {
        Logger.info("BaseVideoPreviewFragment", "forceStart");
        coverView.setVisibility(View.INVISIBLE);
        videoView.seekTo(0);
        videoView.start();
        applyPlayState(true);
    }

    public void start() {
        if (!userStarted) return;
        coverView.setVisibility(View.INVISIBLE);
        Logger.info("BaseVideoPreviewFragment", "start");
        // Rewinding makes start() replay from the beginning, while resume() continues from the
        // current position.
        videoView.seekTo(0);
        videoView.start();
        applyPlayState(true);
    }

    public int getDuration() {
        Logger.info("BaseVideoPreviewFragment", "getDuration");
        return videoView.getDuration();
    }

    public void seekTo(long t) {
        Logger.info("BaseVideoPreviewFragment", "seekTo time:" + t);
        // The long is narrowed to int, so values above Integer.MAX_VALUE wrap.
        videoView.seekTo((int) t);
    }

    public EffectEngine getPlayerFilterSession() {
        return videoView.getPlayerFilterSessionWrapper();
    }

    /**
     * 混合音效
     *
     * @param path        音效路径
     * @param startTimeMs 起始应用位置
     * @param loop        是否循环播放
     * @param offset      起始播放位置
     */
    public int addAudioFileToPlay(String path, long startTimeMs, long looptime, boolean loop, long offset) {
        return videoView.addAudioFileToPlay(path, startTimeMs, looptime, loop, offset);
    }

    public void removeAudio(int id, boolean fadeoff) {
        videoView.removeAudio(id, fadeoff);
    }

    public void enableAudioFrequencyCalculate(boolean enable) {
        if (videoView != null) {
            videoView.enableAudioFrequencyCalculate(enable);
        }
    }

    public int getAudioFrequencyData(float[] data, int size) {
        if (videoView != null) {
            return videoView.audioFrequencyData(data, size);
        }
        // Integer.MIN_VALUE is returned when the view does not exist yet.
        return Integer.MIN_VALUE;
    }


    /**
     * 设置音效音量调节大小
     */
    public void setAudioVolume(int id, float volume) {
        videoView.setAudioVolume(id, volume);

    }

    /**
     * 获取播放的音频地址
     */
    public String getAudioFilePath() {
        return videoView.getAudioFilePath();

    }


    public void setVideoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.error("BaseVideoPreviewFragment", "setVideoPath videoPath is empty", "");
            return;
        }
        // Looks for a face model folder beside the video: for /x/clip.mp4 it checks
        // /x/model/of_face and passes that path to the player only if it exists.
        File dir = new File(path);
        String of = dir.getParent() + File.separator + "model" + File.separator + "of_face";
        dir = new File(of);
        if (dir.exists()) {
            videoView.setOFModelPath(dir.getPath());
        }

        videoView.setVideoPath(path);
        // The player callbacks are set on every call; onDestroy sets them back to null.
        videoView.setMediaPlayerListener((message) -> handleMediaMessage(message));
        videoView.setOnRenderStartListener(mediaPlayer -> onRenderStart(mediaPlayer));
        // The cover stays visible until rendering starts, unless playback is already on.
        if (!playing.get()) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void addListener(VideoEditListener listener) {
        if (listener == null) {
            return;
        }
        // Only the first listener starts the timer; later ones join the running chain.
        boolean needTimer = listeners.isEmpty();
        listeners.add(listener);
        if (needTimer) {
            startProgressTimer();
        }
    }

    public void removeListener(VideoEditListener listener) {
        listeners.remove(listener);
        // With no listeners left the pending tick is cancelled, though a later
        // applyPlayState(true) restarts it.
        if (listeners.isEmpty()) {
            getHandler().removeCallbacks(progressRunnable);
        }
    }

    private void handleMediaMessage(Message message) {
        switch (message.what) {
            // Error case: playing is cleared at once, while the control and listener update is
            // posted through the handler.
            case -1:
                Logger.info("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_ERROR");
                if (playing.get()) {
                    playing.set(false);
                }

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        applyPlayState(false);
                    }
                });
                break;
            case 3:
                Logger.info("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_PREPARED");
                for (VideoEditListener listener : listeners) {
                    listener.onPrepared();
                }
                break;
            case 1:
                Logger.info("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_BUFFERING_START");
                break;
            case 5:
                Logger.info("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_BUFFERING_UPDATE");
                break;
            case 2:
                Logger.info("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_BUFFERING_END");
                break;
            case 7:
                Logger.info("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_PLAYING");
                break;
            case 4:
                Logger.info("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_COMPLETED");
                // Completion case: the timer is re-armed; if still playing, loopPlay restarts the
                // player without a seek here, otherwise the stopped state is applied.
                startProgressTimer();
                if (playing.get()) {
                    if (loopPlay) {
                        videoView.start();
                    } else {
                        applyPlayState(false);
                    }
                }
                break;
            case 6:
                Logger.info("BaseVideoPreviewFragment", "MediaPlayerListener.MSG_PLAY_SEEK_COMPLETED");
                break;
        }
    }

    private void onRenderStart(MediaPlayer mediaPlayer) {
        Logger.info("BaseVideoPreviewFragment", "onRenderStart");
        // Listeners hear onPlayStarted at once, while the cover is hidden and its drawable
        // released 80 ms later.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                coverView.setVisibility(View.INVISIBLE);
                coverView.setImageDrawable(null);
            }
        }, 80);
        for (VideoEditListener listener : listeners) {
            listener.onPlayStarted();
        }
    }

    public void stopRepeatRender() {
        Logger.info("BaseVideoPreviewFragment", "stopRepeatRender");
        videoView.stopRepeatRender();
    }

    public final void applyPlayState(boolean isPlaying) {
        // playing is set before the controls and listeners run, so callbacks that call isPlaying
        // see the new state.
        playing.set(isPlaying);
        updateControls(isPlaying);
        if (isPlaying) {
            for (VideoEditListener listener : listeners) {
                // Starting play notifies onCancel; onPlayStarted comes only from onRenderStart.
                listener.onCancel();
            }
            // Re-arms the timer, which stopped itself when playing last went false.
            startProgressTimer();
        } else {
            for (VideoEditListener listener : listeners) {
                listener.onPlayStopped();
            }
        }
    }

    public final void updateControls(boolean isPlaying) {
        // Playing hides the operator area; pausing shows it, with tipsView visible only until the
        // user has clicked.
        if (isPlaying) {
            playButton.play();
            if (!operatorHidden) {
                operatorView.setVisibility(View.INVISIBLE);
            }
        } else {
            playButton.pause();
            if (!operatorHidden) {
                operatorView.setVisibility(View.VISIBLE);
                if (userStarted) {
                    tipsView.setVisibility(View.INVISIBLE);
                } else {
                    tipsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setVideoFilter(AudioMixer audioMixer) {
        videoView.setVFilters(audioMixer);
        videoFilter = audioMixer;
    }

    public AudioMixer videoFilter;

    public AudioMixer getVideoFilter() {
        return videoFilter;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        Logger.info("BaseVideoPreviewFragment", "setRotateEnabled:" + rotateEnabled);
        this.rotateEnabled = rotateEnabled;
        // Before the view exists only the flag is stored, and onViewCreated applies it.
        if (videoView != null) {
            videoView.enableRotate(rotateEnabled);
        }
    }

    public void disableMagicAudioCache() {
        videoView.disableMagicAudioCache();
    }

    public void setOperatorHidden(boolean operatorHidden) {
        this.operatorHidden = operatorHidden;
        // Hiding is immediate; passing false does not show the view again but lets the next
        // updateControls change it.
        if (operatorHidden)
            operatorView.setVisibility(View.GONE);
    }

    public void setLoopDuration(long duration) {
        Logger.info("BaseVideoPreviewFragment", "setLoopDuration duration:" + duration);
        loopDuration = duration;
    }

    @Override
    public void onClick(View view) {
        // A click on the video, cover or operator area counts as the user starting, then toggles
        // between play and pause.
        if (view.getId() == R.id.preview_video || view.getId() == R.id.preview_cover || view.getId() == R.id.operator_container) {
            userStarted = true;
        }
        if (view.getId() == R.id.preview_video || view.getId() == R.id.preview_cover || view.getId() == R.id.operator_container) {
            if (isPlaying()) {
                // Marks a user pause so that a later forceResume does not undo it.
                forcePaused = true;
                pause();
            } else {
                resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("BaseVideoPreviewFragment", "onPause");
        if (isPlaying()) {
            pausedByPause = true;
            pause();
        }
        // Clears every pending handler task, including the progress tick and the delayed cover
        // hide.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("BaseVideoPreviewFragment", "onResume");
        if (pausedByPause) {
            forceResume();
            pausedByPause = false;
        }
        // The 80 ms cover hide may have been removed in onPause, so a cover still showing during
        // playback is hidden and released here.
        if (playing.get()) {
            if (coverView.getVisibility() == View.VISIBLE) {
                coverView.setVisibility(View.INVISIBLE);
                coverView.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Default background, used when there are no arguments or the key is missing.
        int background = 0xFF141414;
        if(arguments != null) {
            background = arguments.getInt("data_init_video_background", 0xFF141414);
            String videoPath = arguments.getString("data_init_video_path");

            // The path is set before the mixer, cover, layout and sync mode, and start() runs
            // last; it returns at once unless userStarted is already true.
            setVideoPath(videoPath);
            AudioMixer audioMixer = new AudioMixer(getContext());
            audioMixer.setMusic(arguments.getString("data_init_music_path"),
                    arguments.getFloat("data_init_video_rate"),
                    arguments.getFloat("data_init_music_rate"),
                    arguments.getInt("data_init_music_start_time")
            );
            setVideoFilter(audioMixer);

            String cover = arguments.getString("data_init_cover_path");
            loadCover(cover);
            int musicLayoutMode = arguments.getInt("data_init_music_layout_mode", 1);
            setLayoutMode(musicLayoutMode);
            setSyncBehavior(arguments.getInt("DATA_INIT_VIDEO_BEHAVIOR"));
            start();
        }
        videoView.setBackGroundColor(background);
        coverView.setBackgroundColor(background);
        videoView.setOnClickListener(this);
        // The face-mesh avatar callback is forwarded to every listener as onComplete.
        videoView.setFaceMeshAvatarCallBack(new FaceMeshAvatarCallBack() {
            @Override
            public void onFaceMeshAvatar() {
                for (VideoEditListener listener : listeners) {
                    listener.onComplete();
                }
            }
        });
        coverView.setOnClickListener(this);
        operatorView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("BaseVideoPreviewFragment", "onDestroy");
        if (progressRunnable != null) {
            getHandler().removeCallbacks(progressRunnable);
        }
        if (videoView != null) {
            // Playback stops and the player callbacks are detached, so no message or render event
            // reaches the destroyed fragment.
            videoView.stopPlayback();
            videoView.setOnRenderStartListener(null);
            videoView.setMediaPlayerListener(null);
        }
        if (coverView != null) {
            coverView.setImageBitmap(null);
        }
        // Drops any remaining posted tasks, such as a pending error update or cover hide.
        getHandler().removeCallbacksAndMessages(null);
    }

    public BaseVideoView getPlayerView() {
        return videoView;
    }
}

/*
 * Acts as the editor's EffectHolder by forwarding playback, seeking, audio mixing, volume,
 * screenshot and render calls to a child BaseVideoPreviewFragment, reaching its video view
 * directly for volume, speed and position. The child is looked up by the tag "base_video" in
 * onViewCreated, so most forwarding methods may only be called after that point; takeScreenShot is
 * the one that checks for null. When the adjustable container changes size with a positive height,
 * a resume of playback is scheduled half a second later on the child's handler. The effect engine
 * handed to editors is the child's filter session.
 */
package com.bi.minivideo.main.camera.edit;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.clip.AdjustFrameLayout;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import app.video.context.ViewModelFactory;
import app.video.effect.ui.base.EditFragment;
import app.video.effect.ui.base.EffectHolder;
import app.music.edit.viewmodel.CaptureViewModel;
import app.publish.PlayerListener;
import app.media.config.FrameCallback;
import app.ar.filter.EffectEngine;
import app.media.sdk.rhythm.RhythmCallback;
import app.media.mixer.AudioMixer;

public class VideoPreviewFragment extends EditFragment implements EffectHolder {

    private static final String TAG = "VideoPreviewFragment";

    /**
     * Set in onViewCreated from the child fragment manager; null before then.
     */
    public BaseVideoPreviewFragment baseFragment;


    @Override
    public void renderLastFrame() {
        // Delegates straight to the child's video view; like most methods here it assumes
        // baseFragment is already set.
        baseFragment.getVideoView().renderLastFrame();
    }

    @Override
    public void setVolume(float videoVolume, float backgroundMusicVolume) {
        baseFragment.getVideoView().setVideoVolume(videoVolume);
        baseFragment.getVideoView().setBackgroundMusicVolume(backgroundMusicVolume);
    }

    @Override
    public void setAudioVolume(int index, float vol) {
        baseFragment.setAudioVolume(index, vol);
    }

    @Override
    public void setVideoFilter(AudioMixer audioFilter) {
        baseFragment.setVideoFilter(audioFilter);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview, container, false);
        // The container reports its new size through this listener, which drives the delayed
        // resume.
        AdjustFrameLayout adjustFrameLayout = view.findViewById(R.id.edit_adjust_container);
        adjustFrameLayout.setOnSizeChangedListener(this::onContainerSizeChanged);
        return view;
    }

    /**
     * In realtime preview the player keeps rendering the current frame while paused, so effect
     * changes show at once.
     */
    public void setRealtimePreview(boolean realtime) {
        if (realtime) {
            // True starts repeat rendering on the child and false stops it; startRepeatRender and
            // stopRepeatRender make the same calls.
            baseFragment.startRepeatRender();
        } else {
            baseFragment.stopRepeatRender();
        }
    }

    public View getVideoView() {
        return baseFragment.getVideoView();
    }

    @Override
    public void setMediaInfoRequireListener(RhythmCallback requireListener) {
        baseFragment.getVideoView().setMediaInfoRequireListener(requireListener);
    }

    @Override
    public void takeScreenShot(FrameCallback callback, float progress) {
        // The only forwarding method that tolerates a missing child; before onViewCreated the
        // request is dropped and callback is never called.
        if (baseFragment != null) {
            baseFragment.takeScreenShot(callback, progress);
        }
    }

    public void setEditVideoPath(String editVideoPath) {
        // The given path is handed to the child's setCoverPath.
        baseFragment.setCoverPath(editVideoPath);
    }

    public void setLayoutMode(int mode) {
        MLog.info(TAG, "set layout mode " + mode);
        baseFragment.setLayoutMode(mode);
    }

    /**
     * 容器尺寸变化且高度有效时，延迟恢复预览
     */
    private void onContainerSizeChanged(int w, int h) {
        // A height of 0 schedules nothing. Each positive size change posts a fresh resume and
        // earlier posts are not removed, so several quick changes lead to several resume calls.
        if (h > 0) {
            postResumeDelayed(w, h);
        }
    }

    public void setVideoPath(String videoPath) {
        // Null or empty paths are logged and returned from, so the child never receives them.
        if (TextUtils.isEmpty(videoPath)) {
            MLog.warn(TAG, "videoPath is empty");
            return;
        }
        MLog.debug(TAG, "videoPath : %s", videoPath);
        baseFragment.setVideoPath(videoPath);

    }


    @Override
    public void setPlaybackSpeed(float speed) {
        baseFragment.getVideoView().setPlaybackSpeed(speed);
    }

    @Override
    public boolean isPlaying() {
        return baseFragment.isPlaying();
    }

    @Override
    public void stopPlayAudio(int index, int times) {
        baseFragment.stopPlayAudio(index, times);
    }

    @Override
    public void setBackgroundMusicVolume(float volume) {
        baseFragment.getVideoView().setBackgroundMusicVolume(volume);
    }

    @Override
    public void setVideoVolume(float volume) {
        baseFragment.getVideoView().setVideoVolume(volume);
    }

    @Override
    public int getCurrentPosition() {
        // Position is read from the video view, while getDuration asks the child fragment itself.
        return baseFragment.getVideoView().getCurrentVideoPostion();
    }

    @Override
    public int getDuration() {
        return baseFragment.getDuration();
    }

    @Override
    public void seekToFrame(int frame) {
        baseFragment.seekToFrame(frame);
    }

    @Override
    public void seekTo(long timeMs) {
        // Narrowed to int milliseconds: 90000 passes unchanged, but values above
        // Integer.MAX_VALUE, about 24.8 days, wrap.
        baseFragment.seekTo((int) timeMs);
    }

    @Override
    public void resume() {
        baseFragment.resume();
    }

    @Override
    public void pause() {
        baseFragment.pause();
    }

    private void resumePlayback() {
        baseFragment.resume();
    }

    public final void postResumeDelayed(final int w, final int h) {
        // Posts resumePlayback on the child's handler after 500 ms; the given size does not change
        // the delay.
        baseFragment.getHandler().postDelayed(this::resumePlayback, 500);
    }

    @Override
    public void start() {
        baseFragment.start();
    }

    @Override
    public void startRepeatRender() {
        baseFragment.startRepeatRender();
    }

    @Override
    public void stopRepeatRender() {
        baseFragment.stopRepeatRender();
    }

    @Override
    public void showFragment() {
    }

    @Override
    public void hideFragment() {
    }

    @Override
    public void addListener(PlayerListener listener) {
        baseFragment.addListener(listener);
    }

    @Override
    public void removeListener(PlayerListener listener) {
        baseFragment.removeListener(listener);
    }

    @Override
    public void setLoopPlay(boolean loopPlay) {
        baseFragment.setLoopPlay(loopPlay);
    }

    @Override
    public void removeAudio(int index) {
        baseFragment.removeAudio(index);
    }

    public int addAudioFile(String audioFilePath, long timeLineStart, long timeLineEnd, boolean isLoopPlay, long seekTo) {
        // Forwards the timeline, loop and seek arguments unchanged and returns the child's result.
        return baseFragment.addAudioFile(audioFilePath, timeLineStart, timeLineEnd, isLoopPlay, seekTo);
    }

    @Override
    public int addMagicAudioToPlay(int sourceSoundSwitch, String[] paths) {
        return baseFragment.addMagicAudioToPlay(sourceSoundSwitch, paths);
    }

    @Override
    public String getAudioFilePath() {
        return baseFragment.getAudioFilePath();
    }

    @Override
    public boolean haveMicAudio() {
        return baseFragment.haveMicAudio();
    }

    @Override
    public RectF getCurrentVideoRect() {
        return baseFragment.getCurrentVideoRect();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches, or creates on first use, the CaptureViewModel scoped to the edit activity
        // through the shared ViewModelFactory.
        CaptureViewModel captureViewModel = ViewModelProviders.of(getEditActivity(),
                ViewModelFactory.getInstance()).get(CaptureViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child must be registered under this tag by the time the view exists; the cast
        // assumes its type, and a missing child makes the addListener call below throw.
        baseFragment = (BaseVideoPreviewFragment) getChildFragmentManager().findFragmentByTag("base_video");
        // Registers a listener whose callbacks are all empty.
        baseFragment.addListener(new PlayerListener() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onProgress(long curTime, long duration) {
            }

            @Override
            public void onComplete2() {

            }

            @Override
            public void onPlayStarted() {

            }

            @Override
            public void onPlayStopped() {

            }
        });
    }


    @Override
    public EffectEngine getEffectEngine() {
        // Editors apply effects through the child's filter session.
        return baseFragment.getFilterSession();
    }
}

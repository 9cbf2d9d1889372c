/*
 * Wraps a child BaseVideoPreviewFragment, which it finds by tag once its view is created, and
 * forwards playback, audio, filter, listener and watermark calls to it. Most methods dereference
 * previewFragment without a check, so they can only be used after onViewCreated and need the
 * layout to hold the tagged child. setLooping, setPreviewMuted, setOnErrorListener, setMuted and
 * applyFilterMatrix check for null first.
 */
package com.yy.bi.videoeditor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsaza.api.common.BaseVideoView;
import com.zalsaza.svplayer.MediaPlayer;
import com.yy.bi.videoeditor.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ar.filter.EffectEngine;
import app.media.mixer.AudioMixer;
import videoeditor.listener.ListenerPlaceholder;
import videoeditor.listener.VideoEditListener;
import app.jalvevan.JalveVan;
import app.edit.base.LoadingFragment;
import app.media.sdk.rhythm.RhythmCallback;

import app.log.Logger;

public class VideoPreviewFragment extends LoadingFragment implements ListenerPlaceholder {
    /**
     * Stays null until onViewCreated, and after it too if no child fragment has the tag.
     */
    public BaseVideoPreviewFragment previewFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_editor_video_preview_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the child's preview when this fragment is destroyed; it needs previewFragment to
        // have been found.
        previewFragment.stopPreview();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findFragmentByTag returns null when no child fragment carries this tag.
        previewFragment = (BaseVideoPreviewFragment) getChildFragmentManager().findFragmentByTag("base_video_preview_fragment");
    }

    public void setVideoPath(String videoPath) {
        // A null or empty path is logged and ignored, so the current video is kept.
        if (TextUtils.isEmpty(videoPath)) {
            Logger.warn("VideoPreviewFragment", "videoPath is empty");
            return;
        }
        Logger.info("VideoPreviewFragment", "videoPath : " + videoPath);
        previewFragment.setVideoPath(videoPath);
    }

    public void setAudioFilePath(String audioFilePath) {
        previewFragment.loadCover(audioFilePath);
    }

    public String getAudioFilePath() {
        return previewFragment.getAudioFilePath();
    }

    public int addSegment(String audio, long duration, long audioVolume, boolean loop, long windowStartPosition) {
        // Returns the child's int result unchanged.
        return previewFragment.addAudioFileToPlay(audio, duration, audioVolume, loop, windowStartPosition);
    }

    public void setLooping(boolean loop) {
        if (previewFragment != null) {
            previewFragment.setOperatorHidden(loop);
        }
    }

    /**
     * 预览视图播放
     */
    public void start() {
        previewFragment.start();
    }

    public boolean isPlaying() {
        return previewFragment.isPlaying();
    }

    public void setStartPosition(long duration) {
        previewFragment.setLoopDuration(duration);
    }

    public int getDuration() {
        return previewFragment.getDuration();
    }

    public int getCurrentVideoPosition() {
        // Reads the position from the child's player view rather than from the child fragment
        // itself.
        return previewFragment.getPlayerView().getCurrentVideoPostion();
    }

    public void setPlayerListener(VideoEditListener listener) {
        previewFragment.addListener(listener);
    }

    public void setProgressListener(VideoEditListener videoEditListener) {
        // Progress goes to the same listener list as the player events: registered once.
        if (!previewFragment.listeners.contains(videoEditListener)) previewFragment.addListener(videoEditListener);
    }

    public BaseVideoView getVideoView() {
        return previewFragment.getPlayerView();
    }

    /**
     * 视频预览暂停
     */
    public void pause() {
        previewFragment.pause();
    }

    public void resume() {
        previewFragment.resume();
    }

    public void seekTo(long position) {
        // The long is narrowed to int: a value above Integer.MAX_VALUE, such as 2147483648, wraps
        // to a negative number.
        previewFragment.seekTo((int) position);
    }

    public void reset() {
        previewFragment.disableMagicAudioCache();
    }


    public AudioMixer getVideoFilter() {
        return previewFragment.getVideoFilter();
    }

    public void setVideoFilter(AudioMixer amixMixer) {
        previewFragment.setVideoFilter(amixMixer);
    }

    public void setAudioVolume(int volume, float trackValue) {
        previewFragment.setAudioVolume(volume, trackValue);
    }

    public void setMediaInfoListener(final RhythmCallback mediaInfoListener) {
        previewFragment.getPlayerView().setMediaInfoRequireListener(mediaInfoListener);
    }

    public void prepare() {
        previewFragment.forceResume();
    }

    public void release() {
        previewFragment.stopPreview();
    }

    public void setPreviewMuted(boolean muted) {
        if (previewFragment != null) {
            previewFragment.setRotateEnabled(muted);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        if (previewFragment != null) {
            previewFragment.setErrorListener(listener);
        }
    }

    public void stopRepeatRender() {
        previewFragment.stopRepeatRender();
    }

    public void stopPlayback() {
        previewFragment.forceStart();
    }

    public void setWatermarkBtnVisible(boolean visible, View.OnClickListener listener) {
        // Does nothing before the view is created or after it is destroyed.
        View view = getView();
        if (view == null) {
            return;
        }
        ViewGroup layout1 = view.findViewById(R.id.watermarkLayout);
        // The watermark view comes from JalveVan. If it returns null, the layout's visibility
        // and click listener are left unchanged.
        View watermark = JalveVan.getInstance().getWatermark().createView(layout1);
        if (watermark == null) {
            return;
        } else if (watermark.getParent() == null) {
            layout1.addView(watermark);
        }
        // Visibility and the click listener are set on the container layout, not on the watermark
        // view; hiding it also removes the listener.
        if (visible) {
            layout1.setVisibility(View.VISIBLE);
            layout1.setOnClickListener(listener);
        } else {
            layout1.setVisibility(View.GONE);
            layout1.setOnClickListener(null);
        }
    }

    public void setRenderEnabled(boolean loop) {
        previewFragment.setLoopPlay(loop);
    }

    public void setMuted(boolean mute) {
        if (previewFragment != null) {
            previewFragment.enableAudioFrequencyCalculate(mute);
        }
    }

    public void setTrack(int id, boolean mute) {
        previewFragment.removeAudio(id, mute);
    }

    public int applyFilterMatrix(float[] data, int offset) {
        // Returns Integer.MIN_VALUE when there is no child; otherwise returns the child's result
        // for the given buffer and offset.
        return previewFragment!=null ? previewFragment.getAudioFrequencyData(data, offset):Integer.MIN_VALUE;
    }

    public EffectEngine getPlayerFilterSession() {
        return previewFragment.getPlayerFilterSession();
    }
}

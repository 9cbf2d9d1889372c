/*
 * Hosts a BaseVideoView preview and keeps a playing flag, listeners and a polling loop in step
 * with the player. setPlayingState is the central switch: it stores the flag, notifies each
 * PlaybackListener and, when starting, schedules progressRunnable on the main-thread handler. The
 * runnable reports position every 30 ms until the flag is false, and may rewind at
 * loopEndPosition. Player messages arrive through handlePlayerMessage, which is attached in
 * setVideoPath. Lifecycle methods pause on onPause, resume on onResume and detach the view's
 * callbacks on onDestroy; most public methods use videoView directly, so they need onViewCreated
 * to have run.
 */
package com.dralavo.velrenix.ui.editpanel.preview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.ar.filter.EffectEngine;
import app.media.mixer.AudioMixer;
import app.base.ui2.BaseFragment2;

import com.dralavo.velrenix.R;
import com.zalsaza.api.common.BaseVideoView;
import com.zalsaza.svplayer.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TmVideoPlayerFragment extends BaseFragment2 {

  public FrameLayout rootLayout;
  public BaseVideoView videoView;


  /**
   * Starts true so onViewCreated turns rotation on with its direction set, and onActivityCreated
   * then switches rotation off again through setRotateEnabled.
   */
  public boolean rotateEnabled = true;
  /**
   * A non-positive value disables the early rewind in progressRunnable; a positive value is
   * compared with getCurrentVideoPostion.
   */
  public long loopEndPosition = -1;
  /**
   * Set by onPause only when playback was running, and cleared by onResume after it resumes, so a
   * fragment that was already paused stays paused.
   */
  public boolean resumePending;
  public boolean loopPlay;

  /**
   * One-shot: when true, the next forceResume skips starting playback and resets this flag to
   * false.
   */
  public boolean skipResume = false;
  /**
   * Read by progressRunnable to decide whether to keep polling, and cleared directly on a player
   * error.
   */
  public AtomicBoolean playing = new AtomicBoolean(false);
  private String videoPath = "";

  public Handler handler = new Handler(Looper.getMainLooper());
      public List<PlaybackListener> listeners = new LinkedList<>();

  @Override
  public int getRootLayoutId() {
    return R.layout.fragment_tm_video_player;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    rootLayout = (FrameLayout) view;
    videoView = (view.findViewById(R.id.preview_video));
    // Reads the field before onActivityCreated has changed it, so at this point it is still true
    // unless it was set earlier.
    if (rotateEnabled) {
      videoView.enableRotate(rotateEnabled);
      videoView.setRotateDirection(true);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // videoView is set by now, because onViewCreated runs before onActivityCreated.
    setVideoLayoutMode(1);
    setAvSyncMode(1);
    setRotateEnabled(false);
    setLoopPlay(true);
    videoView.setBackGroundColor(0xFF000000);
    videoView.setFaceMeshAvatarCallBack(this::notifyFaceMeshReady);
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.i("BaseVideoPreview", "onPause");
    if (isPlaying()) {
      resumePending = true;
      pause();
    }
    // Removes progressRunnable and any queued error reset, so polling stays stopped until playback
    // starts again.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.i("BaseVideoPreview", "onResume");
    if (resumePending) {
      forceResume();
      resumePending = false;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i("BaseVideoPreview", "onDestroy");
    if (progressRunnable != null) {
      handler.removeCallbacks(progressRunnable);
    }

    if (videoView != null) {
      videoView.stopPlayback();
      // Detaches the view's callbacks, so that it no longer calls into this fragment after
      // destroy.
      videoView.setOnRenderStartListener(null);
      videoView.setMediaPlayerListener(null);
    }
    handler.removeCallbacksAndMessages(null);
  }

  public void addListener(PlaybackListener listener) {
    if (listener == null) {
      return;
    }
    // Polling starts only when the first listener arrives; later additions reuse the loop that is
    // already running.
    boolean needStartCalculateProgress = listeners.isEmpty();
    listeners.add(listener);
    if (needStartCalculateProgress) {
      startProgressUpdates();
    }
  }

  public int getAudioFrequencyData(float[] dataArray, int numSample) {
    // Returns Integer.MIN_VALUE when the view has not been created yet.
    return videoView != null ? videoView.audioFrequencyData(dataArray, numSample) : Integer.MIN_VALUE;
  }

  public void enableAudioFrequency(boolean enable) {
    if (videoView != null) {
      videoView.enableAudioFrequencyCalculate(enable);
    }
  }

  public void forceResume() {
    Log.i("BaseVideoPreview", "forceResume");
    try {
      if (!skipResume) {
        videoView.start();
        setPlayingState(true);
      }
      // Clears the flag even when the start call throws, because the exception is caught after
      // this line.
      skipResume = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void forceStart() {
    Log.i("BaseVideoPreview", "forceStart");
    // Unlike forceResume, always rewinds to the start and ignores skipResume.
    videoView.seekTo(0);
    videoView.start();
    setPlayingState(true);
  }

  public int getCurrentPosition() {
    return videoView.getCurrentVideoPostion();
  }

  public EffectEngine getPlayerFilterSession() {
    return videoView.getPlayerFilterSessionWrapper();
  }

  public String getVideoPath() {
    return videoPath;
  }

  public BaseVideoView getVideoView() {
    return videoView;
  }

  public boolean isPlaying() {
    return playing.get();
  }

  public void pause() {
    Log.i("BaseVideoPreview", "pause");
    videoView.pause();
    setPlayingState(false);
  }

  public void renderLastFrame() {
    videoView.renderLastFrame();
  }

  public void removeListener(PlaybackListener listener) {
    listeners.remove(listener);
    // Removing the last listener stops polling, and addListener or setPlayingState(true) starts it
    // again.
    if (listeners.isEmpty()) {
      handler.removeCallbacks(progressRunnable);
    }
  }

  public void seekTo(long time) {
    Log.i("BaseVideoPreview", "seekTo time:" + time);
    // The cast keeps only the low 32 bits, so times above Integer.MAX_VALUE wrap around.
    videoView.seekTo((int) time);
  }

  public void setAvSyncMode(int freeze) {
    Log.i("BaseVideoPreview", "setAVSyncBehavior");
    videoView.setAVSyncBehavior(freeze);
  }

  public void setLoopPlay(boolean loop) {
    Log.i("BaseVideoPreview", "setLoopPlay loop:" + loop);
    this.loopPlay = loop;
  }

  /**
   * Listeners are notified on every call, even when the state does not change. On false the
   * runnable is not removed, but it ends itself on its next run because isPlaying returns false.
   */
  public final void setPlayingState(boolean state) {
    playing.set(state);
    if (state) {
      for (PlaybackListener listener : listeners) {
        listener.onPlaybackStart();
      }
      startProgressUpdates();
    } else {
      for (PlaybackListener listener : listeners) {
        listener.onPlaybackPause();
      }
    }
  }

  public void setRotateEnabled(boolean rotateEnabled) {
    Log.i("BaseVideoPreview", "setRotateEnabled:" + rotateEnabled);
    this.rotateEnabled = rotateEnabled;
    if (videoView != null) {
      videoView.enableRotate(rotateEnabled);
    }
  }

  public void setVideoFilter(AudioMixer filters) {
    videoView.setVFilters(filters);
  }

  public void setVideoLayoutMode(int fill) {
    videoView.setLayoutMode(fill);
  }

  public void setVideoPath(String videoPath) {
    // An empty path leaves the current source and player listeners unchanged.
    if (TextUtils.isEmpty(videoPath)) {
      Log.e("BaseVideoPreview", "setVideoPath videoPath is empty");
      return;
    }

    // Use the face model stored beside the video, if there is one
    File modelFile = new File(new File(videoPath).getParent() + File.separator + "model" + File.separator + "of_face");
    if (modelFile.exists()) {
      videoView.setOFModelPath(modelFile.getPath());
    }

    videoView.setVideoPath(videoPath);
    this.videoPath = videoPath;

    // Listeners are attached after each successful setVideoPath, so no player messages are handled
    // before the first path is set.
    videoView.setMediaPlayerListener(TmVideoPlayerFragment.this::handlePlayerMessage);
    videoView.setOnRenderStartListener(TmVideoPlayerFragment.this::notifyRenderStart);
  }

  public void setVolume(float videoVolume, float musicVolume) {
    videoView.setVideoVolume(videoVolume);
    videoView.setBackgroundMusicVolume(musicVolume);
  }

  private void handlePlayerMessage(Message msg) {
    switch (msg.what) {
      case 3:
        Log.i("BaseVideoPreview", "MediaPlayerListener.MSG_PLAY_PREPARED");
        for (PlaybackListener listener : listeners) {
          listener.onPrepared();
        }
        break;
      case -1:
        Log.i("BaseVideoPreview", "MediaPlayerListener.MSG_PLAY_ERROR");
        // Clears the flag at once so progressRunnable stops, then posts setPlayingState(false) to
        // the main handler so listeners get onPlaybackPause on that thread.
        if (playing.get()) {
          playing.set(false);
        }
        handler.post(this::resetPlayingState);
        break;
      case 4:
        Log.i("BaseVideoPreview", "MediaPlayerListener.MSG_PLAY_COMPLETED");
        // Restarts polling, which was stopped if the flag had dropped. While playing, a looping
        // player restarts, and otherwise it is marked paused.
        startProgressUpdates();
        if (playing.get()) {
          if (loopPlay) {
            videoView.start();
          } else {
            setPlayingState(false);
          }
        }
        break;
      case 7:
        Log.i("BaseVideoPreview", "MediaPlayerListener.MSG_PLAY_PLAYING");
        break;
      case 6:
        Log.i("BaseVideoPreview", "MediaPlayerListener.MSG_PLAY_SEEK_COMPLETED");
        break;
      case 1:
        Log.i("BaseVideoPreview", "MediaPlayerListener.MSG_PLAY_BUFFERING_START");
        break;
      case 2:
        Log.i("BaseVideoPreview", "MediaPlayerListener.MSG_PLAY_BUFFERING_END");
        break;
      case 5:
        Log.i("BaseVideoPreview", "MediaPlayerListener.MSG_PLAY_BUFFERING_UPDATE");
        break;
      default:
        break;
    }
  }

  private void notifyFaceMeshReady() {
    for (PlaybackListener listener : listeners) {
      listener.onFaceMeshReady();
    }
  }

  private void notifyRenderStart(MediaPlayer mediaPlayer) {
    Log.i("BaseVideoPreview", "onRenderStart");
    for (PlaybackListener listener : listeners) {
      listener.onRenderStart();
    }
  }

  private void resetPlayingState() {
    setPlayingState(false);
  }

  public int getDuration() {
    Log.i("BaseVideoPreview", "getDuration");
    return videoView.getDuration();
  }

  public final void startProgressUpdates() {
    // Removing first keeps a single copy queued, even when addListener and setPlayingState both
    // call this.
    handler.removeCallbacks(progressRunnable);
    handler.postDelayed(progressRunnable, 30);
  }

  // Reports progress every 30 ms while playing and restarts at the loop end position
  public Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {

      if (!isPlaying()) {
        Log.i("BaseVideoPreview", "onProgress but not playing");
        return;
      }
      int currentPostion = videoView.getCurrentVideoPostion();
      int duration = videoView.getDuration();
      for (PlaybackListener listener : listeners) {
        listener.onProgress(currentPostion, duration);
      }
      if (loopPlay) {
        // With loopEndPosition 5000 and position 5010, the player is rewound and restarted. The
        // playing flag stays true, and listeners get no pause or start events because videoView is
        // called directly.
        if (loopEndPosition > 0 && currentPostion >= loopEndPosition) {
          videoView.pause();
          videoView.seekTo(0);
          videoView.start();
        }
      }

      // Reschedules only while playing; any early return above ends the loop until
      // startProgressUpdates is called again.
      handler.postDelayed(this, 30);
    }
  };

  /**
   * onProgress runs on the main thread from progressRunnable, while the other callbacks run on
   * whatever thread calls setPlayingState or the view's callbacks.
   */
  public interface PlaybackListener {
    void onPlaybackStart();

    void onPlaybackPause();
    void onRenderStart();

    void onProgress(long position, long length);

    void onPrepared();

    void onFaceMeshReady();
  }
}

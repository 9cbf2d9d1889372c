/*
 * Plays the input video in a loop over a chosen time range, lets the user set that range on the
 * slice seek bar and a crop box on the ClipView, then returns a VideoCropResult through setResult.
 * initData reads the CropConfig. onResume starts MetaTask, and onMetaLoaded uses the metadata to
 * set the range, the thumbnails, the preview layout and playback. Looping relies on one delayed
 * MSG_PLAYER_TICK message: each tick seeks back to startMs and posts the next tick one range
 * length later. startCrop either returns the selection at once or runs MyVideoCropper, whose onEnd
 * and onError callbacks finish or restore the screen on the UI thread.
 */
package com.dralavo.videocropper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dralavo.videocropper.view.ClipView;
import com.dralavo.videocropper.view.HorizontalListView;
import com.dralavo.videocropper.view.VideoSliceSeekBar;
import com.yy.transvod.player.DataSource;
import com.yy.transvod.player.OnPlayerErrorListener;
import com.yy.transvod.player.OnPlayerPlayCompletionListener;
import com.yy.transvod.player.PlayerOptions;
import com.yy.transvod.player.VodPlayer;
import com.yy.transvod.player.log.TLog;
import com.yy.bi.videoeditor.mediapicker.VideoCropResult;

import app.videotrim.StorageUtils;
import app.videotrim.LoadingDialogFragment;
import app.videotrim.VideoThumbnailAdapter;
import app.videotrim.thumbnail.ThumbnailLoader;
import app.video.trim.meta.MetaTask;
import app.video.trim.meta.VideoMeta;

import app.log.Logger;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;

/**
 * Screen that loops the input video inside a chosen time range, lets the user pick that range on
 * the slice seek bar and a crop box on the ClipView, then either returns the selection or runs
 * MyVideoCropper and returns a VideoCropResult through setResult.
 */
public class VideoCropActivity extends VCBaseActivity implements View.OnClickListener,
    VideoSliceSeekBar.SeekBarChangeListener, MyVideoCropper.CropListener {

  private static final String TAG = "VideoCropActivity";

  /**
   * The only message code the handler receives; each tick makes the activity seek back to startMs
   * and schedule the next tick.
   */
  private static final int MSG_PLAYER_TICK = 3;

  /**
   * Created in onViewReady; removeProgressTicks and scheduleProgressTick dereference it, so they
   * must not run before that.
   */
  public Handler uiHandler;

  public String inputPath;

  public String outputPath;

  public RelativeLayout videoContainer;

  public VideoSliceSeekBar sliceSeekBar;

  public HorizontalListView thumbnailList;

  public TextView sliderTimeText;

  public View backButton;

  public TextView trimText;

  public ClipView clipView;

  public LoadingDialogFragment progressDialog;

  public ThumbnailLoader metaReader;

  public VideoThumbnailAdapter thumbAdapter;

  public VodPlayer player;

  public MetaTask metaTask;

  /**
   * Set just before MyVideoCropper starts and cleared in both crop callbacks; while set, startCrop
   * refuses and onResume leaves the player paused.
   */
  public boolean cropping;

  public MyVideoCropper cropper;

  /**
   * startMs and endMs are the selected range in source milliseconds, set in onMetaLoaded and on
   * every seek bar change.
   */
  public int startMs;

  public int endMs;

  /**
   * videoWidth and videoHeight hold the source size in pixels; they stay 0 until metadata loads,
   * and startCrop refuses while either is 0.
   */
  public float videoWidth;

  public float videoHeight;

  /**
   * Source length in ms, used to turn seek bar fractions into times and to clamp the selection
   * text.
   */
  public int durationMs;

  /**
   * Used only when fixProgress is set; onMetaLoaded clamps it to the source length.
   */
  public long outputDurationMs;

  /**
   * minDurationMs and maxDurationMs bound the selection when fixProgress is off; initData swaps
   * them if reversed and floors the minimum at 0.
   */
  public long minDurationMs;

  public long maxDurationMs;

  /**
   * 0 turns cropping off; 1 sizes the box from outputWidth and outputHeight; 2 and 3 give the box
   * the output aspect ratio; any other value gives a free box. Types 1 and 3 also report
   * outputWidth and outputHeight as the result size.
   */
  public int cropType;

  /**
   * A value of 0 or less is replaced by the source bitrate once metadata loads.
   */
  public int bitrate;

  public int outputWidth;

  public int outputHeight;

  /**
   * When set, the selection length is fixed to outputDurationMs instead of ranging between the min
   * and max.
   */
  public boolean fixProgress;

  public boolean cropEnabled;

  /**
   * False only when fixProgress is set with an outputDurationMs of 0 or less, and initData then
   * closes the screen.
   */
  public boolean validParams;

  public CropConfig config;

  private static final String CONFIG_CARRIER_KEY = "CONFIG";

  public static void startForActivity(
      final Activity callerActivity, final CropConfig cropConfig, final int requestCode) {

    final Intent intent = new Intent(callerActivity, VideoCropActivity.class);
    // initData reads this back with getSerializableExtra under the same key.
    intent.putExtra(CONFIG_CARRIER_KEY, cropConfig);

    callerActivity.startActivityForResult(intent, requestCode);
  }

  public static void startForFragment(
      final Fragment callerFragment, final CropConfig cropConfig, final int requestCode) {

    final Intent intent = new Intent(callerFragment.getContext(), VideoCropActivity.class);
    intent.putExtra(CONFIG_CARRIER_KEY, cropConfig);

    callerFragment.startActivityForResult(intent, requestCode);
  }

  /**
   * Returns null unless resultCode is RESULT_OK and the extra holds a VideoCropResult. requestCode is
   * not checked here, so callers must match it themselves.
   */
  @Nullable
  public static VideoCropResult getCropResult(int requestCode, int resultCode, Intent data) {

    if (resultCode == RESULT_OK && data != null) {
      Serializable temp = data.getSerializableExtra("key_crop_result");
      if (temp instanceof VideoCropResult) {
        return (VideoCropResult) temp;
      }
    }
    return null;
  }

  @Override
  public void onError(int errorCode, String msg) {
    // Moves the crop callbacks onto the UI thread before they touch views and fields.
    runOnUiThread(() -> {
      onCropFailed(errorCode, msg);
    });
  }

  @Override
  public void onEnd() {
    runOnUiThread(() -> {
      onCropSuccess();
    });
  }

  /**
   * Crop progress is ignored; the loading dialog is shown without a percentage.
   */
  @Override
  public void onProgress(float progress) {
  }

  @Override
  public void onExtraInfo(int code, String info) {
  }

  private void onCropFailed(int errorCode, String msg) {
    // Clearing the flag lets the user start another crop, and resumePlayer restarts the loop on
    // the same range.
    cropping = false;
    showToast(getString(R.string.video_crop_ex_crop_fail) + ":" + errorCode + ", " + msg);
    dismissProgress();
    // 如果裁剪失败，则需要恢复播放
    resumePlayer();
  }

  private void onCropSuccess() {
    // A success callback counts as a failure if the output file is absent, and is handled like
    // onCropFailed but without an error code.
    if (outputPath == null || !(new File(outputPath).exists())) {
      cropping = false;
      showToast(getString(R.string.video_crop_ex_crop_fail));
      dismissProgress();
      resumePlayer();
    } else {
      cropping = false;
      onProgress(100.0F);
      dismissProgress();
      VideoCropResult cr = new VideoCropResult();
      cr.srcPath = inputPath;
      cr.outputPath = outputPath;
      cr.srcWidth = (int) videoWidth;
      cr.srcWeight = (int) videoHeight;
      // 剪切或裁剪区域
      Pair<Integer, Integer> size = getOutputSize();
      cr.outputWidth = size.first;
      cr.outputWeight = size.second;
      cr.startMs = startMs;

      // The result carries the selection length, not the end time.
      cr.durationMs = endMs - startMs;
      cr.outputPath = outputPath;

      Intent intent = new Intent();
      intent.putExtra("key_crop_result", cr);
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  public final void loadVideoMeta(final String videoPath) {
    // Both callbacks clear metaTask, so onResume can tell that no load is running any more.
    metaTask = new MetaTask(new MetaTask.Callback() {
      @Override
      public void onResult(VideoMeta metadata) {
        Logger.infoFormat(TAG, "onPostResult metadata=%s", metadata.toString());
        metaTask = null;
        // The activity may have been closed while the metadata was loading, so the result is
        // dropped.
        if (isDestroyed() || isFinishing()) {
          return;
        }
        onMetaLoaded(metadata);
      }

      @Override
      public void onError(Exception e) {
        Logger.error(TAG, "onPostError", e);
        metaTask = null;
        // No result is set before finishing, so the caller receives RESULT_CANCELED.
        finish();
      }
    });
    metaTask.execute(videoPath);
  }

  /**
   * Applies the config to the real video: it clamps the durations, places the range handles,
   * creates the thumbnails, then sizes the preview and starts playback.
   */
  public void onMetaLoaded(VideoMeta metaData) {
    Logger.info(TAG, "onGetVideoMetaSuccess videoMeta="
        + metaData.toString());    //onGetVideoMetaSuccess
    videoWidth = metaData.getWidth();
    videoHeight = metaData.getHeight();

    if (validParams) {
      // 调整maxDurationMs和outputDurationMs
      if (fixProgress) {
        // Example: an outputDurationMs of 15000 on a 10000 ms video becomes 10000.
        if (outputDurationMs > metaData.durationMs) {
          outputDurationMs = metaData.durationMs;
        }
      } else {
        if (maxDurationMs > metaData.durationMs) {
          maxDurationMs = metaData.durationMs;
        }
        // Even the shortest allowed range would not fit in the video, so the screen closes.
        if (minDurationMs > metaData.durationMs) {
          Toast
              .makeText(this, R.string.video_crop_too_short, Toast.LENGTH_SHORT)
              .show();
          finish();
          return;
        }
      }

      durationMs = (int) metaData.durationMs;

      if (fixProgress) {
        startMs = (int) config.getOutputStartTimeMs();
        endMs = (int) outputDurationMs + startMs;
        // The bar's minimum gap is the fixed length as a fraction of the video, e.g. 5000 / 20000
        // = 0.25.
        sliceSeekBar.setProgressMinDiff((float) outputDurationMs / durationMs);
        sliceSeekBar.setFixProgress(true);
        updateSelectionText((int) outputDurationMs);
      } else {
        // Example with a 20000 ms video, min 3000 and max 10000: a start of 18000 gives 17000 to
        // 20000; a start of 15000 gives 15000 to 20000; a start of 5000 gives 5000 to 15000.
        if (config.getOutputStartTimeMs() + minDurationMs > durationMs) {
          startMs = (int) Math.max(0, durationMs - minDurationMs);
          endMs = startMs + (int) minDurationMs;
        } else if (config.getOutputStartTimeMs() + maxDurationMs > durationMs) {
          // 当前位置
          startMs = (int) config.getOutputStartTimeMs();
          endMs = durationMs;
        } else {
          startMs = (int) config.getOutputStartTimeMs();
          endMs = startMs + (int) maxDurationMs;
        }
        // The handle gap limits as fractions, here 3000 / 20000 = 0.15 and 10000 / 20000 = 0.5.
        sliceSeekBar.setProgressMinDiff((minDurationMs * 1.0F / durationMs));
        sliceSeekBar.setProgressMaxDiff((maxDurationMs * 1.0F / durationMs));
        sliceSeekBar.setProgress((startMs * 1.0F / durationMs), (endMs * 1.0F / durationMs));
        sliceSeekBar.setFixProgress(false);
        updateSelectionText(endMs - startMs);
      }

      // In fixProgress mode this is the only place the handles are positioned, so a start of 0
      // leaves the bar at its own initial position.
      if (startMs != 0) {
        sliceSeekBar.setProgress((startMs * 1.0F / metaData.durationMs),
            (endMs * 1.0F / metaData.durationMs));
      }
    } else {
      sliceSeekBar.setVisibility(View.INVISIBLE);
    }

    if (bitrate <= 0) {
      bitrate = (int) metaData.bitrate;
    }

    // A non-null thumbAdapter tells onResume that metadata has loaded, so it resumes playback
    // instead of loading again.
    thumbAdapter = new VideoThumbnailAdapter(this, (int) metaData.durationMs, metaReader);
    thumbnailList.setAdapter(thumbAdapter);

    // The preview is sized and playback started only while the activity is still alive.
    if (!isDestroyed() && !isFinishing()) {
      // 根据设定调整视频窗口
      layoutClipView();
      startPlayback();
    }
  }

  /**
   * Fits the preview inside the parent, keeping the aspect ratio: to the parent's width when the
   * video is wider than the parent (by aspect), else to its height. Example: 1920x1080 video in a
   * 1080-wide parent gives a height of (int) 607.5 = 607. The container and clipView get the same
   * size, centred on the short axis. The parent must already be laid out, or its size reads 0.
   */
  public final void layoutClipView() {
    // 宽度适配到父容器
    RelativeLayout.LayoutParams clipGp = (RelativeLayout.LayoutParams) videoContainer
        .getLayoutParams();
    // clipView gets its own LayoutParams object with the same size, so the two views do not share
    // one instance.
    RelativeLayout.LayoutParams clipChiGp = new RelativeLayout.LayoutParams(clipGp.width,
        clipGp.height);
    ViewGroup parent = (ViewGroup) videoContainer.getParent();
    // Compares aspect ratios by cross-multiplying, so there is no division by a zero parent size.
    if (videoWidth * parent.getHeight() >= videoHeight * parent.getWidth()) {
      // 视频比父容器更宽
      clipChiGp.width = clipGp.width = parent.getWidth();
      clipChiGp.height = clipGp.height = (int) (videoHeight * clipGp.width / videoWidth);

      clipChiGp.addRule(RelativeLayout.CENTER_VERTICAL);
      clipGp.addRule(RelativeLayout.CENTER_VERTICAL);
    } else {
      // 否则，视频比父容器更高
      clipChiGp.height = clipGp.height = parent.getHeight();
      clipChiGp.width = clipGp.width = (int) (videoWidth * clipGp.height / videoHeight);

      clipChiGp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      clipGp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    // 更改容器尺寸
    videoContainer.setLayoutParams(clipGp);
    clipView.setLayoutParams(clipChiGp);

    if (!cropEnabled) {
      clipView.setVisibility(View.GONE);
    } else {
      // The crop box comes from the requested pixel size; a missing size falls back to the full
      // source size.
      if (cropType == 1) {
        // 校正宽高，保证偶数
        if (outputWidth <= 0 || outputHeight <= 0) {
          outputWidth = (int) videoWidth;
          outputHeight = (int) videoHeight;
        }
        // Odd output sizes are rounded down to even, e.g. 721 becomes 720.
        if (outputWidth % 2 == 1) {
          --outputWidth;
        }
        if (outputHeight % 2 == 1) {
          --outputHeight;
        }

        // Preview pixels per source pixel, e.g. 1080 / 1920 = 0.5625, so a 720x720 output gives a
        // 405x405 box.
        float preScaleRatio = clipChiGp.width / videoWidth;  // 预览缩放比例
        clipView.setClipSize((int) (outputWidth * preScaleRatio),
            (int) (outputHeight * preScaleRatio));
        clipView.setRatioMode(0);
      } else if (cropType == 2 || cropType == 3) {
        int clipW;
        int clipH;

        // Fits the output aspect ratio into 90% of the preview. Example: with a 1080x607 preview
        // and 1080x1920 output, w = 0.9 and h is about 0.2845, so height limits: clipH = 546 and
        // clipW = (int) (546 * 1080 / 1920) = 307.
        double w = clipChiGp.width * 0.9 * 1.0 / outputWidth;
        double h = clipChiGp.height * 0.9 * 1.0 / outputHeight;
        if (w == Math.min(w, h)) {
          clipW = (int) (clipChiGp.width * 0.9);
          clipH = (int) (clipW * 1.0 * outputHeight / outputWidth);
        } else {
          clipH = (int) (clipChiGp.height * 0.9);
          clipW = (int) (clipH * 1.0 * outputWidth / outputHeight);
        }
        clipView.setClipSize(clipW, clipH);
        clipView.setRatioMode(1);
      } else {
        // A free box starts at 90% of the preview on each axis.
        clipView.setClipSize((int) (clipChiGp.width * 0.9), (int) (clipChiGp.height * 0.9));
        clipView.setRatioMode(2);
      }
    }
  }

  /**
   * Runs on every tick: it jumps back to startMs and schedules the next tick one full range later,
   * so playback loops over the selection.
   */
  public final void seekToStartPosition() {
    if (player != null) {
      Logger.debug(TAG, "shouldSeekToStartPosition.mStartPositionMs" + startMs);
      player.seekTo(startMs);
      scheduleProgressTick(endMs - startMs);
    }
  }

  @Override
  public boolean bindViews(@Nullable Bundle savedInstanceState) {
    setContentView(R.layout.vc_activity_video_crop);
    clipView = findViewById(R.id.clip_view);
    videoContainer = findViewById(R.id.rl_video_content);
    trimText = findViewById(R.id.trim_tv);
    sliderTimeText = findViewById(R.id.slider_time);
    thumbnailList = findViewById(R.id.video_tailor_image_list);
    sliceSeekBar = findViewById(R.id.slice_seek_bar);
    sliceSeekBar.setSeekBarChangeListener(this);
    backButton = findViewById(R.id.back_iv);
    clipView.setClipStrokeColor(Color.WHITE);

    return true;
  }

  @Override
  public void onViewReady(@Nullable Bundle savedInstanceState) {
    // The handler holds the activity only through a SoftReference, so a pending tick does not keep
    // the activity strongly reachable.
    uiHandler = new ActivityHandler(new SoftReference<>(this));
    trimText.setOnClickListener(this);
    backButton.setOnClickListener(this);

    // 准备播放器
    setupPlayer();
  }

  @Override
  public void initData(@Nullable Bundle savedInstanceState) {
    Intent intent = getIntent();
    CropConfig param = intent != null ? (CropConfig) intent
        .getSerializableExtra(CONFIG_CARRIER_KEY) : null;
    // Without a config there is nothing to crop, so the screen closes at once.
    if (param == null) {
      showToastRes(R.string.video_crop_ex_param_error);
      finish();
      return;
    }

    this.config = param;

    inputPath = param.getInputVideoPath();
    outputDurationMs = param.getOutputVideoDurationMs();
    minDurationMs = param.getMinOutputVideoDurationMs();
    maxDurationMs = param.getMaxOutputVideoDurationMs();
    outputWidth = param.getOutputVideoWidth();
    outputHeight = param.getOutputVideoHeight();
    cropType = param.getCropType();
    bitrate = param.getOutputBitrate();
    outputPath = param.getOutputVideoPath();
    fixProgress = param.isFixProgress();

    if (inputPath == null || !(new File(inputPath).exists())) {
      showToast(String.format(getString(R.string.video_crop_ex_video_no_find), inputPath));
      finish();
      return;
    }

    if (!fixProgress) {
      // Reversed bounds are swapped, e.g. min 10000 and max 3000 become 3000 and 10000.
      if (minDurationMs > maxDurationMs) {
        long temp = minDurationMs;
        minDurationMs = maxDurationMs;
        maxDurationMs = temp;
      }

      if (minDurationMs < 0) {
        minDurationMs = 0;
      }
    }

    // A fixed length needs a positive outputDurationMs; every other config passes this check.
    validParams = !(fixProgress && outputDurationMs <= 0);
    if (!validParams) {
      showToastRes(R.string.video_crop_ex_all_params_error);
      finish();
      return;
    }

    cropEnabled = cropType != 0;
    if (!cropEnabled) {
      clipView.setVisibility(View.GONE);
    }

    // The same loader is handed to the thumbnail adapter once metadata arrives.
    metaReader = new ThumbnailLoader();
    metaReader.setDataSource(inputPath);
  }

  @Override
  public void onBackPressed() {
    showExitDialog();
  }

  @Override
  public void onClick(View view) {
    if (trimText == view) {
      if (cropEnabled || validParams) {
        // Stops the loop ticks so that no seek fires while the crop starts; showCropProgress then
        // pauses the player.
        removeProgressTicks();
        startCrop();
      } else {
        finish();
      }
    } else if (backButton == view) {
      showExitDialog();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    removeProgressTicks();
    // The player is stopped and released before the reference is dropped, so later player calls
    // see null and do nothing.
    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }
    if (cropper != null) {
      // Cancels any crop still running, so no callback arrives after the screen is gone.
      cropper.cancelCrop();
      cropper.release();
    }
    // Cancels a metadata load still in flight, interrupting it if it is running.
    if (metaTask != null && !metaTask.isCancelled()) {
      metaTask.cancel(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    pausePlayer();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Loads metadata only if none has loaded and no load is running; after that it resumes the
    // loop, unless a crop is running.
    if (thumbAdapter == null) {
      if (metaTask == null) {
        loadVideoMeta(inputPath);
      }
    } else if (!cropping) {
      resumePlayer();
    }
  }


  /**
   * 回退改变状态调用
   *
   * @param status 改变后状态
   */
  @Override
  public void onDraggingStatusChanged(VideoSliceSeekBar.DraggingStatus status) {
    // Once the user lets go of a handle, playback restarts at the new start and the tick is
    // rescheduled for the new length; no seek happens while dragging.
    if (status == VideoSliceSeekBar.DraggingStatus.NONE) {
      player.seekTo(startMs);
      scheduleProgressTick(endMs - startMs);
    }
  }

  @Override
  public void onSeekBarValueChanged(float leftValue, float rightValue, int type) {
    // Fractions become milliseconds, e.g. 0.25 of a 20000 ms video is 5000.
    startMs = (int) (leftValue * durationMs);
    endMs = (int) (rightValue * durationMs);

    Log.e(TAG,
        "onSeekBarValueChanged start=" + startMs + ",end=" + endMs + ",total=" + (endMs - startMs));

    if (fixProgress) {
      // In fixed mode the end is capped, e.g. start 5000 with a right handle at 12000 and a 5000
      // ms length gives an end of 10000.
      if (endMs - startMs > outputDurationMs) {
        endMs = (int) (startMs + outputDurationMs);
      }
    }

    int durationMs = Math.round(endMs - startMs);
    updateSelectionText(durationMs);
  }

  public final void removeProgressTicks() {
    uiHandler.removeMessages(MSG_PLAYER_TICK);
  }

  public final void scheduleProgressTick(long delayMs) {
    // Removing the pending tick first keeps at most one tick queued.
    uiHandler.removeMessages(MSG_PLAYER_TICK);
    uiHandler.sendEmptyMessageDelayed(MSG_PLAYER_TICK, delayMs);
  }

  public final void pausePlayer() {
    if (player != null) {
      player.pause();
      removeProgressTicks();
    }
  }

  public final void resumePlayer() {
    if (player != null) {
      player.resume();
      // The next tick fires when playback reaches endMs, e.g. endMs 15000 at position 12000 waits
      // 3000 ms.
      scheduleProgressTick(endMs - player.getCurrentPosition());
    }
  }

  public final void pausePlayerAndTicks() {
    // Unlike pausePlayer, this clears the ticks even when no player exists.
    removeProgressTicks();
    if (player != null) {
      player.pause();
    }
  }

  public final void startPlayback() {
    try {
      // Absolute file paths get a different DataSource type from other strings.
      if (inputPath.startsWith("/") || inputPath.startsWith("\\")) {
        player.setDataSource(new DataSource(inputPath, 2));
      } else {
        player.setDataSource(new DataSource(inputPath, 0));
      }
      player.start();
      // The first tick comes one range length after start and seeks to startMs; each tick after
      // that restarts the range.
      scheduleProgressTick(endMs - startMs);
    } catch (Exception e) {
      Logger.error(TAG, "playVideo error", e);
      showToastRes(R.string.video_crop_ex_video_player_error);
    }
  }

  @SuppressWarnings("SameParameterValue")
  public final void updateSelectionText(int durationMs) {
    // The text is clamped to the video length and split into minutes and seconds: 75000 gives 1
    // min 15 s, 60000 gives only 1 min, and anything under a second gives 0 s.
    durationMs = (durationMs > this.durationMs) ? this.durationMs : durationMs;
    int totalSecond = durationMs / 1000;
    String selectText = getString(R.string.video_crop_ex_had_select)
        + (totalSecond / 60 > 0 ? (totalSecond / 60 + getString(R.string.video_crop_ex_min)) : "")
        + (totalSecond % 60 > 0 || (totalSecond / 60 == 0 && totalSecond % 60 == 0)
        ? (totalSecond % 60 + getString(R.string.video_crop_ex_second)) : "");
    sliderTimeText.setText(selectText);
  }

  /**
   * Checks run in this order: a crop already running, info-only mode, cropping off, free space,
   * known sizes and a writable output folder. Only then is the encoder started.
   */
  public final void startCrop() {
    if (cropping) {
      showToastRes(R.string.video_crop_ing_tips);
      return;
    }

    if (config.isJustGetCropInfo()) {
      finishWithCropInfo();
      return;
    }

    if (!cropEnabled) {
      // With cropping off, the range and the full source size are returned without encoding
      // anything.
      VideoCropResult cr = new VideoCropResult();
      cr.srcPath = inputPath;
      cr.outputPath = outputPath;
      cr.srcWidth = (int) videoWidth;
      cr.srcWeight = (int) videoHeight;
      // 剪切或裁剪区域
      cr.outputWidth = (int) videoWidth;
      cr.outputWeight = (int) videoHeight;
      cr.startMs = startMs;
      cr.durationMs = endMs - startMs;

      Intent intent = new Intent();
      intent.putExtra("key_crop_result", cr);
      setResult(RESULT_OK, intent);
      finish();
      return;
    }

    long freeSpace = StorageUtils.getFreeCacheSpaceMb(this);
    // Anything below 50, in the unit getFreeCacheSpaceMb returns, shows the dialog instead of
    // cropping.
    if (freeSpace < 50) {
      showNotEnoughSpaceDialog();
      return;
    }

    // A zero source or preview size would make the scale ratio in getClipRectInSource 0, infinite
    // or NaN.
    if (!(videoWidth != 0 && videoHeight != 0 &&
          videoContainer.getWidth() != 0 && videoContainer.getHeight() != 0)) {
      showToastRes(R.string.video_crop_param_error);
      return;
    }

    // 校验输出目录权限
    File outputFile = new File(outputPath);
    if (!outputFile.getParentFile().exists()) {
      outputFile.getParentFile().mkdirs();
    }
    // mkdirs may fail without an error, so writability is checked again afterwards.
    if (!outputFile.getParentFile().canWrite()) {
      showToastRes(R.string.video_crop_ex_video_path_invalid);
      return;
    }

    // 开始裁剪
    cropping = true;
    if (cropper == null) {
      cropper = new MyVideoCropper();
      cropper.setCropListener(this);
    }

    Logger.info(TAG, "ffmpeg startTime: " + startMs + ", endTime:" + endMs);

    if (cropEnabled) {
      // 计算裁剪区域
      Rect rect = getClipRectInSource();
      Pair<Integer, Integer> size = getOutputSize();
      int outputW = size.first;
      int outputH = size.second;
      if (validParams) {
        // The range goes to the encoder in seconds, e.g. 5000 to 15000 ms becomes a start of 5.0
        // and a length of 10.0.
        cropper
            .cutAndCrop(inputPath, startMs / 1000f,
                (endMs - startMs) / 1000f, rect, outputW, outputH, bitrate,
                outputPath);
      } else {
        cropper.cropVideo(inputPath, rect, outputWidth, outputHeight, bitrate, outputPath);
      }
    } else {
      cropper.cutVideo(inputPath, startMs / 1000, (endMs - startMs) / 1000, bitrate, outputPath);
    }

    // The dialog opens after the encoder call returns, and the looped preview is paused while it
    // is shown.
    showCropProgress();
  }

  public final void showNotEnoughSpaceDialog() {
    new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.video_crop_not_enough_space_tips))
        .setPositiveButton(R.string.video_crop_permission_ok, null).show();
  }

  public final void showExitDialog() {
    new AlertDialog.Builder(this).setMessage(R.string.video_crop_exit_tips)
        .setPositiveButton(R.string.video_crop_confirm, (dialog, which) -> onExitConfirmed(dialog, which))
        .setNegativeButton(R.string.video_crop_exit_cancel, null).show();
  }

  private void onExitConfirmed(DialogInterface dialog, int which) {
    // 退出activity
    finish();
  }

  public final void showCropProgress() {
    if (progressDialog == null) {
      progressDialog = new LoadingDialogFragment();
    }
    progressDialog.showLoading(this, "crop video loading progress");
    pausePlayerAndTicks();
  }

  /**
   * Returns the range and the crop box in source pixels without encoding, for callers that only
   * want the selection.
   */
  public final void finishWithCropInfo() {
    VideoCropResult cr = new VideoCropResult();
    cr.srcPath = inputPath;
    cr.outputPath = outputPath;
    cr.startMs = startMs;
    cr.durationMs = endMs - startMs;
    Rect rect = getClipRectInSource();
    cr.clipLeft = rect.left;
    cr.clipTop = rect.top;
    cr.clipRight = rect.right;
    cr.clipBottom = rect.bottom;
    Pair<Integer, Integer> size = getOutputSize();
    cr.srcWidth = (int) videoWidth;
    cr.srcWeight = (int) videoHeight;
    cr.outputWidth = size.first;
    cr.outputWeight = size.second;

    Intent intent = new Intent();
    intent.putExtra("key_crop_result", cr);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Maps the preview box to source pixels using the width ratio, which holds for both axes because
   * the preview keeps the aspect ratio. Example: a 1920-wide video in a 1080-wide preview gives
   * about 1.778, so a 400-pixel box becomes 711 and is then rounded down to 710.
   */
  public final Pair<Integer, Integer> getOutputSize() {
    Rect rect = clipView.getClipRect();
    float ratio = videoWidth / videoContainer.getWidth();  // 左右上下的缩放比例计算
    int clipWidth = (int) (rect.width() * ratio);
    int clipHeight = (int) (rect.height() * ratio);
    if (cropType == 1 || cropType == 3) {
      clipWidth = outputWidth;
      clipHeight = outputHeight;
    } else {
      if (clipWidth % 2 == 1) {
        clipWidth--;
      }
      if (clipHeight % 2 == 1) {
        clipHeight--;
      }
    }
    return new Pair<>(clipWidth, clipHeight);
  }

  public final Rect getClipRectInSource() {
    Rect rect = clipView.getClipRect();
    float ratio = videoWidth / videoContainer.getWidth();  // 左右上下的缩放比例计算
    // The right and bottom edges are built from the scaled width and height, so the size matches
    // getOutputSize before its even rounding; e.g. a left edge of 100 becomes 177.
    int clipLeft = (int) (rect.left * ratio);
    int clipTop = (int) (rect.top * ratio);
    int clipWidth = (int) (rect.width() * ratio);
    int clipHeight = (int) (rect.height() * ratio);
    return new Rect(clipLeft, clipTop, clipLeft + clipWidth, clipTop + clipHeight);
  }

  public final void dismissProgress() {
    // Only hides a dialog that is currently showing, so this is harmless when no crop has started.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.hide();
    }
  }

  @SuppressWarnings("FieldCanBeLocal")
  public OnPlayerErrorListener errorListener = new OnPlayerErrorListener() {
    @Override
    public void onPlayerError(VodPlayer vodPlayer, String url, int what, int extra) {
      TLog.info(TAG, "player error, stop the play session");
      Logger.debug(TAG, "onError:url " + url + ",what " + what + ",extra" + extra);

    }
  };

  @SuppressWarnings("FieldCanBeLocal")
  public OnPlayerPlayCompletionListener completionListener = new OnPlayerPlayCompletionListener() {
    @Override
    public void onPlayerPlayCompletion(VodPlayer vodPlayer) {
      TLog.info(TAG, "wws play completion");
    }

    @Override
    public void onPlayerPlayCompletionOneLoop(VodPlayer vodPlayer) {
      TLog.info(TAG, "wws play completionOneLoop");
      player.seekTo(startMs);
      scheduleProgressTick(endMs - startMs);
    }
  };

  public final void setupPlayer() {
    if (!TextUtils.isEmpty(inputPath)) {
      PlayerOptions options = new PlayerOptions();
      player = new VodPlayer(getApplicationContext(), options);
      // The large loop count keeps the player running, and the completion listener restarts each
      // loop at startMs.
      player.setNumberOfLoops(10000);

      TextureView playerView = (TextureView) player.getPlayerView();
      // The player view gets the container's own LayoutParams object, so the in-place size changes
      // in layoutClipView apply to it too.
      playerView.setLayoutParams(videoContainer.getLayoutParams());
      videoContainer.addView(playerView);

      player.setOnPlayerPlayCompletionListener(completionListener);
      player.setOnPlayerErrorListener(errorListener);
    }
  }

  public static class ActivityHandler extends Handler {

    public SoftReference<VideoCropActivity> activityRef;

    public ActivityHandler(SoftReference<VideoCropActivity> activitySoftReference) {
      this.activityRef = activitySoftReference;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The tick is dropped if the activity has been collected or is finishing.
      VideoCropActivity activity = activityRef != null ? activityRef.get() : null;
      if (activity != null && !activity.isFinishing()) {
        activity.seekToStartPosition();
      }
    }
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface SourceOnlyAnnotation {

  }
}

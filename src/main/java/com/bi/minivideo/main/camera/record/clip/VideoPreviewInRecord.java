/*
 * Shows a recorded video in a looping preview dialog where the user drags a clip marker to trim
 * the end of the recording, keeping the shared RecordModel in step. The seekbar's clip position is
 * written to mClipDuration, which is the length cut from the end. Playback and seeking stay inside
 * the kept part, capture duration minus clip duration. On finish, or on back with no change, the
 * trimmed segments are turned into rolled-back RecordActions; a confirmed abandon discards them
 * instead. Either path redraws the recording screen's progress bar, buttons and break-point
 * markers, then dismisses. Callers set recordModel and components before the view exists, because
 * refreshProgressUi and the seekbar callbacks read them directly.
 */
package com.bi.minivideo.main.camera.record.clip;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.BaseVideoPreviewFragment;
import com.bi.minivideo.main.camera.record.event.OnResetImmersiveStickyEvent;
import com.bi.minivideo.main.camera.record.model.MagicAudio;
import com.bi.minivideo.main.camera.record.model.RecordModel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.FragmentTransaction;

import app.filecache.DensityUtils;
import f.s.layout.ScreenUtils;
import app.publish.PlayerListener;
import app.component.core.action.RecordAction;
import app.component.core.action.TouchDelegateGroup;
import app.wellato.RecordStatistics;
import app.component.manager.ComponentManager;
import app.component.manager.progress.RecordProgressBar;
import app.component.manager.shadow.ShadowComponent;
import app.filter.settings.FrameSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.athena.core.sly.Sly;

/**
 * 拍摄视频预览剪辑页
 *
 */
public class VideoPreviewInRecord extends DialogFragment {

    /**
     * 原始的剪辑时间
     */
    public long originalClipDuration = 0;

    /**
     * Filled from the "data_audio_list" argument; every entry's file is added to the preview each
     * time playback starts.
     */
    public ArrayList<MagicAudio> magicAudios;

    /**
     * Assigned in onViewCreated; the player's onProgress callback writes to it.
     */
    public ClipVideoSeekbar seekbar;
    /**
     * Resolved by name to reach the recording screen's progress bar and shadow components.
     */
    public ComponentManager components;

    public RecordModel recordModel;

    public final RecordProgressBar getRecordProgressBar() {
        return (RecordProgressBar) components.findComponent("RecordProgressBar");
    }

    public final ShadowComponent getShadowComponent() {
        return (ShadowComponent) components.findComponent("ShadowComponent");
    }

    /**
     * Compares against the value captured when the view was created, so dragging away and back to
     * the same position counts as unchanged.
     */
    public final boolean hasClipChanged() {
        return originalClipDuration != recordModel.mClipDuration;
    }

    /**
     * When mClipDuration is zero or negative, the list is emptied without calling cleanup and
     * mClipBreakPointTimes is kept; otherwise each action is cleaned up and the clip break-point
     * copy is cleared.
     */
    public final void clearClipActions() {
        if (recordModel.mClipDuration <= 0) {
            recordModel.mClipActions.clear();
            return;
        }

        // Removal goes through the iterator so the list can shrink while it is walked without a
        // ConcurrentModificationException.
        for (Iterator<RecordAction> iterator = recordModel.mClipActions.iterator(); iterator.hasNext(); ) {
            RecordAction clip = iterator.next();
            clip.cleanup();
            iterator.remove();
        }

        recordModel.mClipBreakPointTimes.clear();
    }

    /**
     * Walks segments backwards from index mBreakPoints, each one as long as the gap between
     * neighbouring break-point times. Segments wholly inside the trimmed length become
     * UndoClipAction, and the first segment only partly covered becomes ClipAction with the
     * leftover amount. Example: times [0,3000,5000,9000], mBreakPoints 3, clip 5000: 4000 is
     * undone leaving 1000, then 2000 gets a ClipAction of 1000 and the loop stops. The loop ends
     * before breakPoint reaches 0, so index breakPoint-1 never goes negative; mBreakPointTimes
     * needs more than mBreakPoints entries.
     */
    public final void buildClipActions() {
        long remaining = recordModel.mClipDuration;
        if (remaining <= 0) {
            recordModel.mClipActions.clear();
            return;
        }

        int breakPoint = recordModel.mBreakPoints;
        // The copy is taken before any action is rolled back; refreshProgressUi draws markers from
        // it while a clip is pending.
        recordModel.mClipBreakPointTimes = (Stack<Integer>) recordModel.mBreakPointTimes.clone();

        do {
            int time = recordModel.mBreakPointTimes.get(breakPoint) - recordModel.mBreakPointTimes.get(breakPoint - 1);
            RecordAction clip;
            if (remaining >= time) {
                clip = new RecordAction.UndoClipAction(recordModel, breakPoint, time);
            } else {
                clip = new RecordAction.ClipAction(recordModel, breakPoint, time, remaining);
            }

            clip.rollback();
            recordModel.mClipActions.add(clip);
            remaining -= time;
        } while (--breakPoint > 0 && remaining > 0);
    }

    /**
     * 刷新进度条的UI，以及与进度相关的UI状态
     */
    public final void refreshProgressUi() {
        // Progress shows the kept length, capture duration minus clip duration.
        getRecordProgressBar().progressBar.setProgress((int)(recordModel.mCaptureDuration - recordModel.mClipDuration));

        // Below 2000 ms kept, finish is hidden and the minimum-length marker shown; for example
        // capture 3500 with clip 2000 keeps 1500, so finish is hidden.
        if (recordModel.mCaptureDuration - recordModel.mClipDuration < 2000) {
            recordModel.mFinishBtn.setVisibility(View.GONE);
            getRecordProgressBar().leastPointView.setVisibility(View.VISIBLE);
        } else {
            recordModel.mFinishBtn.setClickable(true);
            recordModel.mFinishBtn.setEnabled(true);
            recordModel.mFinishBtn.setVisibility(View.VISIBLE);
            getRecordProgressBar().leastPointView.setVisibility(View.INVISIBLE);
        }

        // Delete is hidden only when nothing is kept.
        if (recordModel.mCaptureDuration - recordModel.mClipDuration <= 0) {
            recordModel.mDeleteVideoBtn.setVisibility(View.INVISIBLE);
        } else {
            recordModel.mDeleteVideoBtn.setVisibility(View.VISIBLE);
        }

        if (recordModel.mClipDuration > 0) {
            getShadowComponent().setShadowVisibility(View.INVISIBLE);
        } else {
            // With no clip pending and isShadow false, the shadow's visibility is left as it was.
            if (recordModel.isShadow) {
                getShadowComponent().setShadowVisibility(View.VISIBLE);
            }
        }

        if (getRecordProgressBar().pointLayout !=  null) {
            // Markers are cleared before being re-added so repeated refreshes do not stack
            // duplicates.
            getRecordProgressBar().pointLayout.removeAllViews();
        }

        if (recordModel.mClipDuration <= 0) {
            // Indexing starts at 1, skipping the first entry; the uncut list is used when no clip
            // is pending, the clip copy otherwise.
            for (int i = 1; i < recordModel.mBreakPointTimes.size(); i++) {
                addBreakPointMarker(recordModel.mBreakPointTimes.get(i));
            }
        } else {
            for (int i = 1; i < recordModel.mClipBreakPointTimes.size(); i++) {
                addBreakPointMarker(recordModel.mClipBreakPointTimes.get(i));
            }
        }

        Sly.Companion.postMessage(new OnResetImmersiveStickyEvent());
    }

    /**
     * 添加断点标记
     *
     * @param breakTime 断点时间
     */
    public final void addBreakPointMarker(int breakTime) {
        if (getRecordProgressBar().pointLayout == null) {
            return;
        }
        // Maps a time to a pixel offset across the display width; for example width 1080, time
        // 5000, max 15000 gives 360. The multiply comes before the integer divide so precision is
        // not lost.
        int pos = DensityUtils.getDisplayWidth(getContext()) * breakTime / getRecordProgressBar().progressBar.getMax();
        // Markers that fall outside the display are dropped.
        if (pos < 0 || pos > DensityUtils.getDisplayWidth(getContext())) {
            return;
        }

        int pointWidth = DensityUtils.dip2px(1.0F, getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pointWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = pos;

        View breakPointView = new View(getContext());
        breakPointView.setBackgroundColor(Color.WHITE);

        getRecordProgressBar().pointLayout.addView(breakPointView, params);
    }

    /**
     * 更新剪辑提示文字
     */
    public final void updateClipTips(TextView clipTips) {
        // The kept-time suffix is added only when mClipDuration is not negative.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("拖动绿色滑块，保留想要的画面");
        if (recordModel.mClipDuration >= 0) {
            int startPosition = sb.length();
            int retainValue = (int)(recordModel.mCaptureDuration - recordModel.mClipDuration);
            // Values from 1901 to 1999 are shown as 1900 so the text reads 1.9s and not 2.0s while
            // still under the 2000 ms finish threshold; for example 1960 shows "1.9s".
            if (retainValue > 1900 && retainValue < 2000) {
                retainValue = 1900;
            }

            // Very short kept lengths show as 0.1s and never 0.0s.
            if (retainValue > 0 && retainValue < 100) {
                retainValue = 100;
            }

            // The displayed value is capped at the capture time limit.
            if (retainValue > recordModel.mCaptureMaxTimeMode) {
                retainValue = recordModel.mCaptureMaxTimeMode;
            }

            sb.append(String.format(Locale.getDefault(), "(已保留%.1fs)", (retainValue / 1000f)));
            int endPosition = sb.length();
            // The colour span covers only the kept-time suffix.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFFFFFF);
            sb.setSpan(colorSpan, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        clipTips.setText(sb);
    }

    /**
     * Does nothing when the preview is at least as tall as the screen. Otherwise it scales the
     * width to the screen's aspect at the preview height; for example screen 1080x2340 with height
     * 1170 gives ratio about 2.17 and width 540. That width is paired with a full-screen-width
     * view of the same height.
     */
    public final void postPreviewSize(int previewWidth, int previewHeight) {
        int screenWidth = ScreenUtils.INSTANCE.getScreenWidth();
        int screenHeight = ScreenUtils.INSTANCE.getScreenHeight();

        if (screenHeight <= previewHeight) {
            return;
        }

        float videoRation = screenHeight * 1f / screenWidth;
        int realWidth = (int)(previewHeight / videoRation);
        FrameSize videoSize = new FrameSize(realWidth, previewHeight);
        FrameSize viewSize = new FrameSize(screenWidth, previewHeight);
        previewFragment.setVideoSize(new Pair<>(videoSize, viewSize));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When no dialog exists yet, calling onGetLayoutInflater builds it through onCreateDialog
        // before the super call attaches the view. ScreenUtils is then set up for the screen sizes
        // read in postPreviewSize and expandTouchArea.
        if (getDialog() == null) {
            onGetLayoutInflater(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
        ScreenUtils.INSTANCE.init(getActivity());
    }

    /**
     * With a change, asks for confirmation, and cancelling leaves the dialog open. Without a
     * change, rebuilds clip actions from the existing mClipDuration, undoing the clearClipActions
     * done when the view was created, and then dismisses.
     */
    public final void onBackPressed() {
        if (hasClipChanged()) {
            ConfirmDialog confirmDialog = new ConfirmDialog.Builder()
                    .canceledOnTouchOutside(false)
                    .content(getString(R.string.ui_are_you_sure_to_abandon))
                    .cancelText(getContext().getString(R.string.cancel))
                    .confirmText(getContext().getString(R.string.ok))
                    .confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Must run while mClipDuration is still positive; resetting it first
                            // would make clearClipActions skip cleanup.
                            clearClipActions();
                            recordModel.mClipDuration = 0;
                            refreshProgressUi();
                            dismissAllowingStateLoss();
                        }
                    })
                    .build();

            confirmDialog.showInFragment(VideoPreviewInRecord.this);
        } else {
            buildClipActions();
            refreshProgressUi();
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog ret = super.onCreateDialog(savedInstanceState);
        ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Key handling is routed through handleKeyEvent so back is intercepted at the dialog
        // level.
        ret.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> handleKeyEvent(dialogInterface, keyCode, keyEvent));
        return ret;
    }

    private boolean handleKeyEvent(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only the back key's release acts, so one press triggers onBackPressed once.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_preview_in_record, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (previewFragment != null) {
            previewFragment.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // DialogFragment hides its dialog on stop; showing it again keeps it on screen, while the
        // preview is paused until onResume resumes it.
        if (getDialog() != null) {
            getDialog().show();
        }
        if (previewFragment != null) {
            previewFragment.pause();
        }
    }

    /**
     * Created in onViewCreated; lifecycle callbacks null-check it because they can run before
     * then.
     */
    public BaseVideoPreviewFragment previewFragment;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView cancelView = (TextView)view.findViewById(R.id.clip_cancel);
        cancelView.setOnClickListener(this::onCancelClicked);
        TextView finishView = (TextView)view.findViewById(R.id.clip_finish);
        finishView.setOnClickListener(this::onFinishClicked);

        // Posted so hit rectangles are read after layout. Each button's touch area grows by half
        // its width and height on every side, clamped at 0 on the left and top; for example a
        // 60x40 button at (20,10)-(80,50) becomes (0,0)-(110,70).
        view.post(() -> {
            TouchDelegateGroup touchDelegateGroup = new TouchDelegateGroup(view);
            Rect cancelRect = new Rect();
            cancelView.getHitRect(cancelRect);
            int offsetX = cancelRect.width() / 2;
            int offsetY = cancelRect.height() / 2;
            cancelRect.left = Math.max(0, cancelRect.left - offsetX);
            cancelRect.right += offsetX;
            cancelRect.top = Math.max(0, cancelRect.top - offsetY);
            cancelRect.bottom += offsetY;
            touchDelegateGroup.addDelegate(new TouchDelegate(cancelRect, cancelView));

            Rect finishRect = new Rect();
            finishView.getHitRect(finishRect);
            offsetX = finishRect.width() / 2;
            offsetY = finishRect.height() / 2;
            finishRect.left = Math.max(0, finishRect.left - offsetX);
            finishRect.right += offsetX;
            finishRect.top = Math.max(0, finishRect.top - offsetY);
            finishRect.bottom += offsetY;
            touchDelegateGroup.addDelegate(new TouchDelegate(finishRect, finishView));

            view.setTouchDelegate(touchDelegateGroup);
        });

        // Built by class name and attached as a child fragment in the transaction below.
        previewFragment = (BaseVideoPreviewFragment)Fragment.instantiate(getContext(), "com.bi.minivideo.main.camera.edit.BaseVideoPreviewFragment");
        previewFragment.setLoopPlay(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Bundle init = new Bundle();
            init.putString("data_init_video_path", arguments.getString("data_video_path"));
            init.putString("data_init_cover_path", arguments.getString("data_cover_path"));
            init.putString("data_init_music_path", arguments.getString("data_background_path"));
            init.putString("data_init_effect_sound_path", arguments.getString("data_effect_sound_path"));
            init.putFloat("data_init_music_rate", arguments.getFloat("data_music_rate"));
            init.putFloat("data_init_video_rate", arguments.getFloat("data_video_rate"));
            init.putInt("data_init_music_start_time", arguments.getInt("data_music_start_time"));
            init.putInt("data_init_music_layout_mode", 2);
            previewFragment.setArguments(init);

            magicAudios = arguments.getParcelableArrayList("data_audio_list");
        }

        // Taps on the preview are ignored until the player reports onPrepared.
        AtomicBoolean prepared = new AtomicBoolean(false);
        ImageView imageView = (ImageView)view.findViewById(R.id.clip_play);
        FragmentTransaction ftx = getChildFragmentManager().beginTransaction();
        ftx.replace(R.id.video_preview_in_clip_video, previewFragment, "base_video");
        ftx.commitAllowingStateLoss();
        previewFragment.addListener(new PlayerListener() {
            @Override
            public void onPrepared() {
                prepared.set(true);
            }
            @Override
            public void onPlayStarted() {
                if (magicAudios != null && !magicAudios.isEmpty()) {
                    for (MagicAudio magicAudio : magicAudios) {
                        previewFragment.addAudioFile(magicAudio.mMagicAudioPath, 0L, magicAudio.mDuration, false, magicAudio.mStartTime);
                    }
                }
                // Posted so the icon change runs on the UI thread.
                view.post(() -> imageView.setImageResource(R.drawable.edit_pause));
            }
            @Override
            public void onPlayStopped() {

            }
            @Override
            public void onProgress(long currentTime, long duration) {
                // 保留的视频画面长度到头之后，自动循环播放
                if (currentTime >= (recordModel.mCaptureDuration - recordModel.mClipDuration)) {
                    // For example capture 10000 with clip 4000 jumps back to 0 once playback
                    // reaches 6000 ms.
                    previewFragment.seekTo(0);
                }

                seekbar.setProgress(currentTime);
            }

            @Override
            public void onPlayPaused() {
                view.post(() -> imageView.setImageResource(R.drawable.edit_play));
            }
        });

        AdjustFrameLayout videoContainer = (AdjustFrameLayout)view.findViewById(R.id.video_preview_in_clip_video);
        videoContainer.setOnSizeChangedListener(this::onPreviewSizeChanged);

        // Set when the clip marker moves and cleared by a seek; the next play tap after a clip
        // change restarts from 0.
        AtomicBoolean isClipChanged = new AtomicBoolean(false);
        view.setOnClickListener((v) -> onPreviewClicked(prepared, isClipChanged, v));

        seekbar = (ClipVideoSeekbar)view.findViewById(R.id.clip_panel);
        seekbar.setOnPtsChangedListener((newPts) -> onSeekChanged(isClipChanged, newPts));

        TextView clipTips = (TextView)view.findViewById(R.id.clip_tips);
        updateClipTips(clipTips);

        seekbar.setOnClipListener((newClipPts) -> onClipChanged(clipTips, isClipChanged, newClipPts));

        View container = view.findViewById(R.id.clip_container);
        // The empty listener consumes taps on the clip panel so they do not reach the root view's
        // play/pause toggle.
        container.setOnClickListener((v) -> {});
        // Posted so the seekbar's hit rectangle is measured after layout.
        container.post(()->expandTouchArea(container));

        // Clears existing clip actions, shows the full capture with the current clip position, and
        // records the starting clip duration for hasClipChanged. Only .jpg files in the screenShot
        // folder are used as thumbnails; File.listFiles returns null when the folder does not
        // exist.
        if (recordModel != null) {
            clearClipActions();
            seekbar.setProgress(0, recordModel.mCaptureDuration);
            seekbar.setClipPosition(recordModel.mClipDuration);
            originalClipDuration = recordModel.mClipDuration;
            String screenShotPath = recordModel.mSaveVideoPath + File.separator + "screenShot";
            File screenShotFolder = new File(screenShotPath);
            seekbar.setSnapshots(screenShotFolder.listFiles((dir, filter) -> filter.endsWith(".jpg")));
        }
    }

    private void onPreviewSizeChanged(int width, int height) {
        // Size changes with zero height are ignored.
        if (height > 0) {
            postPreviewSize(width, height);
        }
    }

    private void expandTouchArea(View v) {
        Rect seekRect = new Rect();
        seekbar.getHitRect(seekRect);
        // The seekbar's touch area is stretched to the screen's right edge.
        seekRect.right = ScreenUtils.INSTANCE.getScreenWidth();
        v.setTouchDelegate(new TouchDelegate(seekRect, seekbar));
    }

    private void onClipChanged(TextView clipTips, AtomicBoolean isClipChanged, long newClipPts) {
        // The seekbar reports the kept end position, so capture 10000 with pts 7000 sets clip
        // duration 3000.
        recordModel.mClipDuration = recordModel.mCaptureDuration - newClipPts;
        updateClipTips(clipTips);
        isClipChanged.set(true);
    }

    private void onSeekChanged(AtomicBoolean isClipChanged, long newPts) {
        if (previewFragment.isPlaying()) {
            previewFragment.pause();
        }
        // Seeking is clamped to the kept part; capture 10000, clip 3000 and a drag to 8000 seeks
        // to 7000.
        long seekPts = Math.min(newPts, recordModel.mCaptureDuration - recordModel.mClipDuration);
        previewFragment.seekTo(seekPts);
        isClipChanged.set(false);
    }

    private void onPreviewClicked(AtomicBoolean prepared, AtomicBoolean isClipChanged, View v) {
        if (previewFragment == null) {
            return;
        }

        if (!prepared.get()) {
            return;
        }

        if (previewFragment.isPlaying()) {
            previewFragment.pause();
        } else {
            if (isClipChanged.get()) {
                previewFragment.seekTo(0);
                isClipChanged.set(false);
            }

            previewFragment.resume();
        }
    }

    /**
     * Applies the clip to the recording screen, then reports whether it differs from the duration
     * at open.
     */
    private void onFinishClicked(View v) {
        buildClipActions();
        refreshProgressUi();
        dismissAllowingStateLoss();

        RecordStatistics.reportClipChanged(hasClipChanged());
    }

    /**
     * Cancel behaves exactly like the back key.
     */
    private void onCancelClicked(View v) {
        onBackPressed();
    }
}

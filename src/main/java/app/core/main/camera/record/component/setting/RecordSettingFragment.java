/*
 * Builds the recording-settings panel: radio groups for countdown delay, beauty, shadow and a 15s
 * or 60s maximum length, plus a seek bar whose thumb sets an auto-pause point. initView binds the
 * views and fetches the activity-scoped RecordSettingViewModel, which initListener needs. Each new
 * RecordModel published by that view model resyncs the controls with their listeners detached.
 * User choices go out through the view-model setters, and releasing the thumb or seek bar calls
 * seekTo. The seek bar works in milliseconds: secondary progress is the recorded duration and
 * progress is the auto-pause point, which syncProgressNeedle keeps at or after it.
 */
package app.core.main.camera.record.component.setting;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs;
import com.yy.mobile.config.BasicConfig;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import app.base.ui.BaseFragment2;
import app.base.ui.LoadingView;
import ui.loading.LoadingOverlay;
import f.s.layout.ScreenUtils;
import app.wellato.RecordStatistics;
import app.util.permission.ToastUtil;

import app.log.Logger2;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.core.sly.Sly;

public class RecordSettingFragment extends BaseFragment2 {

    public TextView autoPauseTimeText;// 自动时间文字
    public TextView hintText;//提示文字
    public ImageView timeNeedle;// 时间指针
    public SeekBar recordProgress;// seekbar
    public ImageView progressThumb;// seekbar 滑块
    public TextView progressTimeText;// seekbar 上面文字
    public TextView maxTimeText;// seekbar 上面文字

    /**
     * Last chosen countdown in seconds, 0, 3 or 6; only onDelaySelected writes it.
     */
    public int delaySeconds;// 倒计时
    public View dividerLine;
    public View topMaskView;

    public RadioGroup delayGroup;
    public RadioGroup beautyGroup;
    public RadioGroup shadowGroup;
    public RadioGroup maxTimeGroup;
    public RecordSettingViewModel viewModel;
    public RadioButton time15Button;
    public RadioButton time60Button;
    public View timeModeView;
    /**
     * Static, so it is shared by every instance; while true, touches on the 15s and 60s buttons
     * are swallowed and a toast is shown instead.
     */
    public static boolean stickerGameMode = false;
    /** True until the record screen has opened once in this process; the record screen clears it. */
    public static boolean sFirstShow = true;
    /**
     * Set once checkCountDown has moved the seek bar to the stored countdown point; nothing here
     * resets it, so that jump happens at most once per fragment instance.
     */
    public boolean countDownDone = false;  // 倒计时是否完成

    @Override
    @NotNull
    public LoadingView createLoadingView() {
        return new LoadingOverlay(getActivity());
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.record_new_setting_menu;
    }

    @Override
    public void initData() {
        super.initData();
        // Balanced by unSubscribe in onDestroy.
        Sly.Companion.subscribe(this);

        setupThumbTouchListener();
        syncProgressNeedle();

        recordProgress.setEnabled(true);
        recordProgress.setClickable(true);
        timeNeedle.setVisibility(View.VISIBLE);
        progressThumb.setEnabled(true);
        progressThumb.setClickable(true);
        recordProgress.setAlpha(1f);
        // Posted so it runs after layout, when the seek bar and its progress drawable have real
        // widths; the translations built from getBounds().width() would be zero before that.
        recordProgress.post(this::refreshProgressState);
    }

    @Override
    public void initListener() {
        // A click listener makes the root clickable, so taps on empty panel space are consumed
        // instead of reaching views behind it.
        getMRootView().setOnClickListener(v -> {
        });
        // The observer is tied to this fragment's lifecycle; every new RecordModel value
        // re-applies all four radio groups.
        viewModel.recordModel.observe(this, this::onRecordModelChanged);

        topMaskView.setOnClickListener(this::onMaskClick);

        delayGroup.setOnCheckedChangeListener(this::onDelayGroupChanged);
        beautyGroup.setOnCheckedChangeListener(this::onBeautyGroupChanged);
        shadowGroup.setOnCheckedChangeListener(this::onShadowGroupChanged);
        maxTimeGroup.setOnCheckedChangeListener(this::onMaxTimeGroupChanged);

        // These listeners return true to block a duration switch before the radio button can be
        // checked.
        time15Button.setOnTouchListener(this::onTimeMode15Touch);
        time60Button.setOnTouchListener(this::onTimeMode60Touch);

        recordProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any change, including one made from code, first raises progress to the recorded
                // duration if needed, then moves the thumb and its label.
                syncProgressNeedle();
                updateProgressLabels(seekBar.getProgress(), seekBar.getSecondaryProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                syncProgressNeedle();
                Logger2.info("RecordNewSettingFragment", "onStartTrackingTouch");
                updateProgressLabels(seekBar.getProgress(), seekBar.getSecondaryProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                syncProgressNeedle();
                if (seekBar.getProgress() - 4000 < seekBar.getSecondaryProgress()) {
                    seekBar.getSecondaryProgress();
                    seekBar.getProgress();
                    seekBar.getSecondaryProgress();
                }
                Logger2.info("RecordNewSettingFragment", "onStopTrackingTouch moveTimeNeedleByProgress");
                // The seek reaches the view model only while the panel is attached and visible.
                if (isAdded() && !isHidden()) {
                    viewModel.seekTo(recordProgress.getProgress());
                }
            }
        });
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Activity scope gives every fragment of that activity the same instance; viewModel
            // stays null when no activity is attached.
            viewModel = ViewModelProviders.of(getActivity()).get(RecordSettingViewModel.class);
        }
        delayGroup = (RadioGroup) findViewById(R.id.rgDelayInterval);
        beautyGroup = (RadioGroup) findViewById(R.id.rgBeautyInterval);
        shadowGroup = (RadioGroup) findViewById(R.id.rgShadowInterval);
        maxTimeGroup = (RadioGroup) findViewById(R.id.rgRecordMaxTimeInternal);
        time15Button = (RadioButton) findViewById(R.id.record_time_mode_15);
        time60Button = (RadioButton) findViewById(R.id.record_time_mode_60);
        timeModeView = findViewById(R.id.record_time_mode);
        dividerLine = findViewById(R.id.line3);

        final LinearLayout settingContainer = (LinearLayout) findViewById(R.id.setting_container);
        ImageView setting = (ImageView) findViewById(R.id.setting);
        hintText = (TextView) findViewById(R.id.text_hint);

        recordProgress = (SeekBar) findViewById(R.id.sbRecordProgress);

        delayGroup = (RadioGroup) findViewById(R.id.rgDelayInterval);
        timeNeedle = (ImageView) findViewById(R.id.ivTimeNeedle);
        progressThumb = (ImageView) findViewById(R.id.ivThumb);

        autoPauseTimeText = (TextView) findViewById(R.id.auto_pause_time);
        progressTimeText = (TextView) findViewById(R.id.progress_time);
        maxTimeText = (TextView) findViewById(R.id.max_time);
        topMaskView = findViewById(R.id.top_transparent_mask);
    }


    /**
     * Ignores null values. Each group's listener is removed, or swapped for a no-op in the shadow
     * case, around its check call, so restoring the UI does not send a new choice or a statistics
     * click back to the view model. The real listener is then re-attached.
     */
    private void onRecordModelChanged(RecordModel recordModel) {
        if (recordModel == null) {
            return;
        }
        recordProgress.setMax(viewModel.getRecordModel().mCaptureMaxTime);
        beautyGroup.setOnCheckedChangeListener(null);
        applyBeautyState(
                viewModel.getRecordModel().mBeautyIntensity,
                viewModel.getRecordModel().mThinFace,
                viewModel.getRecordModel().mBigEye);
        beautyGroup.setOnCheckedChangeListener(this::onBeautyGroupChanged);
        shadowGroup.setOnCheckedChangeListener((group, checkedId) -> {
        });
        applyShadowState(viewModel.getRecordModel().isShadow);
        shadowGroup.setOnCheckedChangeListener(this::onShadowChecked);
        maxTimeGroup.setOnCheckedChangeListener(null);
        applyMaxTimeMode(viewModel.getRecordModel().mCaptureMaxTimeMode);
        maxTimeGroup.setOnCheckedChangeListener(this::onMaxTimeGroupChanged);
        delayGroup.setOnCheckedChangeListener(null);
        applyDelayMode(viewModel.getRecordModel().mCaptureReadyMode);
        delayGroup.setOnCheckedChangeListener(this::onDelayGroupChanged);
    }

    /**
     * Keeps progress at or after secondary progress: progress 3000 with secondary 5000 becomes
     * 5000. setProgress fires onProgressChanged, which re-enters this method; the second pass
     * finds progress no longer below and stops. The needle is then placed at the recorded
     * duration.
     */
    public final void syncProgressNeedle() {
        if (recordProgress.getProgress() < recordProgress.getSecondaryProgress()) {
            Logger2.info("RecordNewSettingFragment", "trackLogic" + recordProgress.getSecondaryProgress());
            recordProgress.setProgress(recordProgress.getSecondaryProgress());
        }
        updateTimeNeedle(recordProgress.getSecondaryProgress());
    }

    private void onMaskClick(View view) {
        // Tapping the transparent area above the panel posts true to resetRequest for its
        // observers.
        viewModel.resetRequest.setValue(true);
    }

    private void onShadowChecked(RadioGroup group, int checkedId) {
        applyShadowSelection(checkedId);
    }

    /**
     * Returning true consumes the touch, so the button cannot be checked. Switching is refused
     * when footage exists (mCaptureDuration or mBreakPoints above zero) or in sticker game mode.
     * The toast appears only on ACTION_UP, giving one toast per tap rather than one per event.
     * With no model yet, the touch passes through.
     */
    private boolean onTimeMode15Touch(View view, MotionEvent event) {
        if (viewModel.getRecordModel() == null) return false;
        if (viewModel.getRecordModel().mCaptureDuration > 0 ||
                viewModel.getRecordModel().mBreakPoints > 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                final String tip = BasicConfig.getInstance().getAppContext().getString(R.string.please_discard_the_recorded_video_before_switching_duration);
                ToastUtil.showToast(tip);
            }
            return true;
        } else if (stickerGameMode) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ToastUtil.showToast(BasicConfig.getInstance().getAppContext().getString(R.string.duration_can_not_be_customized_with_this_sticker_game));
            }
            return true;
        }
        return false;
    }

    /**
     * Same rules as onTimeMode15Touch, applied to the 60-second button.
     */
    private boolean onTimeMode60Touch(View view, MotionEvent event) {
        if (viewModel.getRecordModel() == null) return false;
        if (viewModel.getRecordModel().mCaptureDuration > 0 ||
                viewModel.getRecordModel().mBreakPoints > 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ToastUtil.showToast(BasicConfig.getInstance().getAppContext().getString(R.string.please_discard_the_recorded_video_before_switching_duration));
            }
            return true;
        } else if (stickerGameMode) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ToastUtil.showToast(BasicConfig.getInstance().getAppContext().getString(R.string.duration_can_not_be_customized_with_this_sticker_game));
            }
            return true;
        }
        return false;
    }

    private void onDelayGroupChanged(RadioGroup group, int checkedId) {
        onDelaySelected(checkedId);
    }

    private void onBeautyGroupChanged(RadioGroup group, int checkedId) {
        onBeautyChanged(checkedId);
    }

    private void onShadowGroupChanged(RadioGroup group, int checkedId) {
        applyShadowSelection(checkedId);
    }

    private void onMaxTimeGroupChanged(RadioGroup group, int checkedId) {
        onMaxTimeSelected(checkedId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Sly.Companion.unSubscribe(this);
    }

    /**
     * Returns true only when it changed something. The first call adds the fragment with that tag,
     * and a later call shows it again if it is hidden; an already visible fragment returns false.
     * commitNow applies at once, so isAdded and isHidden reflect the change right away. Allowing
     * state loss lets it run even after the activity has saved its state.
     */
    public boolean showInContainer(FragmentManager fm, @IdRes int containerViewId) {
        if (!isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out);
            transaction.add(containerViewId, this, "RecordNewSettingFragment");
            transaction.commitNowAllowingStateLoss();
            return true;
        } else if (isHidden()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out);
            transaction.show(this).commitNowAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Hides the panel only when it is attached and visible, then posts
     * RecordDialogsShow_EventArgs(false) on the message bus and returns true. Unlike
     * showInContainer, this commit is queued, so isHidden can still read false immediately
     * afterwards.
     */
    public boolean hideSettingFragment(FragmentManager fragmentManager) {
        if (isAdded() && !isHidden()) {
            FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
            fragmentTx.setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out);
            fragmentTx.hide(this).commitAllowingStateLoss();
            Sly.Companion.postMessage(new RecordDialogsShow_EventArgs(false));
            return true;
        }
        return false;
    }

    public final void setupThumbTouchListener() {
        progressThumb.setOnTouchListener(this::onProgressThumbTouch);
    }

    /**
     * Maps the finger's screen x to progress: subtract 32 dp, divide by the seek bar width, then
     * scale by max. With 32 dp = 96 px, a 960 px bar and max 15000, rawX 576 gives (576-96)/960 =
     * 0.5, so progress 7500. Returning false lets the ImageView's own handling run; because
     * initData makes it clickable, it consumes ACTION_DOWN, which keeps MOVE and UP events coming
     * here.
     */
    private boolean onProgressThumbTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = event.getRawX() - ScreenUtils.INSTANCE.dpToPx(32);
            float ratio = deltaX / recordProgress.getWidth();
            float progress = ratio * recordProgress.getMax();

            recordProgress.setProgress((int) progress);
            syncProgressNeedle();
            updateProgressLabels(recordProgress.getProgress(), recordProgress.getSecondaryProgress());

            Logger2.info("RecordNewSettingFragment", "ivThumb onTouch ");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            syncProgressNeedle();
            if (recordProgress.getProgress() - 4000 < recordProgress.getSecondaryProgress()) {
                recordProgress.getSecondaryProgress();
                recordProgress.getProgress();
                recordProgress.getSecondaryProgress();
            }
            Logger2.info("RecordNewSettingFragment", "onStopTrackingTouch moveTimeNeedleByProgress");
            if (isAdded() && !isHidden()) {
                viewModel.seekTo(recordProgress.getProgress());
            }
        }
        return false;
    }

    /**
     * Maps the checked button to 6, 3 or 0 seconds and reports statistics code "2", "1" or "0".
     * Any other id, including -1 from a cleared group, counts as no delay.
     */
    public final void onDelaySelected(int checkedId) {
        if (checkedId == R.id.rbDelaySixSecond) {
            delaySeconds = 6;
            RecordStatistics.reportSetCountDownClick("2");
        } else if (checkedId == R.id.rbDelayThreeSecond) {
            delaySeconds = 3;
            RecordStatistics.reportSetCountDownClick("1");
        } else {
            delaySeconds = 0;
            RecordStatistics.reportSetCountDownClick("0");
        }
        viewModel.setDelaySeconds(delaySeconds);
    }

    /**
     * Beauty shows as on when any of the three intensities is above zero. check() fires the group
     * listener, which is why onRecordModelChanged detaches it first.
     */
    public final void applyBeautyState(float beautyIntensity, float thinFaceIntensity, float bigEyeIntensity) {
        if (beautyIntensity > 0 || thinFaceIntensity > 0 || bigEyeIntensity > 0) {
            beautyGroup.check(R.id.rbBeautyOn);
        } else {
            beautyGroup.check(R.id.rbBeautyOff);
        }
    }

    /**
     * Every id other than rbBeautyOff, including -1, counts as on.
     */
    public final void onBeautyChanged(int checkedId) {
        boolean isOpen = false;
        if (checkedId == R.id.rbBeautyOff) {
            RecordStatistics.reportSetBeautyClick("0");
        } else {
            RecordStatistics.reportSetBeautyClick("1");
            isOpen = true;
        }
        viewModel.setBeautyEnabled(isOpen);
    }

    /**
     * Any value other than 6 or 3 selects the zero-second button.
     */
    public final void applyDelayMode(int delay) {
        if (delay == 6) {
            delayGroup.check(R.id.rbDelaySixSecond);
        } else if (delay == 3) {
            delayGroup.check(R.id.rbDelayThreeSecond);
        } else {
            delayGroup.check(R.id.rbDelayZeroSecond);
        }
    }

    /**
     * Makes the max-time controls visible and checks the button and label for 15000 or 60000 ms.
     * Any other value leaves the checked button and the label as they were.
     */
    public final void applyMaxTimeMode(int maxTimeMode) {
        maxTimeGroup.setVisibility(View.VISIBLE);
        time15Button.setVisibility(View.VISIBLE);
        time60Button.setVisibility(View.VISIBLE);
        timeModeView.setVisibility(View.VISIBLE);
        if (maxTimeMode == 15000) {
            time15Button.setChecked(true);
            maxTimeText.setText("15s");
        } else if (maxTimeMode == 60000) {
            time60Button.setChecked(true);
            maxTimeText.setText("60s");
        }
    }

    /**
     * Starts at 15000 ms, so only the 60-second button yields 60000. refreshRecordState runs
     * before updateCaptureMaxTime and so still sees the old mCaptureMaxTimeMode.
     * updateCaptureMaxTime then republishes the model, which runs onRecordModelChanged through the
     * observer.
     */
    public final void onMaxTimeSelected(int checkedId) {
        int maxTimeMode = 15000;
        if (checkedId == R.id.record_time_mode_15) {
            maxTimeText.setText("15s");
        } else if (checkedId == R.id.record_time_mode_60) {
            maxTimeText.setText("60s");
            maxTimeMode = 60000;
        }
        refreshRecordState();
        viewModel.updateCaptureMaxTime(maxTimeMode);
        viewModel.setMaxTimeMode(maxTimeMode);
    }

    public final void applyShadowSelection(int checkedId) {
        // Any id except rbShadowOn, including -1, means off.
        boolean isShadowOn = checkedId == R.id.rbShadowOn;
        viewModel.setShadowEnabled(isShadowOn);
    }

    public final void applyShadowState(boolean isShadow) {
        if (isShadow) {
            shadowGroup.check(R.id.rbShadowOn);
        } else {
            shadowGroup.check(R.id.rbShadowOff);
        }
    }

    /**
     * 刷新进度条状态
     */
    private void refreshProgressState() {
        refreshRecordState();
    }

    /**
     * Uses one decimal and Locale.ENGLISH so the separator is always a dot: 7.5f gives "7.5" and
     * 3f gives "3.0".
     */
    public String formatSeconds(float sec) {
        return String.format(Locale.ENGLISH, "%.1f", sec).toString();
    }


    /**
     * 当前进度指向进度条
     */
    public final void updateTimeNeedle(int progress) {
        int seekBarPadding = recordProgress.getPaddingLeft();
        float ratio = (float) progress / recordProgress.getMax();
        float distance = recordProgress.getProgressDrawable().getBounds().width() * ratio;
        timeNeedle.setTranslationX(seekBarPadding - (timeNeedle.getWidth() >> 1) + distance);
        progressTimeText.setTranslationX(seekBarPadding - (timeNeedle.getWidth() >> 1) + distance);
        int i = recordProgress.getSecondaryProgress() / 1000;
        progressTimeText.setText(i + "s");
    }

    /**
     * Jumps the seek bar to mCountDownProgress under four conditions: this has not happened yet,
     * the target is non-zero, the target lies beyond progress, and progress equals
     * mTempCaptureDuration. For example, a target of 9000 with a temp duration of 4000 and
     * progress 4000 sets progress to 9000. Both model fields are then cleared so later refreshes
     * skip this.
     */
    public final void checkCountDown(int progress) {
        if (countDownDone) {
            // 倒计时一次
            return;
        }
        if (viewModel.getRecordModel() == null) {
            return;
        }
        if (viewModel.getRecordModel().mCountDownProgress == 0) {
            return;
        }
        if (progress >= viewModel.getRecordModel().mCountDownProgress) {
            // 超过当前最大进度
            return;
        }
        if (progress != viewModel.getRecordModel().mTempCaptureDuration) {
            return;
        }
        countDownDone = true;
        recordProgress.setProgress(viewModel.getRecordModel().mCountDownProgress);
        viewModel.getRecordModel().mCountDownProgress = 0;
        viewModel.getRecordModel().mTempCaptureDuration = 0L;
    }

    /**
     * 根据段落刷新
     *
     */
    public final void refreshRecordState() {
        if (viewModel.getRecordModel() == null) {
            return;
        }
        if (viewModel.getRecordModel().mCaptureMaxTimeMode > 0) {
            recordProgress.setMax(viewModel.getRecordModel().mCaptureMaxTimeMode);
        }
        long currDuration = viewModel.getRecordModel().mCaptureDuration;
        int secondaryProgress = (int) currDuration;
        if (secondaryProgress > viewModel.getRecordModel().mCaptureMaxTimeMode) {
            secondaryProgress = viewModel.getRecordModel().mCaptureMaxTimeMode;
        }
        int progress = (int) viewModel.getRecordModel().mCountDownTime;
        recordProgress.setProgress(progress);
        recordProgress.setSecondaryProgress(secondaryProgress);
        // checkCountDown receives the capped recorded duration.
        checkCountDown(secondaryProgress);
        updateTimeNeedlePosition();
        updateProgressLabels(recordProgress.getProgress(), recordProgress.getSecondaryProgress());
    }

    /**
     * 外部刷新入口
     */
    public void updateProgressLabels(int duration, int progress) {
        if (duration < progress) {
            return;
        }
        int seekBarPadding = recordProgress.getPaddingLeft();
        float ratio = (float) duration / recordProgress.getMax();
        float distance = recordProgress.getProgressDrawable().getBounds().width() * ratio;
        float adjustTranslation = seekBarPadding - (progressThumb.getWidth() >> 1) + distance;
        progressThumb.setTranslationX(adjustTranslation);
        autoPauseTimeText.setTranslationX(adjustTranslation);
        // Progress 7500 gives 7.5, shown as "7.5s".
        float sec = (float) (recordProgress.getProgress() / 1000d);
        autoPauseTimeText.setText(
                formatSeconds(sec) + "s"
        );
        hintText.setText(String.format(Locale.ENGLISH, getActivity().getResources().getString(R.string.camera_updateTime), sec));
    }

    /**
     * Same placement as updateTimeNeedle, always computed from secondary progress so the needle
     * marks the recorded duration.
     */
    public final void updateTimeNeedlePosition() {
        int seekBarPadding = recordProgress.getPaddingLeft();
        int width = recordProgress.getProgressDrawable().getBounds().width();
        float distance = ((float) recordProgress.getSecondaryProgress() / recordProgress.getMax()) * width;
        timeNeedle.setTranslationX(seekBarPadding - (timeNeedle.getWidth() >> 1) + distance);
        progressTimeText.setTranslationX(seekBarPadding - (timeNeedle.getWidth() >> 1) + distance);
        int duration = recordProgress.getSecondaryProgress() / 1000;
        progressTimeText.setText(duration + "s");
    }

}

/*
 * Wires the recording screen's top-bar buttons to the camera controller, to the shared record
 * model and to sibling components that it looks up by string key from the component manager.
 * setRootView must run first: it finds the buttons, attaches click listeners, sets the starting
 * beauty state, copies the camera facing into the model, draws the speed icon and adds a
 * double-tap camera switch. The first setting click attaches observers to the activity-scoped
 * settings view model, so later changes to countdown, beauty, time limit, shadow and progress flow
 * into the model and components. Record and clip lifecycle callbacks show or hide the speed bar,
 * restore beauty values and turn off the flash. Speed state, front-camera state and countdown mode
 * are persisted through CommonPref.
 */
package app.video.main.camera.record.module.component.topbar;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.filter.VideoFilterLayout;
import com.bi.minivideo.main.camera.record.event.SettingMenuShowEvent;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import androidx.lifecycle.ViewModelProviders;

import app.util.permission.ToastUtil;
import app.component.manager.RecordComponent;
import app.core.main.camera.record.component.setting.RecordNewSettingComponent;
import app.core.main.camera.record.component.setting.RecordSettingViewModel;
import app.ui.util.RecordFileUtils;
import app.component.manager.speedbar.SpeedBarComponent;
import app.component.manager.filter.FilterComponent;
import app.component.manager.material.MaterialMvEntryComponent;
import app.component.manager.progress.RecordProgressBar;
import app.component.manager.shadow.ShadowComponent;
import app.filter.settings.FilterSettings;
import app.wellato.RecordStatistics;

import tv.athena.klog.api.KLog;


import tv.athena.core.sly.Sly;

/**
 * Controls the buttons of the camera top bar: setting, rotate, speed, beauty and flash.
 */
public class TopBarComponent extends RecordComponent {

    /**
     * These button fields are assigned in setRootView, and most methods use them without a null
     * check, so those methods must run after it.
     */
    public TextView settingButton;
    public TextView rotateButton;
    public TextView beautyButton;
    public TextView speedButton;
    public TextView flashButton;
    /**
     * Becomes true on the first setting click. Without it, each click would add another set of
     * LiveData observers, and every settings change would then be applied more than once.
     */
    private boolean viewModelBound;

    @Override
    public String getKey() {
        // The string-keyed getComponent calls in this class use the same kind of key this method
        // returns.
        return "TopBarComponent";
    }

    @Override
    public void setRootView(View rootView) {
        // The base is called first, and then the buttons are found under the given root. The steps
        // below depend on that: bindListeners needs every button and updateSpeedIcon draws into
        // speedButton.
        super.setRootView(rootView);
        settingButton = rootView.findViewById(R.id.record_set_btn);
        rotateButton = rootView.findViewById(R.id.record_rotate_btn);
        speedButton = rootView.findViewById(R.id.record_speed_btn);
        beautyButton = rootView.findViewById(R.id.record_beauty_btn);
        flashButton = rootView.findViewById(R.id.record_flash_btn);

        // Init the button event listener.
        bindListeners();

        // Init the beauty
        initBeautyState();

        // This must come before any clip ends, because onClipEnd compares the model's facing with
        // the controller's and switches the camera when they differ.
        syncFacing();

        // Draws the icon from the speed flag the model already holds, so the button agrees with
        // that flag from the start.
        updateSpeedIcon(this.recordModel.isSpeedOn);

        // Double tap on the filter layout switches the camera.
        bindFilterGesture(rootView);
    }

    public final void syncFacing() {
        // Copies the controller's facing into the model. A stale model value would make onClipEnd
        // switch the camera when the user did not ask for it.
        recordModel.isFacing = controller.getCameraFacing();
    }


    public final void initBeautyState() {
        // Nothing happens when the model is null or shouldRecoverBeauty is set, so values held for
        // recovery in onClipEnd survive. With matting disabled only the model's three values are
        // zeroed; otherwise the effects are enabled and the stored intensities restored.
        if (recordModel != null && !recordModel.shouldRecoverBeauty) {
            if (RecordFileUtils.isMattingDisabled()) {
                recordModel.mBeautyIntensity = 0.0f;
                recordModel.mThinFace = 0.0f;
                recordModel.mBigEye = 0.0f;
            } else {
                enableDefaultBeauty();
            }
        }

    }

    public final void bindViewModel() {
        // The view model is scoped to the activity and the observers to its lifecycle. Each
        // observer also gets the current value, if one is set, when it becomes active.
        RecordSettingViewModel settingViewModel = ViewModelProviders.of(activity).get(RecordSettingViewModel.class);
        settingViewModel.delaySecondsData.observe(activity, this::onCaptureReadyModeChanged);
        settingViewModel.beautyEnabled.observe(activity, this::applyBeautyEnabled);
        settingViewModel.maxTimeModeData.observe(activity, this::onCaptureMaxTimeModeChanged);
        settingViewModel.shadowEnabled.observe(activity, this::updateShadow);
        settingViewModel.seekProgress.observe(activity, this::updateCountDownProgress);
    }

    private void onCaptureReadyModeChanged(Integer readyMode) {
        // LiveData can emit null, and passing a null Integer to saveCaptureReadyMode(int) would
        // throw on unboxing.
        if (readyMode == null) {
            return;
        }
        saveCaptureReadyMode(readyMode);
    }

    private void applyBeautyEnabled(Boolean enabled) {
        // Turns all three effects on or off together. Intensities are left unchanged, and nothing
        // happens on null or when there is no controller.
        if (enabled != null && controller != null) {
            controller.setBeautyEffect(enabled);
            controller.setThinFaceEffect(enabled);
            controller.setBigEyeEffect(enabled);
        }
    }

    private void onCaptureMaxTimeModeChanged(Integer maxTimeMode) {
        // Same null guard as the ready-mode observer, because applyCaptureTimeLimit takes an int.
        if (maxTimeMode == null) {
            return;
        }
        applyCaptureTimeLimit(maxTimeMode);
    }

    public final ShadowComponent getShadowComponent() {
        // Returns null when nothing is registered under that key, which is why updateShadow checks
        // the result before using it.
        return (ShadowComponent) manager.getComponent("ShadowComponent");
    }

    private void updateShadow(Boolean enabled) {
        if (enabled != null && getShadowComponent() != null) {
            getShadowComponent().setShadow(enabled);
        }
    }

    private void updateCountDownProgress(Integer progress) {
        if (progress == null) {
            return;
        }
        // The progress is stored first. If it equals the max time, for example 15000 with a 15000
        // limit, the marker moves to 60000 and is hidden. Any other value, such as 8000, moves the
        // marker to 8000 and leaves its visibility unchanged.
        recordModel.mCountDownProgress = progress;
        if (progress == recordModel.mCaptureMaxTime) {
            getProgressBar().setCountDownPosition(60000.0f);
            getProgressBar().setCountDownPointVisibility(View.INVISIBLE);
        } else {
            getProgressBar().setCountDownPosition(progress);
        }
    }

    public final RecordProgressBar getProgressBar() {
        // This lookup goes through recordModel.recordComponentManager rather than manager, and the
        // result is null when no component is registered.
        return (RecordProgressBar) recordModel.recordComponentManager.getComponent("RecordProgressBar");
    }


    public final void bindListeners() {
        this.rotateButton.setOnClickListener(this::onSwitchCameraClicked);
        this.settingButton.setOnClickListener(this::onSettingClicked);
        this.speedButton.setOnClickListener(this::onSpeedClicked);
        this.beautyButton.setOnClickListener(this::onBeautyClicked);
        this.flashButton.setOnClickListener(this::onFlashClicked);


        // Set flash icon
        flashButton.setVisibility(CommonPref.instance().getBoolean("pref_camera_front_state", true) ? View.INVISIBLE : View.VISIBLE);
        // The visibility set just above comes from the stored front-camera flag, which defaults to
        // true, so with no stored value the flash button starts invisible. Exposure is reported
        // only when the button ends up visible.
        if (flashButton.getVisibility() == View.VISIBLE) {
            RecordStatistics.reportFlashBtnExpose();
        }
    }

    private void onSwitchCameraClicked(View view) {
        // Taps that CommonUtils.isFastClick flags with the 800L argument are dropped. The rotate,
        // setting, speed and beauty handlers all use this check, but the flash handler does not.
        if (CommonUtils.isFastClick(800L)) {
            return;
        }
        MLog.info("TopBarComponent", "Switch Button Clicked");
        switchCamera();

        dismissMaterialEntry();

        RecordStatistics.reportSwitchCamera();
    }

    private void onSettingClicked(View view) {
        // The log comes before the fast-click check, so dropped taps are still logged here and in
        // the beauty handler.
        MLog.info("TopBarComponent", "Setting Button Clicked");
        if (CommonUtils.isFastClick(800L)) {
            return;
        }
        dismissMaterialEntry();
        // Posts SettingMenuShowEvent on the Sly message bus for its subscribers, and only then
        // binds the observers and opens the panel.
        Sly.Companion.postMessage(new SettingMenuShowEvent());

        // Observers are bound here, once, when the menu first opens, rather than in setRootView.
        if (!viewModelBound) {
            viewModelBound = true;
            bindViewModel();
        }
        // If the key maps to nothing or to another type, an error is logged and the click is still
        // reported.
        RecordComponent recordComponent = manager.getComponent("RecordNewSettingComponent");
        if (recordComponent != null && recordComponent instanceof RecordNewSettingComponent) {
            ((RecordNewSettingComponent) recordComponent).openBeautyPanel();
        } else {
            KLog.e("TopBarComponent", "mBeautyBtn click error, get RecordFilterComponent -> return null");
        }


        RecordStatistics.reportSettingClick();
    }

    private void onSpeedClicked(View view) {
        if (CommonUtils.isFastClick(800L)) {
            return;
        }
        MLog.info("TopBarComponent", "Speed Button Clicked");

        // The model flag is flipped first, and the icon, the speed bar, the preference and the
        // statistics all then follow the new value.
        this.recordModel.isSpeedOn = !this.recordModel.isSpeedOn;
        boolean isSpeedOn = this.recordModel.isSpeedOn;

        updateSpeedIcon(isSpeedOn);

        dismissMaterialEntry();

        // A missing speed bar only logs, and the toggled state is still saved.
        RecordComponent speedBarComponent = manager.getComponent("SpeedBarComponent");
        if (speedBarComponent != null && speedBarComponent instanceof SpeedBarComponent) {
            if (isSpeedOn) {
                ((SpeedBarComponent) speedBarComponent).showSpeedBar();
            } else {
                ((SpeedBarComponent) speedBarComponent).hideSpeedBar();
            }

        } else {
            KLog.e("TopBarComponent", "mSpeedBtn click error, get SpeedBarComponent -> return null", "");
        }

        CommonPref.instance().putBoolean("pref_camera_speed_state", isSpeedOn);
        RecordStatistics.reportSpeedClick(isSpeedOn ? "1" : "0");
    }

    private void onBeautyClicked(View view) {
        MLog.info("TopBarComponent", "Beauty Button Clicked");
        if (CommonUtils.isFastClick(800L)) {
            return;
        }
        dismissMaterialEntry();

        RecordComponent recordFilterComponent = manager.getComponent("RecordFilterComponent");
        if (recordFilterComponent != null && recordFilterComponent instanceof FilterComponent) {
            ((FilterComponent) recordFilterComponent).showBeautyFragment();
        } else {
            KLog.e("TopBarComponent", "mBeautyBtn click error, get RecordFilterComponent -> return null", "");
        }

        RecordStatistics.reportBeautyClick();
    }

    private void onFlashClicked(View view) {
        // Flips the model's flash flag and shows a toast. setFlash does nothing while the
        // controller is null, and the click is still reported.
        setFlashOn(!recordModel.isFlashOn);
        RecordStatistics.reportFlashBtnClick();
    }

    public void resetBeautyParams() {
        // Speed returns to normal, beauty to the default for the current matting setting, and the
        // capture settings to their initial values. resetSpeed calls the controller without a
        // check, so the controller must already be set.
        resetSpeed();
        applyDefaultBeauty();
        initCaptureSettings();
    }

    /**
     * 恢复美颜参数
     */
    public final boolean restoreBeautyIntensities() {
        // Without a controller nothing is applied and false is returned.
        if (controller == null) {
            KLog.i("TopBarComponent", "recoveryBeautyParams, recordPresenter == null");
            return false;
        }

        boolean restoreBeauty = false;
        FilterSettings filterSettings = FilterSettings.loadSettings();
        float beautyIntensity = filterSettings.getBeautyIntensity();
        float thinFaceIntensity = filterSettings.getThinFaceIntensity();
        float bigEyeIntensity = filterSettings.getBigEyeIntensity();

        // Each stored value is applied only if it lies in 0 to 1 inclusive. For example, beauty
        // 0.6, thin face 1.2 and big eye -1 apply only 0.6 and return true; false means none was
        // in range.
        if (beautyIntensity >= 0 && beautyIntensity <= 1.0) {
            KLog.i("TopBarComponent", "recoveryBeautyParams, beautyIntensity:%f", beautyIntensity);
            controller.setBeautyIntensity(beautyIntensity);
            restoreBeauty = true;
        }

        if (thinFaceIntensity >= 0 && thinFaceIntensity <= 1.0) {
            KLog.i("TopBarComponent", "recoveryBeautyParams, thinFaceIntensity:%f", thinFaceIntensity);
            controller.setThinFaceIntensity(thinFaceIntensity);
            restoreBeauty = true;
        }

        if (bigEyeIntensity >= 0 && bigEyeIntensity <= 1.0) {
            KLog.i("TopBarComponent", "recoveryBeautyParams, bigEyeIntensity:%f", bigEyeIntensity);
            controller.setBigEyeIntensity(bigEyeIntensity);
            restoreBeauty = true;
        }

        return restoreBeauty;
    }


    /**
     * 重置美颜
     */
    public final void applyDefaultBeauty() {
        // With matting disabled the effects are switched off on the controller while the model's
        // intensities stay as they are, unlike in initBeautyState. Otherwise it takes the same
        // path as enableDefaultBeauty.
        if (RecordFileUtils.isMattingDisabled()) {
            if (controller != null) {
                controller.setBeautyEffect(false);
                controller.setThinFaceEffect(false);
                controller.setBigEyeEffect(false);
            }
        } else {
            enableDefaultBeauty();
        }
    }

    public final void initCaptureSettings() {
        if (recordModel != null) {
            // Sets countdown mode 0, turns shadow on, and sets both time mode and max time to
            // 15000, the value updateCaptureMaxTime picks for index 0. No preference is written
            // here.
            recordModel.mCaptureReadyMode = 0;
            recordModel.isShadow = true;
            recordModel.mCaptureMaxTimeMode = 15000;
            recordModel.mCaptureMaxTime = 15000;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns the speed off, resets the speed icon and the speed bar, and sets the record speed back to normal.
     */
    public final void resetSpeed() {
        // Nothing happens while the model is null. Inside, the controller and manager are used
        // without checks, so both must be set.
        if (this.recordModel != null) {
            this.recordModel.isSpeedOn = false;
            CommonPref.instance().putBoolean("pref_camera_speed_state", false);
            updateSpeedIcon(false);
            // Set the speed of media record to normal speed.
            this.recordModel.mSpeedMode = 2;
            controller.setSpeed(1.0f);
            controller.setPlaybackSpeed(1.0f);

            recordModel.mSpeed = 1.0f;
            // The speed bar gets the same mode and is hidden. If it is not registered, that step
            // is skipped without logging.
            RecordComponent recordComponent = manager.getComponent("SpeedBarComponent");
            if (recordComponent != null && recordComponent instanceof SpeedBarComponent) {
                final SpeedBarComponent speedBarComponent = (SpeedBarComponent) recordComponent;
                speedBarComponent.setSpeedMode(recordModel.mSpeedMode);
                speedBarComponent.hideSpeedBar();
            }
        }
    }

    public void enableDefaultBeauty() {

        // The effects are enabled before restoreBeautyIntensities runs. With a null controller the
        // error is logged, and the restore then logs too and returns false.
        if (controller != null) {
            controller.setBeautyEffect(true);
            controller.setThinFaceEffect(true);
            controller.setBigEyeEffect(true);
        } else {
            KLog.e("TopBarComponent", "setBeautyAndThinFace, recordPresenter == null");
        }


        restoreBeautyIntensities();

    }

    public void saveCaptureReadyMode(int index) {
        // The index is stored unchecked in both the model and the pref_camera_first_time_countdown
        // preference.
        this.recordModel.mCaptureReadyMode = index;
        CommonPref.instance().putInt("pref_camera_first_time_countdown", index);
    }

    public void updateCaptureMaxTime(int index) {
        // Any index other than 0, negatives included, selects 60000. For example, index 1 sets
        // both mode and max time to 60000, which discards any limit that applyCaptureTimeLimit
        // derived from music.
        if (index == 0) {
            // 15s
            this.recordModel.mCaptureMaxTimeMode = 15000;
        } else {
            // 60s
            this.recordModel.mCaptureMaxTimeMode = 60000;
        }
        recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;

        // The progress bar is refreshed only when mBreakPoints is zero or less, and is skipped if
        // it is not registered.
        if (recordModel.mBreakPoints <= 0) {
            final RecordProgressBar progressBar = (RecordProgressBar) manager.getComponent("RecordProgressBar");
            if (progressBar != null) {
                progressBar.refreshLayout();
            }
        }
    }

    @Override
    public void onRecordPause() {
        // Turns the flash off without a toast, and only if the model says it is on.
        super.onRecordPause();

        // Disable flashlight
        turnOffFlashIfOn();
    }

    /**
     * If a music is selected and it is shorter than the current time mode, the max record time is cut to the music's length;
     * otherwise the max record time is the time mode.
     *
     * @param ms1 the new time mode, not read here
     */
    public void applyCaptureTimeLimit(int ms1) {
        // Example: music set, mMusicDuration 10000, mode 15000 and musicInfoDuration 10 reset the
        // start times to 0, give a max time of 10000 and toast "10". With musicInfoDuration 20 the
        // max time becomes the mode, 15000. No music, or a duration of 0 or at least the mode,
        // also gives the mode.
        if (!TextUtils.isEmpty(recordModel.mMusicPath)) {
            if (recordModel.mMusicDuration > 0
                    && recordModel.mMusicDuration < recordModel.mCaptureMaxTimeMode) {
                recordModel.mMusicStartTime = 0;
                recordModel.musicInfoStartTime = 0;
                recordModel.mMusicDuration = recordModel.musicInfoDuration * 1000;
                if (recordModel.musicInfoDuration * 1000 < recordModel.mCaptureMaxTimeMode) {
                    recordModel.mCaptureMaxTime = recordModel.musicInfoDuration * 1000;

                    ToastUtil.show(String.format(activity.getString(R.string.music_time_record), recordModel.mCaptureMaxTime / 1000 + ""));
                } else {
                    recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
                }
            } else {
                recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
            }
        } else {
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        }
        // Runs on every path, so the bar reflects the new max time whenever it exists.
        if (getProgressBar() != null) {
            getProgressBar().refreshLayout();
        }
    }

    @Override
    public void onRecordResume() {
        super.onRecordResume();
        // When recording resumes, an open speed bar is hidden, but the model flag and the icon
        // still say speed is on. onRecordStop shows the bar again.
        boolean isSpeedOn = this.recordModel.isSpeedOn;
        RecordComponent speedBarComponent = manager.getComponent("SpeedBarComponent");
        if (speedBarComponent != null && speedBarComponent instanceof SpeedBarComponent) {
            if (isSpeedOn) {
                ((SpeedBarComponent) speedBarComponent).hideSpeedBar();
            }

        } else {
            KLog.e("TopBarComponent", "mSpeedBtn click error, get SpeedBarComponent -> return null", "");
        }
    }

    public void updateSpeedIcon(boolean isSpeedOn) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the minimum size first. The flash icon instead uses the WithIntrinsicBounds variant.
        Drawable image = activity.getResources().getDrawable(isSpeedOn ? R.drawable.film_speed_activted : R.drawable.film_speed);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        speedButton.setCompoundDrawables(null, image, null, null);
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
        // Shows the bar again only if speed is still on, which undoes the hiding done in
        // onRecordResume.
        boolean isSpeedOn = this.recordModel.isSpeedOn;
        RecordComponent speedBarComponent = manager.getComponent("SpeedBarComponent");
        if (speedBarComponent != null && speedBarComponent instanceof SpeedBarComponent) {
            if (isSpeedOn) {
                ((SpeedBarComponent) speedBarComponent).showSpeedBar();
            }

        } else {
            KLog.e("TopBarComponent", "mSpeedBtn click error, get SpeedBarComponent -> return null", "");
        }
    }

    public final void bindFilterGesture(View rootView) {
        // The filter container must be in the root layout. A double tap works like the rotate
        // button but has no fast-click guard and reports no statistics; the base onDoubleTap
        // returns false, so the tap is not marked consumed.
        VideoFilterLayout videoFilterLayout = rootView.findViewById(R.id.video_filter_container);
        videoFilterLayout.setVideoFilterTouchGestureDetector(new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                TopBarComponent.this.switchCamera();
                dismissMaterialEntry();
                return super.onDoubleTap(e);
            }
        }));
    }

    @Override
    public void onClipStart() {
        // The flash button is shown only when the model's facing is 0, the case in which
        // switchCamera also shows it. Otherwise its visibility stays as it is.
        rotateButton.setVisibility(View.VISIBLE);
        settingButton.setVisibility(View.VISIBLE);
        speedButton.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        if (recordModel.isFacing == 0) {
            flashButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same visibility rule as onClipStart, for callers outside the clip lifecycle.
     */
    public void showButtons() {
        settingButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        speedButton.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.VISIBLE);
        if (recordModel.isFacing == 0) {
            flashButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClipEnd() {
        // A facing mismatch is undone first. Then, when shouldRecoverBeauty is set, model values
        // above zero become intensities and zero or below turns that effect off. For example,
        // beauty 0.5, thin face 0 and big eye 0.3 leave thin face off.
        if (recordModel.isFacing != controller.getCameraFacing()) {
            switchCamera();
        }

        if (recordModel != null && recordModel.shouldRecoverBeauty) {
            KLog.i("TopBarComponent", "drft resume beatuty" + recordModel.mBeautyIntensity + " " + recordModel.mThinFace + " " + recordModel.mBigEye);
            if (controller != null) {
                if (recordModel.mBeautyIntensity > 0) {
                    controller.setBeautyIntensity(recordModel.mBeautyIntensity);
                } else {
                    controller.setBeautyEffect(false);
                }


                if (recordModel.mThinFace > 0) {
                    controller.setThinFaceIntensity(recordModel.mThinFace);
                } else {
                    controller.setThinFaceEffect(false);
                }


                if (recordModel.mBigEye > 0) {
                    controller.setBigEyeIntensity(recordModel.mBigEye);
                } else {
                    controller.setBigEyeEffect(false);
                }
            }
        }
    }

    public void switchCamera() {
        if (controller == null) {
            return;
        }
        // The model's facing becomes the opposite of the controller's before the controller
        // switches, so the two match afterwards. Moving from 0 to 1 turns the flash off without a
        // toast and hides its button; the other direction shows the button and reports exposure.
        int facing = controller.getCameraFacing();

        if (facing == 0) {
            recordModel.isFacing = 1;
            if (recordModel.isFlashOn) {
                setFlash(false, false);
            }
            if (flashButton != null && flashButton.getVisibility() != View.INVISIBLE) {
                flashButton.setVisibility(View.INVISIBLE);
            }
        } else {
            recordModel.isFacing = 0;

            if (flashButton != null && flashButton.getVisibility() != View.VISIBLE) {
                flashButton.setVisibility(View.VISIBLE);
                RecordStatistics.reportFlashBtnExpose();
            }
        }


        // Stored as true when the new facing is 1. bindListeners reads this key to decide whether
        // the flash button starts visible.
        CommonPref.instance().putBoolean("pref_camera_front_state", (recordModel.isFacing == 1));

        controller.switchCamera();

        // Rebind the filter after the camera switch.
        if (TextUtils.isEmpty(recordModel.mFilterName)) {
            // TextUtils.isEmpty also treats null as empty, so a missing name clears the filter.
            // Otherwise the filter component reapplies the model's filter, if it is registered.
            controller.clearFilter();
        } else {
            FilterComponent recordFilterComponent = (FilterComponent) manager.getComponent("RecordFilterComponent");
            if (recordFilterComponent != null) {
                recordFilterComponent.reapplyFilter();
            }
        }
    }

    /**
     * Hides all the top bar buttons, the flash button included.
     */
    public void hideTopButtons() {
        // INVISIBLE keeps each button's layout space, so nearby views do not shift.
        this.settingButton.setVisibility(View.INVISIBLE);
        this.rotateButton.setVisibility(View.INVISIBLE);
        this.speedButton.setVisibility(View.INVISIBLE);
        this.beautyButton.setVisibility(View.INVISIBLE);
        this.flashButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides all control buttons.
     */
    public void hideAllButtons() {
        this.settingButton.setVisibility(View.INVISIBLE);
        this.rotateButton.setVisibility(View.INVISIBLE);
        this.speedButton.setVisibility(View.INVISIBLE);
        this.beautyButton.setVisibility(View.INVISIBLE);
        this.flashButton.setVisibility(View.INVISIBLE);
    }

    public void setFlashOn(boolean isFlashOn) {
        // This path always shows the on or off toast, while pause, preview-ready and camera
        // switching call setFlash with the toast off.
        setFlash(isFlashOn, true);
    }

    public void turnOffFlashIfOn() {
        // Acts only when the model reports the flash on, so repeated calls do nothing more.
        if (recordModel.isFlashOn) {
            setFlash(false, false);
        }
    }

    public void setFlash(boolean isFlashOnRequest, boolean showFlashToast) {
        if (controller == null) {
            return;
        }
        // Sets the flash mode and, if asked for, shows a toast about turning the flash on/off.
        recordModel.isFlashOn = isFlashOnRequest;
        if (isFlashOnRequest) {
            controller.setFlashMode(CameraDataUtils.FlashMode.FlashTorch);
            if (showFlashToast) {
                ToastUtil.show(activity.getString(R.string.flashlight_trun_on));
            }

        } else {
            controller.setFlashMode(CameraDataUtils.FlashMode.FlashOff);
            if (showFlashToast) {
                ToastUtil.show(activity.getString(R.string.flashlight_trun_off));
            }
        }

        if (flashButton != null) {
            // The icon follows the requested state rather than a value read back from the camera.
            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, isFlashOnRequest ? R.drawable.film_flash_turn_on : R.drawable.film_flash_turn_off, 0, 0);
        }
    }

    public final void dismissMaterialEntry() {
        // Called before the switch, setting, speed, beauty and double-tap actions so the entry
        // closes first. A missing component, or one of another type, is ignored silently.
        RecordComponent recordEntryComponent = manager.getComponent("NewMaterialMvEntryComponent");

        if (recordEntryComponent != null && recordEntryComponent instanceof MaterialMvEntryComponent) {
            ((MaterialMvEntryComponent) recordEntryComponent).dismiss();
        }
    }

    @Override
    public void onPreviewReady() {
        super.onPreviewReady();
        // If the model still says the flash is on when a preview becomes ready, the torch is
        // switched off and the icon is reset, without a toast.
        turnOffFlashIfOn();
    }
}

/*
 * Drives the record screen's capture button. It loads an SVGA asset and, once parsing completes,
 * enables the button and tells the drag layout it is ready. It then turns press, long-press and
 * release gestures from DragViewLayout into start, countdown or pause calls on the
 * RecordProcessComponent, which it looks up by key. setRootView must run first: it finds the views
 * and stores the finish and delete buttons on recordModel before initCaptureListeners attaches
 * listeners to them. A tap, a long press and the CallStartRecordEvent message all pass the same
 * directory and free-space checks, and each records the gesture in
 * recordModel.mCaptureButtonStatus (0 tap or event, 1 long press, 2 release).
 */
package com.bi.minivideo.main.camera.record.component.capturebtn;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.capturebutton.CaptureButton;
import com.bi.minivideo.main.camera.record.capturebutton.DragViewLayout;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.event.CallPauseRecordEvent;
import com.bi.minivideo.main.camera.record.event.CallStartRecordEvent;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.log.MLog;

import app.core.naming.StringUtil2;
import app.util.permission.ToastUtil;
import app.camera.filter.presenter.EditSessionManager;
import app.component.manager.RecordComponent;
import app.component.manager.speedbar.SpeedBarComponent;
import app.media.util.FileUtils;
import com.opensource.svgaplayer.SVGADrawable;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import app.log.Logger;

import tv.athena.annotation.MessageBinding;

/**
 * 录制按钮组件
 *
 */
public class CaptureBtnComponent extends RecordComponent {
    /**
     * Found in setRootView; made clickable and enabled once the SVGA asset parses, or through
     * setCaptureBtnEnabled.
     */
    public CaptureButton captureButton;
    /**
     * Source of the tap, long-press and release callbacks; setRootView hands it the controller and
     * recordModel.
     */
    public DragViewLayout dragViewLayout;

    /**
     * Main-looper handler, so the SVGA load and its retries run on the UI thread; onDestroy
     * removes pending posts of svgaRunnable.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /*---------------------------------动画内容-----------------------*/
    public Runnable svgaRunnable = new Runnable() {
        @Override
        public void run() {
            // On success the button is enabled and the drag layout is told it is ready; the parsed
            // entity is not kept in any field.
            SVGAParser parser = new SVGAParser(activity);
            parser.decodeFromAssets("capture_button.svga", new SVGAParser.ParseCompletion() {

                @Override
                public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                    MLog.info("CaptureBtnComponent", "CaptureBtn SVGA parse complete");
                    new SVGADrawable(svgaVideoEntity);
                    captureButton.setClickable(true);
                    captureButton.setEnabled(true);

                    dragViewLayout.onCaptureBtnReady();
                }

                @Override
                public void onError() {
                    // A parse failure re-posts the same runnable, so loading repeats on the main
                    // thread; onDestroy's removeCallbacks drops a repost still waiting in the
                    // queue.
                    MLog.error("CaptureBtnComponent", "CaptureBtn SVGA parse error");
                    //解析失败的话，重新再来
                    mainHandler.post(svgaRunnable);
                }
            });
        }
    };

    /**
     * Returns false after showing a one-button dialog when FileUtils.getAvailableStorage() is
     * below 20. If activity is null, no dialog can be built and true is returned whatever the
     * space.
     */
    public final boolean checkAvailableStorage() {
        long freeSpace = FileUtils.getAvailableStorage();
       if (freeSpace < 20L ) {
           if(activity != null) {
               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setMessage(R.string.no_enough_available_size);
               // The button only dismisses the dialog; the caller has already stopped because
               // false was returned.
               builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int i) {
                       dialog.dismiss();
                   }
               });
               AlertDialog dialog = builder.create();
               dialog.show();
               return false;
           }
       }
        return true;
    }

    /**
     * Creates mSaveVideoPath with mkdirs when it is missing. Success is judged by checking
     * exists() again rather than by mkdirs' return value, so a directory that appeared by another
     * route still counts as ready. True when the directory already existed.
     */
    public final boolean ensureVideoDirExists() {
        boolean success = true;
        File file = new File(recordModel.mSaveVideoPath);
        if(!file.exists()){
            boolean nocheck=file.mkdirs();
            Logger.infoFormat("CaptureBtnComponent", "DIR NOT EXIST! mkdir %s -> %s", recordModel.mSaveVideoPath, nocheck);

            if(!file.exists()){
                success = false;
            }
        }

        return success;
    }

    //------- CaptureBtn utils

    @Override
    public String getKey() {
        return "CaptureBtnComponent";
    }

    /**
     * Sets both flags together, the same pair the SVGA completion sets on success.
     */
    public void setCaptureBtnEnabled(boolean enable) {
        MLog.info("CaptureBtnComponent", "CaptureBtn enableCaptureBtn [enable:%b]", enable);
        captureButton.setClickable(enable);
        captureButton.setEnabled(enable);
    }

    /**
     * Resolved by key on each call rather than cached; onCaptureBtnClick checks the result for
     * null before each use.
     */
    public final RecordProcessComponent getRecordProcessComponent() {
        return (RecordProcessComponent) manager.getComponent("RecordProcessComponent");
    }

    /**
     * INVISIBLE keeps the button's layout space; showAllButtons makes it visible again.
     */
    public void hideAllButtons() {
        MLog.info("CaptureBtnComponent", "CaptureBtn hideAllBtn");
        captureButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Posts the SVGA load and attaches the gesture, finish and delete listeners. It expects
     * captureButton, dragViewLayout and recordModel's finish and delete buttons to be set already
     * by setRootView.
     */
    public final void initCaptureListeners() {
        //加载录制按钮动画
        mainHandler.post(svgaRunnable);


        // 启动录制或者，点击
        dragViewLayout.setOnCaptureBtnPressListener(new DragViewLayout.CaptureCallback() {
            @Override
            public void onRelease() {
                // End of a hold. When the button is disabled, only the hint toast is shown.
                // Otherwise the status becomes 2, the speed bar returns if speed mode is on, and
                // recording pauses. No duration or storage check is made because nothing new
                // starts here.
                MLog.info("CaptureBtnComponent", "[captureButton] mCaptureControlArea onLongPressUp!");
                if (!recordModel.captureBtnEnable) {
                    ToastUtil.showToast(StringUtil2.isEmpty(recordModel.captureBtnEnableHint) ? "" : recordModel.captureBtnEnableHint);
                    return;
                }
                recordModel.mCaptureButtonStatus = 2;
                if (recordModel.isSpeedOn) {
                    SpeedBarComponent speedBarComponent = (SpeedBarComponent) manager.getComponent("SpeedBarComponent");
                    if (speedBarComponent != null) {
                        speedBarComponent.showSpeedBar();
                    }
                }
                RecordProcessComponent recordProcessComponent = getRecordProcess(CaptureBtnComponent.this);
                if(recordProcessComponent != null) {
                    recordProcessComponent.pauseCaptureVideo();
                }

            }

            //点击
            @Override
            public void onClick() {
                // A tap within 400 of the previous one is ignored by CommonUtils.isFastClick.
                if (CommonUtils.isFastClick(400)) {
                    return;
                }

                MLog.info("CaptureBtnComponent", "[captureButton] mCaptureControlArea onclick!");
                // Recorded length minus clipped footage must stay under the limit. Example:
                // mCaptureDuration 14000, mClipDuration 2000 and mCaptureMaxTime 15000 give 12000
                // < 15000, so capture is allowed; 15000 and 0 give 15000, which is refused.
                boolean enableCapture = recordModel.mCaptureDuration - recordModel.mClipDuration < recordModel.mCaptureMaxTime;
                if (!enableCapture) {
                    ToastUtil.showToast(activity.getString(R.string.has_record_full));
                    return;
                }
                if (!recordModel.captureBtnEnable) {
                    ToastUtil.showToast(StringUtil2.isEmpty(recordModel.captureBtnEnableHint) ? "" : recordModel.captureBtnEnableHint);
                    return;
                }

                if (!isVideoDirReady(CaptureBtnComponent.this)) {
                    ToastUtil.showToast(activity.getString(R.string.failed_to_mkdir_for_record));
                    Logger.error("CaptureBtnComponent", "Video Dir Create Failed, return");
                    return;
                }

                // The storage check shows its own dialog, so no toast follows its failure. The
                // gates run in order: full, disabled, directory, storage.
                if(!hasEnoughStorage(CaptureBtnComponent.this)){
                    return;
                }

                // Status 0 marks a tap; onCaptureBtnClick then chooses start, countdown or pause
                // from the controller state.
                recordModel.mCaptureButtonStatus = 0;
                onCaptureBtnClick();
            }

            //长按
            @Override
            public void onLongPress() {
                MLog.info("CaptureBtnComponent", "[captureButton] mCaptureControlArea onLongPress!");
                // Same limit as onClick, written as its negation: refused once the net duration
                // reaches mCaptureMaxTime.
                if(recordModel.mCaptureDuration - recordModel.mClipDuration >= recordModel.mCaptureMaxTime){
                    ToastUtil.showToast(activity.getString(R.string.has_record_full));
                    return;
                }
                if (!recordModel.captureBtnEnable) {
                    ToastUtil.showToast(StringUtil2.isEmpty(recordModel.captureBtnEnableHint) ? "" : recordModel.captureBtnEnableHint);
                    return;
                }

                if (!isVideoDirReady(CaptureBtnComponent.this)) {
                    ToastUtil.showToast(activity.getString(R.string.failed_to_mkdir_for_record));
                    Logger.error("CaptureBtnComponent", "Video Dir Create Failed, return");
                    return;
                }

                if(!hasEnoughStorage(CaptureBtnComponent.this)){
                    return;
                }
                // Status 1 marks a hold. The speed bar is hidden while holding, and onRelease
                // shows it again when isSpeedOn.
                recordModel.mCaptureButtonStatus = 1;
                if (manager.getComponent("SpeedBarComponent") != null) {
                    ((SpeedBarComponent) manager.getComponent("SpeedBarComponent")).hideSpeedBar();
                }
                onCaptureBtnClick();
            }
        });

        // 点击完成按钮
        recordModel.mFinishBtn.setOnClickListener(new RecordProcessComponent.GuardedClickListener() {
            @Override
            public void onGuardedClick(View v) {
                // Finish and delete use an 800 debounce, twice the 400 used for a capture tap.
                if (CommonUtils.isFastClick(800)) {
                    return;
                }
                // Exceptions from onFinishClick are printed and swallowed; when one is thrown,
                // setRecordInfo is not called for that click.
                try {
                    getRecordProcess(CaptureBtnComponent.this).onFinishClick();
                    // Hands the controller's record model to the edit session after the finish
                    // handling.
                    EditSessionManager.getInstance().setRecordInfo(controller.getRecordModel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Delete is debounced the same way, and a failure in onDeleteClick is only printed.
        recordModel.mDeleteVideoBtn.setOnClickListener(new RecordProcessComponent.GuardedClickListener() {

            @Override
            public void onGuardedClick(View v) {
                if (CommonUtils.isFastClick(800)) {
                    return;
                }
                try {
                    getRecordProcess(CaptureBtnComponent.this).onDeleteClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing without a controller. In states 2 and 3 a live recording is paused, otherwise
     * recording starts; any other state starts recording. Starting goes through startCountdown
     * when mCaptureReadyMode > 0, else straight to startCaptureVideo. Example: state 3, not
     * recording, mCaptureReadyMode 3 leads to startCountdown.
     */
    public void onCaptureBtnClick() {
        if (null == controller) {
            return;
        }


        MLog.info("CaptureBtnComponent", "onCaptureBtnClick " + controller.getCaptureState());
        if (controller.getCaptureState() == 2
                || controller.getCaptureState() == 3) {
                // recording,pause
                if(controller.isRecordingNow()){
                    if (getRecordProcessComponent() != null) {
                        getRecordProcessComponent().pauseCaptureVideo();
                    }

                }else
                {
                    if(recordModel.mCaptureReadyMode > 0){
                        if (getRecordProcessComponent() != null) {
                            getRecordProcessComponent().startCountdown();
                        }
                    }else{
                        if (getRecordProcessComponent() != null) {
                            getRecordProcessComponent().startCaptureVideo();
                        }
                    }
                }
        } else {
            if(recordModel.mCaptureReadyMode > 0){
                if (getRecordProcessComponent() != null) {
                    getRecordProcessComponent().startCountdown();
                }
            }else{
                if (getRecordProcessComponent() != null) {
                    getRecordProcessComponent().startCaptureVideo();
                }
            }
        }
    }

    public void onRecordHide() {
        MLog.info("CaptureBtnComponent", "recordHideBtn");
    }

    public void showAllButtons() {
        MLog.info("CaptureBtnComponent", "CaptureBtn showAllBtn");
        captureButton.setVisibility(View.VISIBLE);
    }

    /**
     * These press helpers forward to dragViewLayout only when it is set, so calls made before
     * setRootView are dropped.
     */
    public void startPointPress() {
        MLog.info("CaptureBtnComponent", "startPointPress");
        if (null != dragViewLayout) {
            dragViewLayout.startPointPress();
        }
    }

    public void stopLongPress() {
        MLog.info("CaptureBtnComponent", "stopLongPress");
        if (null != dragViewLayout) {
            dragViewLayout.stopLongPress();
        }
    }

    public void stopPointPress() {
        MLog.info("CaptureBtnComponent", "stopPointPress");
        if (null != dragViewLayout) {
            dragViewLayout.stopPointPress();
        }
    }

    /**
     * Views, and recordModel's finish and delete buttons, must be assigned before
     * initCaptureListeners, which posts the SVGA load and sets listeners on them.
     */
    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);

        captureButton = rootView.findViewById(R.id.button_capture_video);
        dragViewLayout = rootView.findViewById(R.id.capture_control_area);
        dragViewLayout.setPresenter(controller);
        dragViewLayout.setRecordModel(recordModel);

        recordModel.mFinishBtn = rootView.findViewById(R.id.finish_record);
        recordModel.mDeleteVideoBtn = rootView.findViewById(R.id.delete_record);

        initCaptureListeners();
    }

    /**
     * Removes a queued SVGA load or retry so the runnable does not run against a destroyed
     * component.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mainHandler != null) {
            mainHandler.removeCallbacks(svgaRunnable);
        }
    }

    /**
     * Capture state 7 resumes through RecordProcessComponent.resumeAfterPause. Every other state
     * is forced to 2 and the drag layout is put through ensureStart(true).
     */
    @Override
    public void onRecordResume() {
        super.onRecordResume();

        if (controller.getCaptureState() == 7) {
            getRecordProcessComponent().resumeAfterPause();
        } else {
            controller.setCaptureState(2);
            if (dragViewLayout != null) {
                dragViewLayout.ensureStart(true);
            }
        }

    }

    /**
     * Puts the drag layout through ensureStop(true) when recording stops.
     */
    @Override
    public void onRecordStop() {
        super.onRecordStop();
        if (dragViewLayout != null) {
            dragViewLayout.ensureStop(true);
        }
    }

    /**
     * Message-bus pause request. It acts only while recording and goes through onCaptureBtnClick,
     * which pauses when the capture state is 2 or 3.
     */
    @MessageBinding
    public void onCallPauseRecordEvent(CallPauseRecordEvent evt) {
        if (controller.isRecordingNow()) {
            onCaptureBtnClick();
        }
    }

    /**
     * Message-bus start request, ignored while recording. It applies a tap's directory and storage
     * checks but not its duration, enabled-flag or fast-click checks, then starts as a tap with
     * status 0.
     */
    @MessageBinding
    public void onCallStartRecordEvent(CallStartRecordEvent evt) {
        if (!controller.isRecordingNow()) {
            if (!ensureVideoDirExists()) {
                ToastUtil.showToast(activity.getString(R.string.failed_to_mkdir_for_record));
                Logger.error("CaptureBtnComponent", "Video Dir Create Failed, return");
                return;
            }
            if (!checkAvailableStorage()) {
                return;
            }
            recordModel.mCaptureButtonStatus = 0;
            onCaptureBtnClick();
        }
    }

    /**
     * Static bridges the anonymous listeners use to reach the outer instance's checks and
     * component lookup.
     */
    public static boolean isVideoDirReady(CaptureBtnComponent host) {
        return host.ensureVideoDirExists();
    }

    public static boolean hasEnoughStorage(CaptureBtnComponent host) {
        return host.checkAvailableStorage();
    }

    public static RecordProcessComponent getRecordProcess(CaptureBtnComponent host) {
        return host.getRecordProcessComponent();
    }
}

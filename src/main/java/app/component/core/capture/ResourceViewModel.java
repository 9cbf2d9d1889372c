/*
 * Turns capture-control events from the callback manager into changes on the recording screen,
 * storing flags on the shared RecordModel or in its own fields. Widget updates are posted to a
 * main-looper Handler as fixed Runnable fields, and each runnable reads the current field values
 * when it runs, so the newest values win. Components are looked up by name through
 * recordComponentManager at run time, and most updates are skipped when a component is missing.
 * The constructor registers the listener, and release() unregisters it and clears pending posts.
 * notifySpeedChange sends speed changes back the other way as JSON.
 */
package app.component.core.capture;

import android.os.Handler;
import android.os.Looper;

import com.bi.minivideo.main.camera.record.event.CallPauseRecordEvent;
import com.bi.minivideo.main.camera.record.event.CallStartRecordEvent;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.bi.minivideo.main.camera.record.lua.LuaCallBackManager;
import com.bi.minivideo.main.camera.record.lua.capture.LuaCaptureEvent;
import com.bi.minivideo.main.camera.record.lua.capture.LuaCaptureEventListener;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.yy.mobile.util.log.MLog;

import app.core.main.camera.record.component.record.RecordPresenter;
import app.core.main.camera.record.component.setting.RecordSettingFragment;
import app.component.manager.filter.FilterComponent;
import app.component.manager.preview.RecordPreviewComponent;
import app.component.manager.speedbar.SpeedBarComponent;
import app.video.main.camera.record.module.component.topbar.TopBarComponent;
import app.gson.GsonUtil;

import java.util.ArrayList;

import tv.athena.core.sly.Sly;

public class ResourceViewModel
{

    /**
     * Looks up the component each call rather than caching it, so it can return null while that
     * component is absent; callers check for null before use.
     */
    public final TopBarComponent getTopBarComponent () {
        return (TopBarComponent) recordModel.recordComponentManager.findComponent("TopBarComponent");
    }


    /**
     * Raw index from the last speed-bar event; -99 means keep the current speed mode.
     */
    public int speedBarIndex;
    public int countDownIndex;
    public int filterIndex;
    public int filterEnable;
    /**
     * Replaced on each speed-bar event and passed whole to the speed bar; it is only read on the
     * main thread inside updateSpeedBar.
     */
    public ArrayList<Integer> disabledIndexes = new ArrayList<>();
    /**
     * Bound to the main looper so component updates run on the UI thread whatever thread delivers
     * the event.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public RecordModel recordModel;
    public int maxTimeIndex = 0;
    public LuaCallBackManager callbackManager;
    public RecordPresenter recordController;
    public CaptureStateListener listener;

    public interface CaptureStateListener {
        void onMusicButtonChanged();
    }

    /**
     * Each callback either sets a flag directly or stores values and posts the matching runnable.
     * A value of -1 in enable or visible fields means leave that setting as it is.
     */
    public LuaCaptureEventListener captureListener = new LuaCaptureEventListener() {

        @Override
        public void onTouchAble(LuaCaptureEvent.TouchEvent event) {
            recordModel.touchEnable = event.enable == 1;
        }


        @Override
        public void onPauseRecord(LuaCaptureEvent.PauseRecordEvent event) {
            Sly.Companion.postMessage(new CallPauseRecordEvent());
        }

        @Override
        public void onStartRecord(LuaCaptureEvent.StartRecordEvent event) {
            Sly.Companion.postMessage(new CallStartRecordEvent());
        }

        @Override
        public void onPreviewBtnAble(LuaCaptureEvent.PreviewBtnEvent event) {
            recordModel.previewBtnEnable = (event.enable == 1);     //0是false，1是true
            handler.post(previewRunnable);
        }

        @Override
        public void onMusicBtnAble(LuaCaptureEvent.MusicBtnEvent event) {
            // The listener is called before musicBtnEnable is updated, so anything it reads from
            // recordModel right away still holds the old value.
            if (listener != null) {
                listener.onMusicButtonChanged();
            }

            recordModel.musicBtnEnable = event.enable == 1;       //0是false，1是true
            handler.post(musicRunnable);

        }

        @Override
        public void onFlashLight(LuaCaptureEvent.FlashLightEvent event) {
            // When isFacing is 1 the flash request is ignored entirely.
            if (recordModel.isFacing == 1) {
                return;
            }
            // Toggles only when the requested state differs from isFlashOn, so a repeated request
            // of the current state does nothing.
            if (event.open != (recordModel.isFlashOn ? 1 : 0)) {
                if (getTopBarComponent() != null) {
                    getTopBarComponent().setFlashOn(event.open == 1);  //1打开，  0关闭
                }
            }
        }

        @Override
        public void onCountDown(LuaCaptureEvent.CountDownEvent event) {  //0- 6； 1-3； 2-0
            if (event.setIndex == 0) {
                countDownIndex = 6;
            } else if (event.setIndex == 1) {
                countDownIndex = 3;
            } else {
                countDownIndex = 0;
            }
            handler.post(countDownRunnable);
        }

        @Override
        public void onFocusAble(LuaCaptureEvent.FocusEvent event) {
            recordModel.focusEnable = (event.enable == 1);      //0是false，1是true
        }

        @Override
        public void onSpeedBar(LuaCaptureEvent.SpeedBarEvent event) {
            if (event.visible != -1) {
                recordModel.isSpeedOn = (event.visible == 1);       //0是false，1是true
            }

            speedBarIndex = event.setIndex;
            disabledIndexes.clear();
            if (event.disableIndex != null) {
                disabledIndexes.addAll(event.disableIndex);
            }
            handler.post(speedBarRunnable);
        }

        @Override
        public void onCamera(LuaCaptureEvent.CameraEvent event) {
            // The switch is posted only when the current isFacing equals event.position; otherwise
            // the event has no effect.
            if (recordModel.isFacing == event.position) {
                handler.post(cameraRunnable);
            }
        }

        @Override
        public void onCaptureBtn(LuaCaptureEvent.CaptureBtnEvent event) {
            recordModel.captureBtnEnable = event.clickable == 1;
            recordModel.captureBtnEnableHint = event.hint;
        }

        @Override
        public void onFilter(LuaCaptureEvent.FilterEvent event) {
            filterEnable = event.enable;
            filterIndex = event.setIndex;
            handler.post(filterRunnable);
        }

        @Override
        public void onCaptureMaxTime(LuaCaptureEvent.CaptureMaxTimeEvent event) {
            // With enable at -1 both the flag and maxTimeIndex are left alone and nothing is
            // posted.
            if (event.enable != -1) {
                recordModel.captureMaxTimeEnable = event.enable == 1;
            }

            if (event.enable != -1) {
                maxTimeIndex = event.setIndex;
                handler.post(maxTimeRunnable);
            }

            // This static flag is only ever set to true here; nothing in this class turns it back
            // off.
            if (event.enable == 1) {
                RecordSettingFragment.stickerGameMode = true;
            }
        }
    };

    /**
     * Runnables are held in fields so release() can remove exactly these instances with
     * removeCallbacks.
     */
    public Runnable speedBarRunnable = () -> {
            updateSpeedBar();
    };

    public Runnable maxTimeRunnable = new Runnable() {

        @Override
        public void run() {
            if (getTopBarComponent() != null) {
                getTopBarComponent().updateCaptureMaxTime(maxTimeIndex);
            }
        }
    };

    public Runnable countDownRunnable = () -> {
            updateCountDown();
    };

    public Runnable cameraRunnable = () -> {
            updateCamera();
    };

    public Runnable musicRunnable = () -> {
            updateMusicEntry();
    };

    public Runnable previewRunnable = () -> {
            updatePreviewButton();
    };

    public Runnable filterRunnable = () -> {
            updateFilter();
    };

    /**
     * Registers captureListener at once, so events can arrive before the caller stores this
     * object; release() must be called to unregister it.
     */
    public ResourceViewModel(RecordModel recordModel, RecordPresenter recordController, LuaCallBackManager callBackManager) {
        this.recordModel = recordModel;
        this.recordController = recordController;
        this.callbackManager = callBackManager;
        callBackManager.addListener(captureListener);
    }

    private void updateSpeedBar() {
        // The lookup is repeated below for the cast; only this first result is null-checked.
        if (recordModel.recordComponentManager.findComponent("SpeedBarComponent") == null) {
            MLog.error("LuaCaptureDelegate", "SpeedBarComponent is null");
            return;
        }
        SpeedBarComponent speedBarComponent = (SpeedBarComponent)recordModel.recordComponentManager.findComponent("SpeedBarComponent");
        if (recordModel.isSpeedOn) {
            speedBarComponent.showSpeedBar();
        } else {
            speedBarComponent.hideSpeedBar();
        }
        // Disabled indexes are applied before the mode is set, and that happens even when
        // visibility did not change.
        speedBarComponent.disableIndexes(disabledIndexes);

        // Example: raw index 1 becomes speed mode 3, while -99 skips setSpeedMode and keeps the
        // current mode.
        if (speedBarIndex != -99) {
            int setIndex = speedBarIndex + 2;   //-2=0, -1=1, 0=2, ... 5=7
            speedBarComponent.setSpeedMode(setIndex);
        }
        ((TopBarComponent) recordModel.recordComponentManager.findComponent("TopBarComponent")).updateSpeedIcon(recordModel.isSpeedOn);//根据lua控制调整状态
    }

    private void updateCountDown() {
        if (getTopBarComponent() != null) {
            getTopBarComponent().saveCaptureReadyMode(countDownIndex);
        }
    }

    private void updateCamera() {
        if (getTopBarComponent() != null) {
            getTopBarComponent().switchCamera();
        }
    }

    private void updateMusicEntry() {
        MusicEntryComponent musicComponent = (MusicEntryComponent) recordModel.recordComponentManager.findComponent("MusicEntryComponent");
        if (musicComponent != null) {
            // Enabled refreshes the music entry and disabled resets its view; with no component
            // registered the event is dropped.
            if (recordModel.musicBtnEnable) {
                musicComponent.refreshMusic();
            } else {
                musicComponent.resetView();
            }
        }
    }

    private void updatePreviewButton() {
        RecordPreviewComponent previewComponent = (RecordPreviewComponent) recordModel.recordComponentManager.findComponent("RecordPreviewComponent");
        if (previewComponent != null) {
            previewComponent.setPreviewBtnEnable(recordModel.previewBtnEnable);
        }
    }

    private void updateFilter() {
        FilterComponent filterComponent = (FilterComponent) recordModel.recordComponentManager.findComponent("RecordFilterComponent");
        if (filterComponent != null) {
            // A negative index leaves the filter position unchanged, and filterEnable -1 leaves
            // the enabled state unchanged. The two are applied independently.
            if (filterIndex >= 0) {
                filterComponent.setFilterPosition(filterIndex);
            }
            if (filterEnable != -1) {
                // Passes an empty callback because nothing here waits for the filter change to
                // complete.
                filterComponent.setFilterEnabled(filterEnable == 1, () -> {});
            }
        }
    }

    /**
     * Clears every pending post before unregistering, so no queued runnable touches components
     * after release; the Handler field itself is kept.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(speedBarRunnable);
            handler.removeCallbacks(countDownRunnable);
            handler.removeCallbacks(cameraRunnable);
            handler.removeCallbacks(musicRunnable);
            handler.removeCallbacks(previewRunnable);
            handler.removeCallbacks(filterRunnable);
            handler.removeCallbacks(maxTimeRunnable);
        }
        callbackManager.removeListener(captureListener);
    }

    public void notifySpeedChange(int newValue, int oldValue) {
        // Only positive new values are reported. The event carries code 1999 and the previous
        // value in setIndex, serialized to JSON for the presenter.
        if (newValue > 0) {
            LuaCaptureEvent.OnSpeedChangeEvent event = new LuaCaptureEvent.OnSpeedChangeEvent();
            event.event = 1999;
            event.setIndex = oldValue;
            recordController.setGameWithJson(newValue, GsonUtil.jsonObjToString(event));
        }
    }

    public void setListener(CaptureStateListener listener1) {
        listener = listener1;
    }
}

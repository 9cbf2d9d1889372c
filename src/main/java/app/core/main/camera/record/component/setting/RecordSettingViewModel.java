/*
 * Holds the recording-settings state as LiveData. recordModel carries the shared RecordModel, and
 * each setter publishes one choice (delay, beauty, max time, shadow, seek position) for observers
 * elsewhere. Every setter uses setValue, so callers must be on the main thread. shadowEnabled is a
 * SingleLiveEvent rather than a plain MutableLiveData.
 */
package app.core.main.camera.record.component.setting;

import androidx.lifecycle.MutableLiveData;

import com.bi.minivideo.main.camera.record.model.RecordModel;

import app.livedata.event.SingleLiveEvent;
import app.cache.call.CallViewModelLite;

public class RecordSettingViewModel extends CallViewModelLite {
    public MutableLiveData<RecordModel> recordModel = new MutableLiveData<>();
    public MutableLiveData<Integer> delaySecondsData = new MutableLiveData<>();
    public MutableLiveData<Boolean> beautyEnabled = new MutableLiveData<>();
    public MutableLiveData<Integer> maxTimeModeData = new MutableLiveData<>();
    public SingleLiveEvent<Boolean> shadowEnabled = new SingleLiveEvent<>();

    public MutableLiveData<Integer> seekProgress = new MutableLiveData<>();
    public MutableLiveData<Boolean> resetRequest = new MutableLiveData<>();

    /**
     * Null until a RecordModel has been set.
     */
    public RecordModel getRecordModel() {
        if (this.recordModel == null) {
            return null;
        }
        return this.recordModel.getValue();
    }

    public void seekTo(int progress) {
        seekProgress.setValue(progress);
    }

    public void setBeautyEnabled(boolean isOpen) {
        beautyEnabled.setValue(isOpen);
    }

    public void setDelaySeconds(int delaySeconds) {
        delaySecondsData.setValue(delaySeconds);
    }


    /**
     * Receives the maximum duration in milliseconds, 15000 or 60000, from onMaxTimeSelected.
     */
    public void setMaxTimeMode(int checkedId) {
        maxTimeModeData.setValue(checkedId);
    }

    /**
     * Mutates the current model in place, then sets the same object again so observers run. Does
     * nothing when no model is set.
     */
    public void updateCaptureMaxTime(int maxTimeMode) {
        if (recordModel.getValue() != null) {
            recordModel.getValue().mCaptureMaxTimeMode = maxTimeMode;
            recordModel.setValue(recordModel.getValue());
        }
    }

    public void setShadowEnabled(boolean isShadowOn) {
        shadowEnabled.setValue(isShadowOn);
    }
}

/*
 * Keeps the status in a plain field that updateStatus writes silently; notifyChanged posts the
 * current field value to the LiveData, so observers see a status only after it has been both
 * stored and announced.
 */
package app.core.video.camera.record.component.manager.game;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bi.minivideo.main.camera.record.component.game.RecordGameComponent;

/**
 * GameComponentHost kept in a LiveData: observers of getStatus() get the status when
 * notifyChanged() publishes it.
 */
public class GameComponentState implements GameComponentHost {
    public final RecordGameComponent component;
    private final MutableLiveData<Integer> statusData = new MutableLiveData<>();
    private int status;

    public GameComponentState(RecordGameComponent component) {
        this.component = component;
    }

    @Override
    public void updateStatus(int status) {
        this.status = status;
    }

    @Override
    public void notifyChanged() {
        // postValue hands the value to the main thread, and several posts before delivery collapse
        // into the latest one.
        statusData.postValue(status);
    }

    public LiveData<Integer> getStatus() {
        return statusData;
    }
}

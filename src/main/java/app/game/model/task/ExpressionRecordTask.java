/*
 * Drives preloading of expression materials for recording. It acts as the view of an
 * ExpressionRecordPresenter and relays the presenter's callbacks to a PreloadComponent and an
 * optional listener. The constructor attaches the task to the presenter. preloadMaterials stores
 * the parameters, announces each material id to the listener, hands the ids to the presenter and
 * starts loading. Later status callbacks read progress for param.materialId back from the
 * presenter, and release passes cleanup to the presenter.
 */
package app.game.model.task;

import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.PreloadComponent;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.preload.ExpressionRecordPresenter;
import com.yy.mobile.util.log.MLog;

import app.util.permission.ToastUtil;

import game.download.GameView;

import io.reactivex.Observable;

public class ExpressionRecordTask extends BaseTask implements GameView {

    public ExpressionRecordPresenter presenter;
    public PreloadComponent preloadComponent;
    public ExpressionRecordListener listener;
    public RecordGameParam param;

    public ExpressionRecordTask(ExpressionRecordPresenter presenter,
                                PreloadComponent preloadComponent) {
        this.presenter = presenter;
        this.preloadComponent = preloadComponent;
        presenter.attachView(this);
    }

    /**
     * A non-empty mArrayMaterialIds takes precedence over materialId, and each id gets its own
     * onAutoSelect. Call this before status callbacks arrive, since onStatusChanged dereferences
     * the stored param. It returns null, not a stream.
     */
    public Observable preloadMaterials(RecordGameParam param) {
        this.param = param;
        int materialId = param.materialId;
        int[] arrayMaterialIds = param.mArrayMaterialIds;
        if (arrayMaterialIds != null && arrayMaterialIds.length > 0) {
            for (int i : arrayMaterialIds) {
                if (listener != null) {
                    listener.onAutoSelect(i);
                }
            }
            presenter.setMaterialIds(arrayMaterialIds);
            presenter.startLoad();
        } else {
            if (listener != null) {
                listener.onAutoSelect(materialId);
            }
            presenter.setMaterialId(materialId);
            presenter.startLoad();
        }
        return null;
    }

    public void setListener(ExpressionRecordListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void release() {
        presenter.release();
    }

    @Override
    public void showLoading() {
        preloadComponent.showLoading(1);
    }

    /**
     * Besides hiding the loading UI, this shows the game-not-found toast.
     */
    @Override
    public void hideLoading() {
        ToastUtil.showRes(R.string.game_not_found);
        preloadComponent.hide();
    }

    @Override
    public void showGameData(GameData gameData) {
        MLog.info("ExpressionRecord", "onDataBack gameData:" + gameData);
    }

    @Override
    public void showPath(String path) {
        MLog.info("ExpressionRecord", "showToast msg:" + path);
    }

    /**
     * Hides the preload UI and reports the ready item's id to the listener.
     */
    @Override
    public void onGameReady(GameItem item) {
        preloadComponent.hide();
        if (listener != null) {
            listener.onItemSelected(item.id);
        }
    }

    /**
     * Progress is always read for param.materialId, even when several ids were loaded, and both
     * arguments are ignored. A value of 100 also hides the preload UI.
     */
    @Override
    public void onStatusChanged(int status, int index) {
        if (presenter != null) {
            GameItem game = presenter.getGameItem(param.materialId);
            MLog.info("ExpressionRecord", "updateItem progress:" + game.progeress);
            preloadComponent.updateProgress(game.progeress);
            if (listener != null) {
                listener.onProgress(game.progeress);
            }
            if (game.progeress == 100) {
                preloadComponent.hide();
            }
        }
    }

    @Override
    public void onProgress(int progress, int count) {
        MLog.info("ExpressionRecord", "autoSelectItem position:" + progress + " type:" + count);
    }

    /**
     * Shows msg, hides the preload UI, then forwards msg to the listener.
     */
    @Override
    public void onError(String msg) {
        ToastUtil.show(msg);
        preloadComponent.hide();
        if (listener != null) {
            listener.onError(msg);
        }
    }

    /**
     * Callbacks to the owner; every call site in this class checks for null, so clearListener can
     * detach the listener at any time.
     */
    public interface ExpressionRecordListener {
        void onItemSelected(int materialId);

        void onAutoSelect(int materialId);

        void onProgress(int progress);

        void onError(String msg);
    }
}

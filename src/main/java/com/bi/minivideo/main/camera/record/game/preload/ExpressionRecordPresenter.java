package com.bi.minivideo.main.camera.record.game.preload;

import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.yy.mobile.util.log.MLog;

import app.game.model.GameModel;

import game.download.FetchMaterialZipHelper;
import game.download.GameView;

/**
 * Loads the game (expression) list and downloads the materials the record screen was opened
 * with, reporting to one GameView: showLoading when loading starts, showGameData when the list is
 * there, onStatusChanged for each download step, onGameReady once a material is on disk,
 * hideLoading when a material is not in the list and onError on failures.
 */
public class ExpressionRecordPresenter implements GameModel.GameListener {
    private static final String TAG = "ExpressionRecordPresenter";

    public final GameModel model;
    public GameView view;
    public int[] materialIds = new int[0];

    public ExpressionRecordPresenter() {
        this(new GameModel());
    }

    public ExpressionRecordPresenter(GameModel model) {
        this.model = model;
    }

    public void attachView(GameView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void setMaterialId(int materialId) {
        materialIds = materialId > 0 ? new int[]{materialId} : new int[0];
    }

    public void setMaterialIds(int[] ids) {
        materialIds = ids != null ? ids.clone() : new int[0];
    }

    /** Loads the list (from memory, cache or the server) and then the chosen materials. */
    public void startLoad() {
        if (view != null) {
            view.showLoading();
        }
        model.setListener(this);
        if (model.hasGameData()) {
            onDataReady(model.gameData, 0);
        } else {
            model.load();
        }
    }

    public GameItem getGameItem(int id) {
        return model.findItemById(id);
    }

    @Override
    public void onDataReady(GameData gameData, int dataType) {
        if (view == null) {
            return;
        }
        view.showGameData(gameData);
        for (int i = 0; i < materialIds.length; i++) {
            GameItem item = model.findItemById(materialIds[i]);
            if (item == null) {
                MLog.info(TAG, "material not found: " + materialIds[i]);
                view.hideLoading();
                return;
            }
            final int index = i;
            model.requestItemDownload(item, message -> onDownloadState(message, index));
        }
    }

    @Override
    public void onError(int dataType) {
        if (view != null) {
            view.onError("Could not load the effect list");
        }
    }

    private void onDownloadState(FetchMaterialZipHelper.StateMessage message, int index) {
        GameItem item = message.item;
        if (view == null || item == null) {
            return;
        }
        switch (message.type) {
            case 2:
            case 3:
            case 5:
                item.downloadState = 1;
                view.onStatusChanged(message.type, index);
                break;
            case 4:
            case 7:
                item.downloadState = 2;
                item.progeress = 100;
                view.onStatusChanged(message.type, index);
                view.onGameReady(item);
                break;
            case 8:
                item.downloadState = 0;
                view.onError(message.arg == 100 ? "No network connection" : "Could not download the effect");
                break;
            default:
                break;
        }
    }

    public void release() {
        model.setListener(null);
        if (model.requestSubscription != null) {
            model.requestSubscription.dispose();
        }
        if (model.cacheSubscription != null) {
            model.cacheSubscription.dispose();
        }
        view = null;
    }
}

package com.bi.minivideo.main.camera.record.game.preload;

import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.OnCancelGameEvent;
import com.bi.minivideo.main.camera.record.game.event.OnDownloadCompleteEvent;
import com.bi.minivideo.main.camera.record.game.event.OnDownloadProgressEvent;
import com.bi.minivideo.main.camera.record.game.event.OnExpressionDownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.OnSelectGameEvent;
import com.bi.minivideo.main.camera.record.game.event.OnUpdateAllEvent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.orangefilter.OFEventCallBackManager;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.log.MLog;

import java.util.List;
import java.util.Map;

import app.core.main.camera.record.component.record.RecordPresenter;
import app.game.model.GameModel;
import app.game.model.data.GameDataState;
import app.game.model.data.GameDataUtils;

import game.download.FetchMaterialZipHelper;
import game.download.GameView;

import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * Loads the game (expression) list and downloads the materials the record screen was opened
 * with, reporting to one GameView: showLoading when loading starts, showGameData when the list is
 * there, onStatusChanged for each download step, onGameReady once a material is on disk,
 * hideLoading when a material is not in the list and onError on failures. For the record screen's
 * game panel it also selects a tapped game, downloads its package and applies it to the camera's
 * effects (controller) and the expression service.
 */
public class ExpressionRecordPresenter implements GameModel.GameListener {
    private static final String TAG = "ExpressionRecordPresenter";

    public final GameModel model;
    public GameView view;
    public int[] materialIds = new int[0];
    /** The record screen's camera presenter and model the panel applies games to (null for the preload). */
    public RecordPresenter controller;
    public RecordModel recordModel;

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

    public List<GameDataState> getGroups(GroupExpandJson.ExpressionType type) {
        return model.getGroups(type);
    }

    /** The type's games by group id. */
    public Map<Integer, List<GameItem>> getGameItems(GroupExpandJson.ExpressionType type) {
        return model.getItemsMap(type);
    }

    /** Position of game expressionId within group groupId, -1 when it is not there. */
    public int findItemPosition(GroupExpandJson.ExpressionType type, int groupId, int expressionId) {
        List<GameItem> items = model.getItemsForGroup(type, groupId);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == expressionId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Drops the list and asks the server again (new materials from the effect debug link). */
    public void reloadExpressions(GroupExpandJson.ExpressionType type) {
        model.gameData = null;
        model.setListener(this);
        model.loadFromRemote();
    }

    /** Selects the index-th effect game of the list, as if tapped. */
    public void selectDefaultIndex(int index) {
        List<GameItem> items = model.getItems(GroupExpandJson.ExpressionType.EFFECT);
        if (index >= 0 && index < items.size()) {
            selectItem(items.get(index).position, items.get(index));
        }
    }

    /**
     * A game was tapped: it becomes the one selected game of its type, and once its package is on
     * disk (downloaded now if needed) it is applied.
     */
    public void selectItem(int position, GameItem item) {
        for (GameItem other : model.getItems(item.type)) {
            if (other != item && other.isSelected) {
                other.isSelected = false;
                updateItem(other);
            }
        }
        item.isSelected = true;
        updateItem(item);
        if (item.downloadState == 2) {
            applyItem(item);
        } else if (item.downloadState != 1) {
            item.downloadState = 1;
            model.requestItemDownload(item, this::onPanelDownloadState);
        }
    }

    /** Unselects every game of the list. */
    public void cancelSelection() {
        for (GroupExpandJson.ExpressionType type : GroupExpandJson.ExpressionType.values()) {
            for (GameItem item : model.getItems(type)) {
                item.isSelected = false;
            }
        }
        Sly.Companion.postMessage(new OnUpdateAllEvent());
    }

    /** Takes the applied game of this type off the camera. */
    public void clearExpression(GroupExpandJson.ExpressionType type) {
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        if (core != null) {
            core.setCurrentExpression(null, type);
            if (type == GroupExpandJson.ExpressionType.EFFECT) {
                core.setIsUsingGameExpression(false);
            } else {
                core.setIsUsingMusicExpression(false);
            }
        }
        if (recordModel != null && type == GroupExpandJson.ExpressionType.EFFECT) {
            recordModel.currentGameID = 0;
        }
        if (controller != null) {
            controller.applyStickerEffect("", type, new OFEventCallBackManager());
        }
        Sly.Companion.postMessage(new OnCancelGameEvent(type));
    }

    private void updateItem(GameItem item) {
        if (view != null) {
            view.onStatusChanged(item.position, item.categoryID);
        }
    }

    private void onPanelDownloadState(FetchMaterialZipHelper.StateMessage message) {
        GameItem item = message.item;
        if (item == null) {
            return;
        }
        switch (message.type) {
            case 2:
            case 3:
            case 5:
                item.downloadState = 1;
                updateItem(item);
                Sly.Companion.postMessage(new OnDownloadProgressEvent(item, false));
                break;
            case 4:
            case 7:
                item.downloadState = 2;
                item.progeress = 100;
                updateItem(item);
                Sly.Companion.postMessage(new OnDownloadCompleteEvent(item, false));
                if (item.isSelected) {
                    applyItem(item);
                }
                break;
            case 8:
                item.downloadState = 3;
                item.progeress = 0;
                updateItem(item);
                Sly.Companion.postMessage(new OnExpressionDownloadErrorEvent());
                if (view != null) {
                    view.onError(message.arg == 100 ? "No network connection" : "Could not download the effect");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The game's unpacked effect goes to the camera's effects and becomes the expression service's
     * current one of its type; a game expression (operation type 5) also becomes the running game.
     */
    private void applyItem(GameItem item) {
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        boolean game = item.getGameBean() != null && "5".equals(item.getGameBean().operationType);
        if (core != null) {
            core.setCurrentExpression(GameDataUtils.toExpressionInfo(item), item.type);
            if (item.type == GroupExpandJson.ExpressionType.EFFECT) {
                core.setIsUsingGameExpression(game);
            } else {
                core.setIsUsingMusicExpression(true);
            }
        }
        if (recordModel != null && item.type == GroupExpandJson.ExpressionType.EFFECT) {
            recordModel.currentGameID = game ? item.id : 0;
        }
        if (controller != null) {
            controller.applyStickerEffect(item.unzipPath, item.type, new OFEventCallBackManager());
        }
        Sly.Companion.postMessage(new OnSelectGameEvent());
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

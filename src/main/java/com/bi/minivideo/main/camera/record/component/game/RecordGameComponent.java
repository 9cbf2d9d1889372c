/*
 * Hosts the game and expression features of the record screen. setRootView first builds a
 * LuaCallBackManager, then the entry, preload and EnterGameManager pieces, then the view delegates
 * and Lua panel controller that receive that manager. Page and recording lifecycle callbacks fan
 * out to those objects, each behind a null check, because onDestroy releases them and nulls most
 * of them. Opening a game from the entry view or restoring it also prepares recording: the music
 * path goes to IExpressionCore, and the record UI and local-video entry are hidden. Other
 * components are reached by key through the component manager.
 */
package com.bi.minivideo.main.camera.record.component.game;

import android.view.View;
import android.view.ViewStub;

import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.delegate.ExpressionViewDelegate;
import com.bi.minivideo.main.camera.record.delegate.GameExpressionViewDelegate;
import com.bi.minivideo.main.camera.record.game.PreloadComponent;
import com.bi.minivideo.main.camera.record.game.compoent.ExpressionEntryComponent;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.bi.minivideo.main.camera.record.game.entry.EnterGameManager;
import com.bi.minivideo.main.camera.record.game.event.OnCancelGameEvent;
import com.bi.minivideo.main.camera.record.game.event.OnSelectGameEvent;
import com.bi.minivideo.main.camera.record.lua.LuaCallBackManager;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.log.MLog;

import app.component.manager.RecordComponent;
import app.core.video.camera.record.component.manager.game.GameComponentHost;
import app.core.video.camera.record.component.manager.game.GameComponentState;
import app.component.manager.material.MaterialMvEntryComponent;
import app.video.main.camera.record.module.component.topbar.TopBarComponent;
import app.component.manager.local.LocalVideoComponent;
import app.component.core.capture.ResourceViewModel;
import app.component.core.panel.RecordLuaPanelController;
import app.game.model.task.ExpressionRecordTask;
import app.wellato.RecordStatistics;

import app.log.Logger;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;

/**
 * 录屏 游戏组件管理
 *
 */
public class RecordGameComponent extends RecordComponent<GameComponentHost> {

    public ExpressionViewDelegate expressionViewDelegate;
    public ExpressionEntryComponent entryComponent;
    public PreloadComponent preloadComponent;
    public GameExpressionViewDelegate gameExpressionViewDelegate;
    public ResourceViewModel luaCaptureDelegate;
    /**
     * Shared with gameExpressionViewDelegate, luaCaptureDelegate and luaPanelController, so it
     * must exist before initDelegates runs; onDestroy clears it last.
     */
    @Deprecated
    public LuaCallBackManager callBackManager;

    public RecordLuaPanelController luaPanelController;

    /**
     * Built in initGameManager. bindGameListener and onGameEntryClick use it without a null check,
     * so they rely on setRootView having run first.
     */
    public EnterGameManager gameManager;

    @Override
    public String getKey() {
        return "RecordGameComponent";
    }

    public final void initLuaCallBackManager() {
        callBackManager = new LuaCallBackManager();
    }

    /**
     * Needs callBackManager from initLuaCallBackManager. The listener set on luaCaptureDelegate
     * reaches luaPanelController through its field, so that field must be set by the time the
     * listener fires.
     */
    public final void initDelegates(View view) {
        expressionViewDelegate = new ExpressionViewDelegate(controller, recordModel, activity);
        expressionViewDelegate.setComponentManager(manager);

        gameExpressionViewDelegate = new GameExpressionViewDelegate(recordModel, controller, callBackManager);
        gameExpressionViewDelegate.setComponentManager(manager);

        luaCaptureDelegate = new ResourceViewModel(recordModel, controller, callBackManager);
        luaCaptureDelegate.setListener(() -> {
            cancelLuaTasks();
        });

        luaPanelController = new RecordLuaPanelController(recordModel, controller, callBackManager, view, activity);
    }

    private void cancelLuaTasks(){
        luaPanelController.cancelPendingTasks();
    }

    /**
     * Preload must come before the game manager, which receives preloadComponent in its
     * constructor.
     */
    public final void initComponents(View view) {
        initEntryComponent(view);
        initPreloadComponent(view);
        initGameManager();
    }


    /**
     * RecordProcessComponent is resolved once here and passed into the manager, and init() runs
     * right after construction.
     */
    public final void initGameManager() {
        gameManager = new EnterGameManager(activity, getRecordProcessComponent(), controller, preloadComponent, recordModel);
        gameManager.init();
    }

    public final void initPreloadComponent(View view) {
        ViewStub vsDownloading = view.findViewById(R.id.vs_downloading);
        preloadComponent = new PreloadComponent(vsDownloading);
    }

    /**
     * Clicks on the entry views are routed to onGameEntryClick.
     */
    public final void initEntryComponent(View view) {
        entryComponent = new ExpressionEntryComponent(view);
        entryComponent.setViewsClickListener((v) -> onGameEntryClick(v));
    }


    @Override
    public GameComponentState createState() {
        return new GameComponentState(this);
    }

    /**
     * Creation order is callback manager, then entry, preload and game manager, then the delegates
     * that take the callback manager.
     */
    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);

        initLuaCallBackManager();
        initComponents(rootView);
        initDelegates(rootView);
    }

    /**
     * The game's record time mode is applied before the record listener is bound.
     */
    @Override
    public void onStart() {
        applyRecordTimeMode();
        bindGameListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onResume();
        }

        if (expressionViewDelegate != null) {
            expressionViewDelegate.onStart();
        }

        if (gameManager != null) {
            gameManager.onResume();
        }

        if(luaPanelController != null){
            luaPanelController.onResume();
        }

    }

    /**
     * Releases the game manager and sub-components, then releases each delegate and the panel
     * controller and nulls them so later lifecycle callbacks skip them. Listeners on the callback
     * manager are removed last, after every object that was given it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gameManager != null) {
            gameManager.onDestroy();
        }

        if (entryComponent != null) {
            entryComponent.release();
        }

        if (preloadComponent != null) {
            preloadComponent.release();
        }

        if (expressionViewDelegate != null) {
            expressionViewDelegate.release();
            expressionViewDelegate = null;
        }

        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.release();
            gameExpressionViewDelegate = null;
        }

        if (luaCaptureDelegate != null) {
            luaCaptureDelegate.release();
            luaCaptureDelegate = null;
        }

        if (luaPanelController != null) {
            luaPanelController.release();
            luaPanelController = null;
        }

        if (callBackManager != null) {
            callBackManager.removeAllListeners();
            callBackManager = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onPause();
        }

        if (expressionViewDelegate != null) {
            expressionViewDelegate.onPause();
        }

        if(luaPanelController != null){
            luaPanelController.onPause();
        }

    }

    /**
     * 页面生命周期onStop，组件生命周期onStop
     */
    @Override
    public void onStop() {
        super.onStop();

        if (expressionViewDelegate != null) {
            expressionViewDelegate.switchToCaptureMode();
        }

        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onStop();
        }

        if(luaPanelController != null){
            luaPanelController.resetAll();
        }

    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();

        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onRecordStart();
        }

        if (expressionViewDelegate != null) {
            expressionViewDelegate.requestRecordMode();
        }
    }

    /**
     * Pause asks the expression view for preview mode; onRecordResume refreshes its extended info
     * instead of requesting record mode again.
     */
    @Override
    public void onRecordPause() {
        if (expressionViewDelegate != null) {
            expressionViewDelegate.requestPreviewMode();
        }
    }

    @Override
    public void onRecordResume() {
        super.onRecordResume();

        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onRecordResume();
        }

        if (expressionViewDelegate != null) {
            expressionViewDelegate.updateExpressionExtendInfo();
        }
    }

    /**
     * On stop, the expression view gets onResume, the Lua panel controller is paused, and the game
     * manager is notified last.
     */
    @Override
    public void onRecordStop() {
        super.onRecordStop();

        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onRecordStop();
        }

        if (expressionViewDelegate != null) {
            expressionViewDelegate.onResume();
        }

        if(luaPanelController != null){
            luaPanelController.onPause();
        }

        if (gameManager != null) {
            gameManager.onRecordStop();
        }
    }

    /**
     * Sets the component state's status to 0 and notifies its observers when a clip starts; no
     * delegate is called here.
     */
    @Override
    public void onClipStart() {

        getState().updateStatus(0);
        getState().notifyChanged();
    }


    @Override
    public void onClipEnd() {
        super.onClipEnd();

        if (expressionViewDelegate != null) {
            expressionViewDelegate.restoreExpression();
        }

        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onClipEnd();
        }

        // 结束一次分段
        if (gameManager != null) {
            // The game manager hears of the clip end after the expression view has restored its
            // expression and the game delegate has handled it.
            gameManager.onClipEnd();
        }

    }

    @Override
    public void onCapture() {
        super.onCapture();
        if (expressionViewDelegate != null) {
            expressionViewDelegate.resumeMusicPlayback();
        }
    }


    public final void resetLuaPanels(){
        if(luaPanelController != null){
           luaPanelController.resetPanels();
        }
    }

    /**
     * Cancelling a game and selecting one both reset the Lua panels through the same path.
     */
    @MessageBinding
    public void onClear(OnCancelGameEvent evt) {
        resetLuaPanels();
    }

    @MessageBinding
    public void onIemClick(OnSelectGameEvent evt) {
        resetLuaPanels();
    }

    /**
     * Runs only while the game panel is hidden, so prepareGameRecording is not repeated for a
     * panel already on screen.
     */
    public void restoreGame() {
        if (gameManager != null && !gameManager.isShowing()) {
            gameManager.show();
            prepareGameRecording();
        }
    }

    /** Preloads the material(s) the record screen was opened with (see RecordActivity). */
    public void applyMaterial(String materialId, String materialIds) {
        if (gameManager != null) {
            gameManager.applyMaterial(materialId, materialIds);
        }
    }

    public void cancelGame() {
        if (gameManager != null) {
            gameManager.cancelGame();
        }
    }

    /**
     * 点击游戏
     */
    private void onGameEntryClick(View view) {
        // A tap within 800 of the previous one is ignored. Otherwise the panel is shown, recording
        // is prepared, the click is reported, the material MV entry is reset and the entry view is
        // refreshed.
        if (CommonUtils.isFastClick(800)) {
            return;
        }

        Logger.info("RecordGameComponent", "game onclick");
        gameManager.show();
        prepareGameRecording();
        RecordStatistics.reportExpressBtnClick();

        refreshMaterialMvEntry();

        entryComponent.refresh();
    }

    public ExpressionEntryComponent getEntryComponent() {
        return entryComponent;
    }

    /**
     * Registers recordListener. Then, unless the capture state is 2, an already-selected game gets
     * prepareGameRecording so the record UI is hidden from the start.
     */
    public final void bindGameListener() {
        gameManager.setRecordListener(recordListener);
        if(controller != null) {
            if (controller.getCaptureState() != 2) {
                // 说明准备录制
                if (gameManager.isGameSelected()) {
                    prepareGameRecording();
                }
            }
        }
    }



    /**
     * A recordTimeMode below 0 leaves the maximum time untouched. Modes 0 and 1 are passed
     * unchanged to TopBarComponent.updateCaptureMaxTime, so mode 1 gives updateCaptureMaxTime(1).
     * Any other value is only logged.
     */
    public final void applyRecordTimeMode() {
        if(null == gameManager){
            return;
        }

        RecordGameParam param = gameManager.getGameParam();
        MLog.info("RecordGameComponent", "setRecordDuringMode:" + param.recordTimeMode);

        if(param.recordTimeMode < 0){
            return;
        }

        TopBarComponent topBarComponent = (TopBarComponent) manager.getComponent("TopBarComponent");
        if(topBarComponent == null){
            MLog.error("RecordGameComponent", "TopBarComponent is null!");
            return;
        }

        if(param.recordTimeMode == 0){
            topBarComponent.updateCaptureMaxTime(0);
        }else if(1 == param.recordTimeMode) {
            topBarComponent.updateCaptureMaxTime(1);
        }else {
            MLog.info("RecordGameComponent", "unknow record time mode:" + param.recordTimeMode);
        }
    }

    /**
     * The music path goes to the expression service first. The record UI and local-video entry are
     * hidden only when their components are registered.
     */
    public final void prepareGameRecording() {
        IExpressionCore svc = Axis.Companion.getService(IExpressionCore.class);
        svc.setCurrentMusicPath(recordModel.mMusicPath);
        RecordProcessComponent recordProcessComponent = getRecordProcessComponent();
        if(recordProcessComponent != null){
            recordProcessComponent.hideRecordUi();
        }
        LocalVideoComponent localVideoComponent = getLocalVideoComponent();
        if(localVideoComponent != null){
            localVideoComponent.hideEntry();
        }
    }

    public final LocalVideoComponent getLocalVideoComponent() {
        return (LocalVideoComponent) manager.getComponent("LocalVideoComponent");
    }

    public final RecordProcessComponent getRecordProcessComponent() {
        return (RecordProcessComponent) manager.getComponent("RecordProcessComponent");
    }

    /**
     * 给游戏或者其他通知变速
     */
    public void onSpeedChanged(int speed) {
        // Lua is notified only when both luaCaptureDelegate and gameExpressionViewDelegate are
        // set; the speed is sent with recordModel.currentGameID.
        if (luaCaptureDelegate != null && gameExpressionViewDelegate != null) {
            luaCaptureDelegate.notifySpeedChange(recordModel.currentGameID, speed);
        }

        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onSpeedChanged();
        }

        if (expressionViewDelegate != null) {
            expressionViewDelegate.updateMusicSpeed();
        }
    }

    /**
     * Returns true only when a showing game panel was dismissed, telling the caller whether
     * anything was closed.
     */
    public boolean dismissGameIfShowing() {
        if (gameManager != null && gameManager.isShowing()) {
            gameManager.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Only onAutoSelect changes state: it makes the music entry unclickable and sets
     * isExpressionProcessing. The other callbacks only log.
     */
    public ExpressionRecordTask.ExpressionRecordListener recordListener = new ExpressionRecordTask.ExpressionRecordListener() {
        @Override
        public void onProgress(int progress) {
            MLog.debug("RecordGameComponent", "onProcessing");
        }

        @Override
        public void onAutoSelect(int materialId) {
            MLog.info("RecordGameComponent", "onProcessStart:" + materialId);
            //禁止放开点击事件
            ((MusicEntryComponent) manager.getComponent("MusicEntryComponent")).setEntryClickable(false);
            recordModel.isExpressionProcessing = true;
        }

        @Override
        public void onItemSelected(int materialId) {

            MLog.info("RecordGameComponent", "onProcessSuc:" + materialId);

        }

        @Override
        public void onError(String key) {
            MLog.info("RecordGameComponent", "onError:" + key);
        }
    };



    /**
     * Dropped when no game manager exists yet.
     */
    public void sendGameEvent(String key, String data) {
        if (gameManager != null) {
            gameManager.sendGameEvent(key, data);
        }
    }


    /**
     * Resets the component registered as NewMaterialMvEntryComponent only when it is a
     * MaterialMvEntryComponent; a component that is missing or of another type is left alone.
     */
    public final void refreshMaterialMvEntry() {
        RecordComponent entryComponent = manager.getComponent("NewMaterialMvEntryComponent");
        if(entryComponent == null){
            return;
        }

        if(!(entryComponent instanceof MaterialMvEntryComponent)){
            return;
        }

        MaterialMvEntryComponent materialMvEntryComponent = (MaterialMvEntryComponent) entryComponent;
        materialMvEntryComponent.reset();
    }
}

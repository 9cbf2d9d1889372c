/*
 * Drives games (expressions) on the record screen. init attaches a preload presenter and reads the
 * launch materials into gameParam. applyMaterial replaces gameParam and preloads the materials and
 * music through the PreloadComponent. show builds the game list once, wired to this screen's
 * controller and model, and dismiss hides both the list and the preload view. cancelGame clears
 * the chosen expressions and resets the model's game id, after which sendGameEvent sends nothing.
 */
package com.bi.minivideo.main.camera.record.game.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.game.PreloadComponent;
import com.bi.minivideo.main.camera.record.game.compoent.GameComponent;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.OnCancelGameEvent;
import com.bi.minivideo.main.camera.record.game.event.OnClearSelectEvent;
import com.bi.minivideo.main.camera.record.game.preload.ExpressionRecordPresenter;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.log.MLog;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.core.main.camera.record.component.record.RecordPresenter;
import app.game.model.task.ExpressionRecordTask;

import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * Entry of games (expressions) on the record screen: reads the materials the screen was opened
 * with (the "bundle" extra with "materialId" / "materialIds"), preloads them and their music
 * through the PreloadComponent, shows and dismisses the game list (GameComponent, whose games are
 * applied to this screen's camera) and cancels the chosen game.
 */
public class EnterGameManager {
    private static final String TAG = "EnterGameManager";

    public Activity activity;
    public RecordProcessComponent recordProcessComponent;
    public RecordPresenter controller;
    public PreloadComponent preloadComponent;
    public RecordModel recordModel;
    public ExpressionRecordTask.ExpressionRecordListener recordListener;
    /**
     * Starts as a new param so that getGameParam has a value before init or applyMaterial runs.
     * init keeps this value when the intent has no "bundle" extra.
     */
    public RecordGameParam gameParam = new RecordGameParam();
    public GameComponent gameComponent;

    public EnterGameManager(Activity activity, RecordProcessComponent recordProcessComponent, RecordPresenter controller,
                            PreloadComponent preloadComponent, RecordModel recordModel) {
        this.activity = activity;
        this.recordProcessComponent = recordProcessComponent;
        this.controller = controller;
        this.preloadComponent = preloadComponent;
        this.recordModel = recordModel;
    }

    public void init() {
        if (preloadComponent != null) {
            preloadComponent.attach(new ExpressionRecordPresenter());
        }
        Intent intent = activity != null ? activity.getIntent() : null;
        // If any link is missing (no activity, no intent or no "bundle" extra), gameParam stays
        // unchanged.
        Bundle bundle = intent != null ? intent.getBundleExtra("bundle") : null;
        if (bundle != null) {
            gameParam = toParam(bundle.getString("materialId"), bundle.getString("materialIds"));
        }
    }

    /** Preloads the given material(s); materialIds is a comma-separated list that wins when non-empty. */
    public void applyMaterial(String materialId, String materialIds) {
        // gameParam is replaced even when there is no preload component, so getGameParam always
        // reflects the last call.
        gameParam = toParam(materialId, materialIds);
        if (preloadComponent == null) {
            return;
        }
        // Passes whatever recordListener is set at this moment, so setRecordListener has to be
        // called first for a listener to reach the preload.
        preloadComponent.show(gameParam, recordListener);
        // Music is loaded only when musicId is positive. toParam sets no music id, so this depends
        // on the value a new RecordGameParam carries.
        if (gameParam.musicId > 0) {
            preloadComponent.loadMusicItem(gameParam);
        }
    }

    public RecordGameParam getGameParam() {
        return gameParam;
    }

    public void setRecordListener(ExpressionRecordTask.ExpressionRecordListener listener) {
        this.recordListener = listener;
    }

    public boolean isShowing() {
        return gameComponent != null && gameComponent.isShowing();
    }

    /** Opens the game list in the record screen's expression_fragment container. */
    public void show() {
        // Showing needs a fragment manager, so a plain Activity shows nothing.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        if (gameComponent == null) {
            // The list is built against the activity's content view. The presenter below receives
            // the controller and model as they are at this first show, and later shows reuse both.
            gameComponent = GameComponent.newInstance(activity.findViewById(android.R.id.content));
            ExpressionRecordPresenter presenter = new ExpressionRecordPresenter();
            presenter.controller = controller;
            presenter.recordModel = recordModel;
            gameComponent.setPresenter(presenter);
        }
        gameComponent.showComponent(((FragmentActivity) activity).getSupportFragmentManager());
    }

    public void dismiss() {
        if (gameComponent != null && activity instanceof FragmentActivity) {
            gameComponent.hideComponent(((FragmentActivity) activity).getSupportFragmentManager());
        }
        if (preloadComponent != null) {
            preloadComponent.hide();
        }
    }

    /** A game counts as chosen while the model has a current game or the expression service uses one. */
    public boolean isGameSelected() {
        // This is checked first, so a model game id above zero answers without looking up the
        // expression service.
        if (recordModel != null && recordModel.currentGameID > 0) {
            return true;
        }
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        return core != null && core.isUsingGameExpression();
    }

    /** Drops the chosen game and expressions and tells the entry buttons. */
    public void cancelGame() {
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        if (core != null) {
            // Clears both EFFECT and MUSIC_MAGIC and then the game flag. Together with the id
            // reset below, this makes isGameSelected return false.
            core.setCurrentExpression(null, GroupExpandJson.ExpressionType.EFFECT);
            core.setCurrentExpression(null, GroupExpandJson.ExpressionType.MUSIC_MAGIC);
            core.setIsUsingGameExpression(false);
        }
        if (recordModel != null) {
            // Zero makes sendGameEvent skip every later event until a new game id is set.
            recordModel.currentGameID = 0;
        }
        // Posted even when the service is missing. RecordGameComponent's binder routes
        // OnCancelGameEvent to its onClear.
        Sly.Companion.postMessage(new OnCancelGameEvent(GroupExpandJson.ExpressionType.EFFECT));
        Sly.Companion.postMessage(new OnClearSelectEvent());
    }

    /** Sends {key: data} to the running game. */
    public void sendGameEvent(String key, String data) {
        if (controller == null || recordModel == null || recordModel.currentGameID <= 0) {
            return;
        }
        try {
            // For example, key "event" with data "clipEnd" sends {"event":"clipEnd"} to the game
            // with the model's current id.
            controller.setGameWithJson(recordModel.currentGameID, new JSONObject().put(key, data).toString());
        } catch (JSONException e) {
            MLog.error(TAG, "sendGameEvent " + key, e);
        }
    }

    public void onResume() {
    }

    public void onRecordStop() {
        sendGameEvent("event", "recordStop");
    }

    public void onClipEnd() {
        sendGameEvent("event", "clipEnd");
    }

    public void onDestroy() {
        if (preloadComponent != null) {
            preloadComponent.detach();
        }
        // After this, sendGameEvent returns at once because controller is null.
        activity = null;
        recordProcessComponent = null;
        controller = null;
        recordListener = null;
    }

    private static RecordGameParam toParam(String materialId, String materialIds) {
        RecordGameParam param = new RecordGameParam();
        // materialId is parsed on its own, is 0 when empty or not a number, and is kept alongside
        // the list.
        param.materialId = parse(materialId);
        // For "12, x, -3, 7" the parts parse to 12, 0, -3 and 7, and only the positive ids 12 and
        // 7 are kept.
        if (!TextUtils.isEmpty(materialIds)) {
            List<Integer> ids = new ArrayList<>();
            for (String part : materialIds.split(",")) {
                int id = parse(part.trim());
                if (id > 0) {
                    ids.add(id);
                }
            }
            // If no valid id remains, the array is left as a new RecordGameParam has it.
            if (!ids.isEmpty()) {
                param.mArrayMaterialIds = new int[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    param.mArrayMaterialIds[i] = ids.get(i);
                }
            }
        }
        return param;
    }

    private static int parse(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Text that is not a whole number, or that falls outside the int range, also gives 0,
            // and toParam then drops it because it keeps only ids above zero.
            return 0;
        }
    }
}

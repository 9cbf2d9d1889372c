package com.bi.minivideo.main.camera.record.delegate;

import com.bi.minivideo.main.camera.record.lua.LuaCallBackManager;
import com.bi.minivideo.main.camera.record.model.RecordModel;

import org.json.JSONException;
import org.json.JSONObject;

import app.component.manager.ComponentManager;
import app.core.main.camera.record.component.record.RecordPresenter;

/**
 * Tells the game (Lua expression) that is running on the record screen about the screen's life:
 * each change is sent to the current game as {"event": name} through RecordPresenter.
 */
public class GameExpressionViewDelegate {
    public RecordModel recordModel;
    public RecordPresenter controller;
    public LuaCallBackManager callBackManager;
    public ComponentManager componentManager;

    public GameExpressionViewDelegate(RecordModel recordModel, RecordPresenter controller, LuaCallBackManager callBackManager) {
        this.recordModel = recordModel;
        this.controller = controller;
        this.callBackManager = callBackManager;
    }

    public void setComponentManager(ComponentManager componentManager) {
        this.componentManager = componentManager;
    }

    public void onResume() {
        send("resume");
    }

    public void onPause() {
        send("pause");
    }

    public void onStop() {
        send("stop");
    }

    public void onRecordStart() {
        send("recordStart");
    }

    public void onRecordResume() {
        send("recordResume");
    }

    public void onRecordStop() {
        send("recordStop");
    }

    public void onClipEnd() {
        send("clipEnd");
    }

    public void onSpeedChanged() {
        send("speedChanged");
    }

    public void release() {
        recordModel = null;
        controller = null;
        callBackManager = null;
        componentManager = null;
    }

    /** Nothing is sent without a running game (currentGameID 0 or less). */
    private void send(String event) {
        if (controller == null || recordModel == null || recordModel.currentGameID <= 0) {
            return;
        }
        try {
            controller.setGameWithJson(recordModel.currentGameID, new JSONObject().put("event", event).toString());
        } catch (JSONException ignored) {
            // put with a String key and value does not throw
        }
    }
}

package com.bi.minivideo.main.camera.record.delegate;

import android.app.Activity;

import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.orangefilter.OFEventCallBackManager;
import com.bi.minivideo.main.events.IExpressionClient_cancelFaceSticker_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_decompressFaceStickerFileSuccess_EventArgs;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.log.MLog;

import app.component.manager.ComponentManager;
import app.core.main.camera.record.component.record.RecordPresenter;
import app.expression.core.ExpressionExtInfo;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * Keeps the expressions (face sticker and music magic) chosen on the record screen applied to the
 * camera effects while the screen moves between preview, recording and capture, and re-applies
 * them when the screen comes back or a segment is clipped.
 */
public class ExpressionViewDelegate {
    private static final String TAG = "ExpressionViewDelegate";
    public static final int MODE_PREVIEW = 0;
    public static final int MODE_RECORD = 1;
    public static final int MODE_CAPTURE = 2;

    public RecordPresenter controller;
    public RecordModel recordModel;
    public Activity activity;
    public ComponentManager componentManager;
    public int mode = MODE_PREVIEW;
    public boolean paused;

    public ExpressionViewDelegate(RecordPresenter controller, RecordModel recordModel, Activity activity) {
        this.controller = controller;
        this.recordModel = recordModel;
        this.activity = activity;
        Sly.Companion.subscribe(this);
    }

    public void setComponentManager(ComponentManager componentManager) {
        this.componentManager = componentManager;
    }

    public void onStart() {
        paused = false;
        restoreExpression();
    }

    public void onPause() {
        paused = true;
    }

    /** Back from a recording: the screen previews again. */
    public void onResume() {
        paused = false;
        requestPreviewMode();
    }

    public void switchToCaptureMode() {
        mode = MODE_CAPTURE;
    }

    public void requestRecordMode() {
        mode = MODE_RECORD;
    }

    public void requestPreviewMode() {
        mode = MODE_PREVIEW;
    }

    /** Sends the current expressions to the effects again, so their extend info is up to date. */
    public void updateExpressionExtendInfo() {
        applyCurrent(GroupExpandJson.ExpressionType.EFFECT);
        applyCurrent(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
    }

    /** Re-applies every expression still chosen (after a clip or when the screen starts again). */
    public void restoreExpression() {
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        if (core == null) {
            return;
        }
        for (GroupExpandJson.ExpressionType type : GroupExpandJson.ExpressionType.values()) {
            ExpressionInfo info = core.getCurrentExpression(type);
            if (info != null && core.checkSketchExpression(info)) {
                core.restoreSketchExpression(info);
            }
            applyCurrent(type);
        }
    }

    /** The music magic plays again after a capture. */
    public void resumeMusicPlayback() {
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        if (core != null && core.isUsingMusicExpression()) {
            applyCurrent(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        }
    }

    /** The recording speed changed: the effects follow the model's speed. */
    public void updateMusicSpeed() {
        if (controller != null && recordModel != null) {
            controller.setSpeed(recordModel.mSpeed);
        }
    }

    /**
     * A sticker of the sticker panel was unpacked (or a draft's restored): the one in use goes on the
     * camera preview from its folder, and the panel takes taps again.
     */
    @MessageBinding
    public void onStickerUnpacked(IExpressionClient_decompressFaceStickerFileSuccess_EventArgs args) {
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        if (core != null) {
            core.setIsProcessingSticker(false);
        }
        ExpressionExtInfo extInfo = args.getMExpressionExtInfo();
        if (!args.getShouldUse() || controller == null || extInfo == null || extInfo.filePath == null) {
            return;
        }
        GroupExpandJson.ExpressionType type = extInfo.expressionInfo == null
                ? GroupExpandJson.ExpressionType.EFFECT : extInfo.expressionInfo.getEffectType();
        controller.applyStickerEffect(extInfo.filePath, type, new OFEventCallBackManager());
    }

    /** The sticker was taken off in the panel: its effect leaves the preview. */
    @MessageBinding
    public void onStickerCancelled(IExpressionClient_cancelFaceSticker_EventArgs args) {
        if (controller != null) {
            controller.applyStickerEffect("", args.getType(), null);
        }
    }

    public void release() {
        Sly.Companion.unSubscribe(this);
        controller = null;
        recordModel = null;
        activity = null;
        componentManager = null;
    }

    private void applyCurrent(GroupExpandJson.ExpressionType type) {
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        if (core == null || controller == null) {
            return;
        }
        ExpressionInfo info = core.getCurrentExpression(type);
        if (info == null || info.mImgId == null) {
            return;
        }
        try {
            controller.applyExpression(Integer.parseInt(info.mImgId), type);
        } catch (NumberFormatException e) {
            MLog.error(TAG, "bad expression id " + info.mImgId);
        }
    }
}

package com.bi.minivideo.main.events;

import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;

import tv.athena.core.sly.SlyMessage;

/** The face sticker of the given kind was taken off (the sticker panel's "none" cell or a second tap). */
public final class IExpressionClient_cancelFaceSticker_EventArgs implements SlyMessage {

    private final String mOperationType;

    private final GroupExpandJson.ExpressionType mType;

    public IExpressionClient_cancelFaceSticker_EventArgs(String operationType, GroupExpandJson.ExpressionType type) {
        this.mOperationType = operationType;
        this.mType = type;
    }

    public String getOperationType() {
        return mOperationType;
    }

    public GroupExpandJson.ExpressionType getType() {
        return mType;
    }
}

/*
 * Immutable SlyMessage that carries a shouldUse flag and an ExpressionExtInfo, both fixed in the
 * constructor and only read through the getters.
 */
package com.bi.minivideo.main.events;

import app.expression.core.ExpressionExtInfo;

import tv.athena.core.sly.SlyMessage;

public final class IExpressionClient_decompressFaceStickerFileSuccess_EventArgs implements SlyMessage {

    private final boolean mShouldUse;

    private final ExpressionExtInfo mMExpressionExtInfo;

    public IExpressionClient_decompressFaceStickerFileSuccess_EventArgs(boolean shouldUse, ExpressionExtInfo expressionExtInfo) {
        this.mShouldUse = shouldUse;
        this.mMExpressionExtInfo = expressionExtInfo;
    }

    public ExpressionExtInfo getMExpressionExtInfo() {
        return mMExpressionExtInfo;
    }

    public boolean getShouldUse() {
        return mShouldUse;
    }

}

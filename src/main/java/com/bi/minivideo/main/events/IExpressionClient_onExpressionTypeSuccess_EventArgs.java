/*
 * An immutable Sly message that wraps the loaded list of sticker tabs; the constructor stores the
 * list reference and getTypeInfos returns that same list.
 */
package com.bi.minivideo.main.events;

import com.bi.minivideo.main.expression.ExpressionTypeInfo;

import java.util.ArrayList;

import tv.athena.core.sly.SlyMessage;

/** The face sticker tabs (types) have loaded. */
public final class IExpressionClient_onExpressionTypeSuccess_EventArgs implements SlyMessage {

    private final ArrayList<ExpressionTypeInfo> mTypeInfos;

    public IExpressionClient_onExpressionTypeSuccess_EventArgs(ArrayList<ExpressionTypeInfo> typeInfos) {
        this.mTypeInfos = typeInfos;
    }

    public ArrayList<ExpressionTypeInfo> getTypeInfos() {
        return mTypeInfos;
    }
}

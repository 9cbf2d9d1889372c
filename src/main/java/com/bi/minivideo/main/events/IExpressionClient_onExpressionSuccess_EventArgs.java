/*
 * An immutable Sly message that pairs one loaded sticker list with the tab id it belongs to; both
 * values are set once in the constructor and only read back through the getters.
 */
package com.bi.minivideo.main.events;

import com.bi.minivideo.main.expression.ExpressionInfo;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/** The face stickers of one sticker tab (typeId) have loaded. */
public final class IExpressionClient_onExpressionSuccess_EventArgs implements SlyMessage {

    private final List<ExpressionInfo> mExpressions;

    private final String mTypeId;

    /**
     * Only the list reference is stored, so later changes the sender makes to that list show
     * through getMExpressions.
     */
    public IExpressionClient_onExpressionSuccess_EventArgs(List<ExpressionInfo> expressions, String typeId) {
        this.mExpressions = expressions;
        this.mTypeId = typeId;
    }

    public List<ExpressionInfo> getMExpressions() {
        return mExpressions;
    }

    public String getTypeId() {
        return mTypeId;
    }
}

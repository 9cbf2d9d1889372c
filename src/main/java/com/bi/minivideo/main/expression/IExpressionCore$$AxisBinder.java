/*
 * Lets Axis build the IExpressionCore implementation: each buildAxisPoint call creates a new
 * ExpressionCoreImpl, whatever class argument it gets.
 */
package com.bi.minivideo.main.expression;

import app.expression.core.ExpressionCoreImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.bi.minivideo.main.expression.IExpressionCore (registered by app.expression.core.ExpressionCoreImpl)
 */
public final class IExpressionCore$$AxisBinder implements AxisProvider<IExpressionCore> {
    @Override
    public IExpressionCore buildAxisPoint(Class<IExpressionCore> axisPointClass) {
        return new ExpressionCoreImpl();
    }
}

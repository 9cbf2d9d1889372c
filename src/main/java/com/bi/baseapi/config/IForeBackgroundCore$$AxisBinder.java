/*
 * Binds IForeBackgroundCore to ForeBackgroundCoreImpl: Axis calls buildAxisPoint to get the
 * implementation of the interface.
 */
package com.bi.baseapi.config;

import app.core.config.ForeBackgroundCoreImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.bi.baseapi.config.IForeBackgroundCore (registered by app.core.config.ForeBackgroundCoreImpl)
 */
public final class IForeBackgroundCore$$AxisBinder implements AxisProvider<IForeBackgroundCore> {
    @Override
    public IForeBackgroundCore buildAxisPoint(Class<IForeBackgroundCore> axisPointClass) {
        // Each call builds a new ForeBackgroundCoreImpl; axisPointClass is never read.
        return new ForeBackgroundCoreImpl();
    }
}

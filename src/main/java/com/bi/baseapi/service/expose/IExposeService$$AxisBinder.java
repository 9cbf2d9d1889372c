/*
 * Binds IExposeService to ExposeServiceImpl: Axis calls buildAxisPoint to get the implementation
 * of the interface.
 */
package com.bi.baseapi.service.expose;

import com.bi.minivideo.expose.ExposeServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.bi.baseapi.service.expose.IExposeService (registered by com.bi.minivideo.expose.ExposeServiceImpl)
 */
public final class IExposeService$$AxisBinder implements AxisProvider<IExposeService> {
    @Override
    public IExposeService buildAxisPoint(Class<IExposeService> axisPointClass) {
        // Each call builds a new ExposeServiceImpl; axisPointClass is never read.
        return new ExposeServiceImpl();
    }
}

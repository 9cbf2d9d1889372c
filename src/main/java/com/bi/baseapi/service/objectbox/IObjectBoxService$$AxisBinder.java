/*
 * Binds IObjectBoxService to ObjectBoxServiceImpl: Axis calls buildAxisPoint to get the
 * implementation of the interface.
 */
package com.bi.baseapi.service.objectbox;

import app.objectbox.base.ObjectBoxServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.bi.baseapi.service.objectbox.IObjectBoxService (registered by app.objectbox.base.ObjectBoxServiceImpl)
 */
public final class IObjectBoxService$$AxisBinder implements AxisProvider<IObjectBoxService> {
    @Override
    public IObjectBoxService buildAxisPoint(Class<IObjectBoxService> axisPointClass) {
        // Each call constructs a separate ObjectBoxServiceImpl; axisPointClass is never read.
        return new ObjectBoxServiceImpl();
    }
}

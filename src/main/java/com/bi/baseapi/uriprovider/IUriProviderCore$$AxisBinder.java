/*
 * Binds IUriProviderCore to UriProviderCoreImpl: Axis calls buildAxisPoint to get the
 * implementation of the interface.
 */
package com.bi.baseapi.uriprovider;

import app.uri.UriProviderCoreImpl;
import tv.athena.core.axis.AxisProvider;

/**
 * @see com.bi.baseapi.uriprovider.IUriProviderCore (registered by app.uri.UriProviderCoreImpl)
 */
public final class IUriProviderCore$$AxisBinder implements AxisProvider<IUriProviderCore> {
    @Override
    public IUriProviderCore buildAxisPoint(Class<IUriProviderCore> axisPointClass) {
        // Each call builds a new UriProviderCoreImpl; axisPointClass is never read.
        return new UriProviderCoreImpl();
    }
}

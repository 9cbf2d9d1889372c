/*
 * Supplies ShortLinkService on request, building a fresh ShortLinkServiceImpl each call and
 * ignoring the class argument.
 */
package com.ai.fly.video;

import app.net.ShortLinkServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class ShortLinkService$$AxisBinder implements AxisProvider<ShortLinkService> {
    @Override
    public final ShortLinkService buildAxisPoint(final Class<ShortLinkService> axisPointClass) {
        return new ShortLinkServiceImpl();
    }
}

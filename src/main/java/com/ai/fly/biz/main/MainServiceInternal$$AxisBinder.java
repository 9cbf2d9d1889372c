package com.ai.fly.biz.main;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds MainServiceInternal to MainServiceInternalImpl; each call builds a new instance.
 */
public final class MainServiceInternal$$AxisBinder implements AxisProvider<MainServiceInternal> {
    @Override
    public MainServiceInternal buildAxisPoint(Class<MainServiceInternal> serviceClass) {
        return new MainServiceInternalImpl();
    }
}

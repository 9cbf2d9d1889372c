/*
 * Supplies SettingService to the axis lookup, creating a new SettingServiceImpl on every
 * buildAxisPoint call.
 */
package com.ai.fly.settings;

import app.cleanup.SettingServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class SettingService$$AxisBinder implements AxisProvider<SettingService> {
    @Override
    public SettingService buildAxisPoint(Class<SettingService> axisPoint) {
        return new SettingServiceImpl();
    }
}

/*
 * Supplies the Axis framework with its TemplateSessionManager, a concrete class here, by
 * constructing a new one on each call.
 */
package com.dralavo.velrenix;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.dralavo.velrenix.TemplateSessionManager (registered under its own class)
 */
public final class TemplateSessionManager$$AxisBinder implements AxisProvider<TemplateSessionManager> {
    @Override
    public TemplateSessionManager buildAxisPoint(Class<TemplateSessionManager> axisPointClass) {
        return new TemplateSessionManager();
    }
}

/*
 * Supplies TemplateService to the axis provider lookup, returning a new TemplateServiceImpl on
 * every buildAxisPoint call and ignoring the class argument.
 */
package com.dralavo.velrenix;

import app.velrenix.TemplateServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class TemplateService$$AxisBinder implements AxisProvider<TemplateService> {

    @Override
    public TemplateService buildAxisPoint(Class<TemplateService> axisPointClz) {
        return new TemplateServiceImpl();
    }

}

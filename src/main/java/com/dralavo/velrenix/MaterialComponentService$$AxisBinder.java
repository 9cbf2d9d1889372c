/*
 * Supplies the Axis framework with its MaterialComponentService by building a new
 * MaterialComponentServiceImpl from app.velrenix on each call.
 */
package com.dralavo.velrenix;

import app.velrenix.MaterialComponentServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * @see app.velrenix.MaterialComponentServiceImpl (registered under MaterialComponentService)
 */
public final class MaterialComponentService$$AxisBinder implements AxisProvider<MaterialComponentService> {
    @Override
    public MaterialComponentService buildAxisPoint(Class<MaterialComponentService> axisPointClass) {
        return new MaterialComponentServiceImpl();
    }
}

/*
 * Supplies Axis with a new MaterialHomeServiceImpl on each buildAxisPoint call; the class argument
 * is not read.
 */
package com.ai.fly.material.home;

import app.material.home.MaterialHomeServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class MaterialHomeService$$AxisBinder implements AxisProvider<MaterialHomeService> {
    @Override
    public MaterialHomeService buildAxisPoint(Class<MaterialHomeService> serviceClz) {
        return new MaterialHomeServiceImpl();
    }
}

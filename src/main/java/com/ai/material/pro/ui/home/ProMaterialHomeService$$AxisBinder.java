/*
 * Each buildAxisPoint call returns a new ProProMaterialHomeServiceImpl, and the class argument
 * passed in is not read.
 */
package com.ai.material.pro.ui.home;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.ai.material.pro.ui.home.ProMaterialHomeService (registered by ProProMaterialHomeServiceImpl)
 */
public final class ProMaterialHomeService$$AxisBinder implements AxisProvider<ProMaterialHomeService> {
    @Override
    public ProMaterialHomeService buildAxisPoint(Class<ProMaterialHomeService> axisPointClass) {
        return new ProProMaterialHomeServiceImpl();
    }
}

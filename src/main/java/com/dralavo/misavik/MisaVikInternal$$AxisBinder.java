/*
 * Supplies the Axis framework with its MisaVikInternal by building a new MisaVikInternalImpl on
 * each call; the class argument is not read.
 */
package com.dralavo.misavik;

import tv.athena.core.axis.AxisProvider;

/**
 * @see com.dralavo.misavik.MisaVikInternal (registered by MisaVikInternalImpl)
 */
public final class MisaVikInternal$$AxisBinder implements AxisProvider<MisaVikInternal> {
    @Override
    public MisaVikInternal buildAxisPoint(Class<MisaVikInternal> axisPointClass) {
        return new MisaVikInternalImpl();
    }
}

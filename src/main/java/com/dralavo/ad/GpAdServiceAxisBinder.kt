/*
 * Builds a fresh GpAdServiceImpl each time the axis lookup asks for a GpAdService.
 */
package com.dralavo.ad

import app.ads.core.GpAdServiceImpl
import tv.athena.core.axis.AxisProvider

class `GpAdService$$AxisBinder` : AxisProvider<GpAdService> {

    override fun buildAxisPoint(clazz: Class<GpAdService>): GpAdService {
        return GpAdServiceImpl()
    }
}

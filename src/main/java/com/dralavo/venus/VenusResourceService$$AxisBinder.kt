package com.dralavo.venus

import tv.athena.core.axis.AxisProvider

class `VenusResourceService$$AxisBinder` : AxisProvider<VenusResourceService> {

    /**
     * Every call builds a new VenusResourceServiceImpl; Axis caches the one it asks for.
     */
    override fun buildAxisPoint(clazz: Class<VenusResourceService>): VenusResourceService {
        return VenusResourceServiceImpl()
    }
}

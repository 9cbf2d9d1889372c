package com.dralavo.venus

import tv.athena.core.axis.AxisProvider

class `VenusResourceInternal$$AxisBinder` : AxisProvider<VenusResourceInternal> {

    /**
     * Every call builds a new VenusResourceInternal; Axis caches the one it asks for.
     */
    override fun buildAxisPoint(clazz: Class<VenusResourceInternal>): VenusResourceInternal {
        return VenusResourceInternal()
    }
}

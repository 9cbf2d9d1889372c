/*
 * Supplies the ResourceSelectorService implementation to Axis service lookup; each buildAxisPoint
 * call ignores the class argument and constructs a new ResourceSelectorServiceImpl.
 */
package com.yy.bimodule.resourceselector.resource

import app.picker.ui.ResourceSelectorServiceImpl

import tv.athena.core.axis.AxisProvider

class `ResourceSelectorService$$AxisBinder` : AxisProvider<ResourceSelectorService> {
    override fun buildAxisPoint(clazz: Class<ResourceSelectorService>): ResourceSelectorService {
        return ResourceSelectorServiceImpl()
    }
}

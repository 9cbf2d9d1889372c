/*
 * Binds VFlyApkService to Axis, and each buildAxisPoint call returns a new VFlyApkProvider
 * instance.
 */
package com.ai.fly.base.service

import app.core.service.VFlyApkProvider

import tv.athena.core.axis.AxisProvider

class `VFlyApkService$$AxisBinder` : AxisProvider<VFlyApkService> {
    override fun buildAxisPoint(clazz: Class<VFlyApkService>): VFlyApkService {

        return VFlyApkProvider()
    }
}

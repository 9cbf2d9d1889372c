/*
 * Binds IndiaCheckService to Axis, and each buildAxisPoint call returns a new IndiaCheckImpl
 * instance.
 */
package com.ai.fly.base.service

import app.core.service.IndiaCheckImpl

import tv.athena.core.axis.AxisProvider

class `IndiaCheckService$$AxisBinder` : AxisProvider<IndiaCheckService> {
    override fun buildAxisPoint(clazz: Class<IndiaCheckService>): IndiaCheckService {

        return IndiaCheckImpl()
    }
}

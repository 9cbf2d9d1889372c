/*
 * Supplies PushService to the axis lookup, ignoring clazz and returning a new PushServiceImpl on
 * every call.
 */
package com.melvirex.vfly

import app.push3.PushServiceImpl
import tv.athena.core.axis.AxisProvider

class `PushService$$AxisBinder` : AxisProvider<PushService> {
    override fun buildAxisPoint(clazz: Class<PushService>): PushService {
        return PushServiceImpl()
    }

}

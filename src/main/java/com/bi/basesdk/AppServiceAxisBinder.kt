/*
 * Binds AppService to a newly built AppInfoService whenever the Axis provider is asked.
 */
package com.bi.basesdk

import app.core.service.AppInfoService
import tv.athena.core.axis.AxisProvider

class `AppService$$AxisBinder`: AxisProvider<AppService> {
    override fun buildAxisPoint(l: Class<AppService>): AppService {
        return AppInfoService()
    }
}

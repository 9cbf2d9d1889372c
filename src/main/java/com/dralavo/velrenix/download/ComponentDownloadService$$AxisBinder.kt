/*
 * This Axis provider returns a new ComponentDownloadManager from each buildAxisPoint call.
 */
package com.dralavo.velrenix.download

import app.template.download.ComponentDownloadManager

import tv.athena.core.axis.AxisProvider

class `ComponentDownloadService$$AxisBinder` : AxisProvider<ComponentDownloadService> {
    override fun buildAxisPoint(serviceClazz: Class<ComponentDownloadService>): ComponentDownloadService {
        return ComponentDownloadManager()
    }
}

/*
 * Builds a new GlideImageService on every buildAxisPoint call and ignores the requested Class.
 */
package com.bi.baseapi.service.image

import app.glide.GlideImageService
import tv.athena.core.axis.AxisProvider

class `IImageService$$AxisBinder` : AxisProvider<IImageService> {
    override fun buildAxisPoint(clazz: Class<IImageService>): IImageService {
        return GlideImageService()
    }
}

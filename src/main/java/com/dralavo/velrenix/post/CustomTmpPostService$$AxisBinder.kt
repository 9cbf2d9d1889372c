/*
 * This Axis provider creates a new CustomTmpPostServiceImpl every time the post service is
 * requested.
 */
package com.dralavo.velrenix.post

import f.r.w.post.CustomTmpPostServiceImpl

import tv.athena.core.axis.AxisProvider

class `CustomTmpPostService$$AxisBinder` : AxisProvider<CustomTmpPostService> {
    override fun buildAxisPoint(serviceClazz: Class<CustomTmpPostService>): CustomTmpPostService {
        return CustomTmpPostServiceImpl()
    }
}

/*
 * Binds ShareService to Axis, and each buildAxisPoint call returns a new ShareServiceImpl.
 */
package com.ai.fly.base.service

import app.share.ShareServiceImpl

import tv.athena.core.axis.AxisProvider

class `ShareService$$AxisBinder` : AxisProvider<ShareService> {
    override fun buildAxisPoint(clazz: Class<ShareService>): ShareService {

        return ShareServiceImpl()
    }
}

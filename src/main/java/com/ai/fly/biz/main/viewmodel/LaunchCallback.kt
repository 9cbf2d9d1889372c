/*
 * Handles the launch response by storing its sCountry as the server country in DeviceInfo; a null
 * response leaves that value unchanged.
 */
package com.ai.fly.biz.main.viewmodel

import com.ai.fly.base.wup.VF.LaunchRsp
import app.filecache.DeviceInfo
import app.cache.call.CallResult
import app.cache.call.ResultCallback

object LaunchCallback:ResultCallback<LaunchRsp> {

    override fun onCallback(result: CallResult<LaunchRsp?>) {
        result.data?.let {
            DeviceInfo.setServerCountry(it.sCountry)
        }
    }
}

/*
 * Callback for fire-and-forget calls: it prints a failed call's stack trace and ignores everything
 * else.
 */
package com.ai.fly.biz.material.edit

import app.cache.call.CallResult
import app.cache.call.ResultCallback
import com.ai.fly.base.bean.RestResponse

internal object PrintErrorCallback : ResultCallback<RestResponse<Void>> {

    override fun onCallback(result: CallResult<RestResponse<Void>>?) {
        result?.error?.printStackTrace()
    }
}

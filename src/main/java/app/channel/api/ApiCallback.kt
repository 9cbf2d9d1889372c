/*
 * Receives the outcome of an API request: either an error or a result.
 */
package app.channel.api

import com.obdelia.luluchatchannel.module.exception.ChException

/**
 * api请求的回调
 *
 */
interface ApiCallback<T> {

    fun onError(exception: ChException)

    fun onResponse(result: T)
}

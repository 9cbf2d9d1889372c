/*
 * Holds a success callback and a request-failure callback, both initially no-ops.
 */
package tv.athena.httpadapter

import tv.athena.http.api.IRequest

@PublishedApi
internal class HttpWrapper<T : Any> {

    private var _success: ((T) -> Unit) = { }
    private var _fail: ((IRequest<T>, Throwable) -> Unit) = { _, _ ->
    }
}

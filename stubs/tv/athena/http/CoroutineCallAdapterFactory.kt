// Stand-in for tv.athena.http.CoroutineCallAdapterFactory of the athena HTTP SDK: adapts API methods
// returning kotlinx.coroutines.Deferred<T> by executing the request and completing the Deferred with
// its decoded result (or the failure).
package tv.athena.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.RequestAdapter
import tv.athena.http.api.callback.ICallback

class CoroutineCallAdapterFactory private constructor() : RequestAdapter.Factory() {

    override fun createAdapter(returnType: Type, annotations: Array<Annotation>, httpService: IHttpService): RequestAdapter<*, *>? {
        val raw = (if (returnType is ParameterizedType) returnType.rawType else returnType) as? Class<*> ?: return null
        if (Deferred::class.java != raw) return null
        return DeferredAdapter<Any?>()
    }

    private class DeferredAdapter<T> : RequestAdapter<Deferred<T?>, IRequest<T>> {
        override fun adapt(request: IRequest<T>?): Deferred<T?> {
            val deferred = CompletableDeferred<T?>()
            request!!.enqueue(object : ICallback<T> {
                override fun onResponse(response: IResponse<T>) {
                    deferred.complete(response.result)
                }

                override fun onFailure(request: IRequest<T>, error: Throwable?) {
                    deferred.completeExceptionally(error ?: IllegalStateException("request failed: " + request.url))
                }
            })
            deferred.invokeOnCompletion { if (deferred.isCancelled) request.cancel() }
            return deferred
        }
    }

    companion object {
        @JvmStatic
        fun create(): CoroutineCallAdapterFactory = CoroutineCallAdapterFactory()
    }
}

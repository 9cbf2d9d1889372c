/*
 * Lets service interface methods that return IRequest get their request object back unchanged;
 * other return types are declined.
 */
package app.http2

import app.util4.ClazzTypeUtils
import java.lang.reflect.Type
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter

/**
 * 为返回类型是 IRequest 的接口方法提供适配器，请求原样返回
 */
class HttpRequestAdapterFactory : RequestAdapter.Factory() {
    override fun createAdapter(returnType: Type, annotations: Array<Annotation>, httpService: IHttpService): RequestAdapter<*, IRequest<*>>? {
        val rawType: Class<*> = ClazzTypeUtils.getRawType(returnType)
        // Returning null declines any return type whose raw class is not an IRequest.
        return if (!IRequest::class.java.isAssignableFrom(rawType)) {
            null
        } else RequestTypeAdapter(
            ClazzTypeUtils.getParameterType(returnType)
        )
    }

    class RequestTypeAdapter(private val type: Type) :
        RequestAdapter<Any, IRequest<*>> {
        /**
         * Returns the same request; a null request throws NullPointerException.
         */
        override fun adapt(request: IRequest<*>?): Any {
            return passThrough(request!!)
        }

        fun passThrough(request: IRequest<*>): IRequest<*> {
            return request
        }
    }
}

/*
 * Turns calls on a service interface into HTTP requests through a dynamic proxy: create()
 * validates the interface and returns a proxy whose non-Object calls reach invoke2 through
 * dispatch. invoke2 reads the called method's annotations and each argument's parameter
 * annotations into a RequestBuilder2, builds a RequestImpl, records the response type from the
 * generic return type, and hands the request to the first adapter factory that can adapt that
 * return type. The service also holds the settings that HttpConfigImpl writes, such as timeouts,
 * and apply() passes the configured service to HttpManager.init.
 */
package app.http2

import android.util.Log
import app.http.parser.RequestAnnotationParser
import app.util4.ClazzTypeUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.Collections
import java.util.concurrent.TimeUnit
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.http.CoroutineCallAdapterFactory
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.RequestAdapter

@ServiceRegister(
        serviceInterface = IHttpService::class
)
class HttpService : IHttpService, AxisLifecycle {
    var dns: IDns? = null
    /**
     * Factories are tried in list order by nextAdapter; the init block puts
     * HttpRequestAdapterFactory first and the coroutine factory second, so for a given return type
     * the first one that returns a non-null adapter wins.
     */
    var adapterFactories: MutableList<RequestAdapter.Factory> = Collections.synchronizedList(mutableListOf<RequestAdapter.Factory>())

    var requestInterceptors: MutableList<IRequestInterceptor> = Collections.synchronizedList(mutableListOf<IRequestInterceptor>())
    var responseInterceptors: MutableList<IResponseInterceptor> = Collections.synchronizedList(mutableListOf<IResponseInterceptor>())

    init {
        this.adapterFactories.add(HttpRequestAdapterFactory())
        this.adapterFactories.add(CoroutineCallAdapterFactory.create())
    }

    /**
     * Held in seconds, since connectTimeout() converts with toSeconds, while writeTimeout and
     * callTimeout hold milliseconds (10 * 1000 = 10 s).
     */
    var connectTimeout = 10L
    var readTimeout = 0L
    var writeTimeout = 10 * 1000L
    var callTimeout = 10 * 1000L

    override fun init() { }

    override fun unInit() { }

    var commonHeaders: Map<String, String>? = null
    var retryTimes = 0
    var logEnabled = false
    var cacheEnabled = false
    var debugMode = false

    /**
     * Each call returns a new config object bound to this same service, so settings from separate
     * config() chains all land on one instance.
     */
    override fun config(): IHttpService.IHttpConfig {
        return HttpConfigImpl(this)
    }

    companion object{
        fun dispatch(httpService: HttpService, method: Method, args: Array<Any?>?): Any {
            return httpService.invoke2(method, args);
        }
    }

    override fun <T> create(service: Class<T>): T {
        ClazzTypeUtils.validateServiceInterface(service)
        return Proxy.newProxyInstance(service.classLoader,
                arrayOf<Class<*>>(service), object : InvocationHandler {
            override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any {
                // Methods declared by Object are answered by the handler itself
                if (method.declaringClass == Any::class.java) {
                    return method.invoke(this, *(args ?: emptyArray()))
                }
                return dispatch(this@HttpService, method, args)
            }
        }) as T
    }

    fun invoke2(method: Method, args: Array<Any?>?): Any {
        val currentTimeMillis = System.currentTimeMillis()
        val annotations = method.annotations
        val parameterAnnotations = method.parameterAnnotations
        val genericParameterTypes = method.genericParameterTypes
        val builder = RequestBuilder2<Any>()
        for (annotation in annotations) {
            RequestAnnotationParser.parseMethodAnnotation(builder, annotation, this.commonHeaders, this.debugMode)
        }
        for (i in parameterAnnotations.indices) {
            // The proxy passes null args for a method without parameters, so parameter parsing is
            // skipped in that case.
            if (args != null) {
                RequestAnnotationParser.parseParameterAnnotations(builder, parameterAnnotations[i], genericParameterTypes[i], args[i])
            }
        }
        val genericReturnType = method.getGenericReturnType()
        val request = builder.build()


        // responseType is lateinit on RequestImpl, so it must be assigned here, after build(),
        // before anything reads it.
        request.responseType = ClazzTypeUtils.getCallResponseType(genericReturnType)
        // Measures only annotation parsing and request building, not any network work.
        Log.d("HttpService", "cost = " + (System.currentTimeMillis() - currentTimeMillis).toString() + " ")
        return getRequestAdapter<Any, Any>(genericReturnType, annotations).adapt(request)
    }

    private class HttpConfigImpl(private val httpService: HttpService) : IHttpService.IHttpConfig {


        fun setCallTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            httpService.callTimeout = unit.toMillis(timeout)
            return this
        }

        fun setWriteTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            httpService.writeTimeout = unit.toMillis(timeout)
            return this
        }


        override fun connectTimeout(timeout: Long, unit: TimeUnit): IHttpService.IHttpConfig {
            // Unlike the other setters, this converts to seconds; for example, 5000 ms is stored
            // as 5.
            httpService.connectTimeout = unit.toSeconds(timeout);
            return this
        }

        override fun callTimeout(timeout: Long, unit: TimeUnit): IHttpService.IHttpConfig {
            return setCallTimeout(timeout, unit)
        }

        override fun writeTimeout(timeout: Long, unit: TimeUnit): IHttpService.IHttpConfig {
            return setWriteTimeout(timeout, unit)
        }

        /**
         * The setters write straight into the shared service, so values set before apply() are
         * already on the service when it is passed to HttpManager.init.
         */
        override fun apply(): IHttpService {
            HttpManager.init(httpService)
            return httpService
        }

    }

    fun <R, T> getRequestAdapter(type: Type, annotations: Array<Annotation>): RequestAdapter<R, T> {
        return nextAdapter(null, type, annotations)
    }

    /**
     * Starts at the factory after previous; with previous null, indexOf returns -1, so the search
     * begins at index 0. Throws IllegalArgumentException when no factory from that point on
     * returns an adapter.
     */
    fun  <R,T> nextAdapter(previous: RequestAdapter.Factory?, type: Type, annotations: Array<Annotation>): RequestAdapter<R, T> {
        var i = this.adapterFactories.indexOf(previous) + 1
        var adapter: RequestAdapter<R, T>?
        val size = adapterFactories.size
        while (i < size) {
            adapter = adapterFactories[i].createAdapter(type, annotations, this) as RequestAdapter<R, T>?
            if (adapter != null) {
                return adapter
            }
            i++
        }
        throw IllegalArgumentException("Could not find request adapter ")
    }


}

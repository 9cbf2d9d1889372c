/*
 * Builds one shared OkHttpClient from an HttpService's settings and turns RequestImpl objects into
 * OkHttp calls with a multipart, form or typed body. execute first runs the service's request
 * interceptors and then enqueues the call. OkHttpCallback wraps the raw response into a
 * ResponseImpl, runs the response interceptors and reports success only for 2xx codes. init must
 * run before any request, since it sets mHttpService and mOkHttpClient, which every later method
 * reads.
 */
package app.http2

import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import app.util4.CacheDirHelper
import app.http2.interceptor.DnsWrapper
import app.http2.interceptor.CacheInterceptor
import app.http2.interceptor.OfflineCacheInterceptor
import app.http2.interceptor.RetryInterceptor
import app.log.Logger
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.callback.ICallback
import tv.athena.http.exception.HttpException
import tv.athena.util.RuntimeInfo

internal object HttpManager {
    val TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8")
    val STREAM_TYPE = MediaType.parse("application/octet-stream")
    val JSON_TYPE = MediaType.parse("application/json; charset=utf-8")
    /**
     * Set only by configClient. Reading it before init throws
     * UninitializedPropertyAccessException, and a later configClient call affects only calls
     * created afterwards.
     */
    lateinit var mOkHttpClient: OkHttpClient
    lateinit var mHttpService: HttpService
    val TAG: String =
        "HttpManager"

    /**
     * The service is stored before the client is built because configClient reads all of its
     * settings from mHttpService.
     */
    fun init(httpService: HttpService) {
        mHttpService = httpService
        configClient()
    }

    fun configClient() {
        val builder = OkHttpClient.Builder()
        builder.followRedirects(true)
        builder.retryOnConnectionFailure(true)
        // The connect timeout is given in seconds, while the read and write timeouts below are
        // given in milliseconds.
        builder.connectTimeout(mHttpService.connectTimeout.toLong(), TimeUnit.SECONDS)
        builder.readTimeout(mHttpService.writeTimeout.toLong(), TimeUnit.MILLISECONDS)
        builder.writeTimeout(mHttpService.callTimeout.toLong(), TimeUnit.MILLISECONDS)
        // A custom resolver is installed only when the service supplies one; otherwise OkHttp's
        // default system DNS stays in place.
        mHttpService.dns?.let {
            builder.dns(
                DnsWrapper(
                    it
                )
            )
        }
        // Added first, so it is the outermost application interceptor, and each call it makes down
        // the chain also passes through the offline-cache and logging interceptors added later.
        if (mHttpService.retryTimes > 0)
            builder.addInterceptor(
                RetryInterceptor(
                    mHttpService.retryTimes
                )
            ) //自动重试

        if (mHttpService.cacheEnabled) {
            Log.d(TAG, "network cache filePath " + CacheDirHelper.getCacheDir(RuntimeInfo.getAppContext()))
            val cacheFile = File(CacheDirHelper.getCacheDir(RuntimeInfo.getAppContext()).toString(), "network")
            // Caps the on-disk cache at 1024 * 1024 * 10 = 10,485,760 bytes, stored in a network
            // subfolder of the app cache directory.
            val cache = Cache(cacheFile, 1024 * 1024 * 10.toLong()) //自带的缓存拦截器
            // CacheInterceptor is a network interceptor, so it sees only requests that reach the
            // network, while OfflineCacheInterceptor runs as an application interceptor on every
            // call. Both get the service's readTimeout value.
            builder.cache(cache).addNetworkInterceptor(
                CacheInterceptor(
                    mHttpService.readTimeout
                )
            ).addInterceptor(
                OfflineCacheInterceptor(
                    mHttpService.readTimeout
                )
            )
        }

        if (mHttpService.logEnabled) {
            val okHttpInterceptor =
                HttpLoggingInterceptor(HttpLogSink)
            // BASIC level logs only request and response lines, not headers or bodies, and sends
            // them through HttpLogSink.
            okHttpInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            builder.addInterceptor(okHttpInterceptor)
        }

        mOkHttpClient = builder.build()
    }

    fun <T> buildCall(requestImpl: RequestImpl<T>): Call {
        val client = mOkHttpClient
        val requestBuilder = Request.Builder()
        requestBuilder.url(requestImpl.getRequestUrl())
        requestImpl.headers?.forEach { (key, value) -> requestBuilder.addHeader(key, value) }
        // OkHttp's method() rejects a body for GET or HEAD and requires one for methods such as
        // POST, so the body built below must fit getMethod().
        requestBuilder.method(requestImpl.getMethod(), buildRequestBody(requestImpl))
        return client.newCall(requestBuilder.build())
    }

    /**
     * Picks the body source in a fixed priority: multipart parts first (params then go in as extra
     * form fields), else form params, else the raw body. With none of these it returns null.
     */
    private fun <T> buildRequestBody(requestImpl: RequestImpl<T>): RequestBody? {
        var requestBody: RequestBody? = null
        if (requestImpl.multiPartBodies != null) {
            requestBody = buildMultipartBody(requestImpl)
        } else if (requestImpl.params != null) {
            requestBody = buildFormBody(requestImpl)
        } else if (requestImpl.body != null) {
            requestBody = buildBody(requestImpl)
        }
        // Wraps the body in ProgressRequestBody only when a listener exists and there is a body to
        // measure; otherwise it returns the body, or null, unchanged.
        return if (requestImpl.getProgressListener() != null && requestBody != null) {
            ProgressRequestBody(requestBody, requestImpl.getProgressListener())
        } else requestBody
    }


    private fun <T> buildFormBody(requestImpl: RequestImpl<T>): RequestBody? {
        val formBodyBuilder = FormBody.Builder()
        //add body params
        requestImpl.params?.forEach { (key, value) -> formBodyBuilder.add(key, value) }
        return formBodyBuilder.build()
    }

    private fun <T> buildMultipartBody(requestImpl: RequestImpl<T>): RequestBody? {
        val multiPartBuilder: MultipartBody.Builder = MultipartBody.Builder()
        // If the type string does not parse, setType is skipped and the builder keeps OkHttp's
        // default multipart/mixed.
        val mediaType = MediaType.parse(requestImpl.getMultiPartType())
        if (null != mediaType) multiPartBuilder.setType(mediaType)

        //add multiPart params
        requestImpl.multiPartBodies?.forEach { body ->
            multiPartBuilder.addFormDataPart(
                body.name,
                body.fileName,
                RequestBody.create(
                    MediaType.parse(body.mimeType),
                    body.file
                )
            )
        }
        //add body params
        requestImpl.params?.forEach { (key, value) ->
            multiPartBuilder.addFormDataPart(key, value)
        }
        // File parts come before the plain params in the body's part order.
        return multiPartBuilder.build()
    }

    private fun buildBody(requestImpl: RequestImpl<*>): RequestBody? {
        val body = requestImpl.body
        // An explicit Content-Type header overrides every default type chosen below. A RequestBody
        // body is passed through with its own type.
        val contentType: String? = requestImpl.getHeader("Content-Type")
        var mediaType: MediaType?  = contentType?.let { MediaType.parse(it) }

        when (body) {
            is String -> {
                // String bodies are checked for JSON: {"a":1} or [1,2] parse as JSON and default
                // to JSON_TYPE, while hello fails both parses and defaults to TEXT_TYPE.
                val isJson = isJson(body)
                return  if (isJson) {
                    if (mediaType == null) mediaType =
                        JSON_TYPE
                    RequestBody.create(mediaType, body.toString())
                } else {
                    if (mediaType == null) mediaType =
                        TEXT_TYPE
                    RequestBody.create(mediaType, body)
                }
            }
            is JSONObject, is JSONArray -> {
                if (mediaType == null) mediaType =
                    JSON_TYPE
                return RequestBody.create(mediaType, body.toString())
            }
            is File -> {
                if (mediaType == null) mediaType =
                    STREAM_TYPE
                return RequestBody.create(mediaType, body)
            }
            is ByteString -> {
                if (mediaType == null) mediaType =
                    STREAM_TYPE
                return RequestBody.create(mediaType, body)
            }
            is ByteArray -> {
                if (mediaType == null) mediaType =
                    STREAM_TYPE
                return RequestBody.create(mediaType, body)
            }
            is RequestBody -> {
                return body
            }
            else -> {
                // Any other type is sent as its toString() text, with the header's media type or
                // with none at all.
                return RequestBody.create(mediaType, body.toString())
            }
        }
    }

    /**
     * Tries a JSONObject parse, then a JSONArray parse if that fails. Any exception from either
     * parse only means the string is not JSON.
     */
    private fun isJson(str: String): Boolean {
        var flag = false
        try {
            JSONObject(str)
            flag = true
        } catch (ex: Exception) {
            try {
                JSONArray(str)
                flag = true
            } catch (ex: Exception) {
            }
        }

        return flag
    }

    /**
     * 先执行请求拦截器，通过后再异步发送请求
     */
    fun <T> execute(requestImpl: RequestImpl<T>, callback: ICallback<T>) {
        // If any request interceptor refuses, the caller gets an HttpException with code -1, and
        // no Call is built or sent.
        if (!runRequestInterceptors(requestImpl)) {
            callback.onFailure(
                requestImpl,
                HttpException(-1, "requestInterceptors make this request stop ")
            )
            return
        }
        val call = buildCall(requestImpl)
        // The call is stored on the request before enqueue, so it is already set when a callback
        // runs on OkHttp's dispatcher thread.
        requestImpl.call = call
        requestImpl.call?.enqueue(OkHttpCallback(requestImpl, callback))
    }

    /**
     * Bridges OkHttp's asynchronous Callback to ICallback. Both methods run on an OkHttp worker
     * thread, not on the caller's thread.
     */
    class OkHttpCallback<T>(
        private val request: RequestImpl<T>,
        private val callback: ICallback<T>
    ) : Callback {

        override fun onResponse(call: Call?, response: Response?) {
            // buildResponse also runs the response interceptors, so they see every response,
            // failing ones included, before the caller is notified.
            val tResponse = buildResponse(request, response)
            Log.i(
                TAG,
                "onResponse, ${response?.code()} ${response?.message()}"
            )
            // Only codes 200 to 299 count as success. A 304 or 404, for example, goes to onFailure
            // as an HttpException carrying that code and message, and a null response yields a
            // null exception.
            if (tResponse.getCode() != null && tResponse.getCode() in 200..299)
                callback.onResponse(tResponse)
            else {
                callback.onFailure(request, response?.code()?.let { HttpException(it, response.message()) })
            }
        }

        override fun onFailure(call: Call?, e: IOException?) {
            Log.w(TAG, "onFailure =  $request Error  = ${e?.message}")
            // On network errors the response interceptors get a null response together with the
            // IOException.
            runResponseInterceptors(request, null, e)
            callback.onFailure(request, e)
        }
    }

    /**
     * Runs the interceptors in list order and stops at the first that returns false, so later ones
     * never run; an empty list passes. executed and startTime are set only after every interceptor
     * has agreed.
     */
    fun <T> runRequestInterceptors(request: RequestImpl<T>): Boolean {
        val requestInterceptors: List<IRequestInterceptor> =
            mHttpService.requestInterceptors
        var l = 0
        while (l < requestInterceptors.size) {
            val interceptor: IRequestInterceptor = requestInterceptors[l]
            if (!interceptor.intercept(request)) {
                return false
            }
            l++
        }
        request.executed = true
        // startTime is the base for the elapsed time that runResponseInterceptors reports.
        request.startTime = System.currentTimeMillis()
        Log.i(TAG, "Request = $request ")
        return true
    }

    fun <T> runResponseInterceptors(
        request: RequestImpl<T>,
        response: ResponseImpl<T>?,
        e: IOException?
    ) {
        val responseInterceptors: List<IResponseInterceptor> =
            mHttpService.responseInterceptors
        for (interceptor in responseInterceptors) {
            // Passes the milliseconds elapsed since the request cleared its interceptors; a
            // startTime of 1000 and a current time of 1350 report 350.
            interceptor.intercept(request, response, System.currentTimeMillis() - request.startTime, e)
        }
    }


    private fun <T> buildResponse(
        request: RequestImpl<T>,
        response: Response?
    ): ResponseImpl<T> {
        val tResponse = ResponseImpl<T>(request.responseType)
        // With a null response, only the response type is set on the result.
        if (response != null) {
            tResponse.setCode(response.code())
            // The body is handed over unread and is not closed here.
            tResponse.setResponseBody(response.body())
            tResponse.setRequest(request)
            // Only the first value of each header name is kept; a second Set-Cookie value, for
            // example, is dropped.
            response.headers()?.toMultimap()?.forEach { (key, value) ->
                tResponse.getHeaders()[key] = value[0]
            }
        }
        runResponseInterceptors(request, tResponse, null)
        return tResponse
    }

    object HttpLogSink : HttpLoggingInterceptor.Logger {
        /**
         * Prefixes each OkHttp log line with a space and sends it to Logger under the tag HttpLog.
         */
        override fun log(message: String) {
            Logger.debug("HttpLog", " $message")
        }
    }
}

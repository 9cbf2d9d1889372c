/*
 * Wraps the next Retrofit response converter so each response-body conversion is timed, and
 * non-zero result codes or conversion failures are logged with the request URL. The URL is built
 * once, when Retrofit asks this factory for a converter for a method. Empty bodies return null
 * without conversion or logging. Metrics code runs inside runCatching, so it cannot change the
 * converted value. Conversion exceptions are rethrown after logging.
 */
package app.http

import android.text.TextUtils
import com.ai.fly.base.bean.RestResponse as BaseResponse
import app.log.Logger
import com.google.gson.JsonParseException
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.POST

object RetrofitMetricsConverter : Converter.Factory() {
    private const val TAG = "MetricsRetrofitConverter"

    override fun responseBodyConverter(
        type: Type?,
        annotations: Array<out Annotation>?,
        retrofit: Retrofit?
    ): Converter<ResponseBody, *>? {
        // Uses the first GET or POST annotation with a non-empty value, or an empty string if
        // there is none.
        val requestPath = getRequestPath(annotations!!)
        // The base URL and path are joined with no separator added, so any slash between them must
        // come from the base URL or the path itself.
        val requestPathUrl = String.format("%s%s", retrofit!!.baseUrl(), requestPath)
        // Skips this factory and takes the next one able to handle the type, so this factory never
        // converts anything itself.
        val converter = retrofit.nextResponseBodyConverter<Any>(this, type!!, annotations)
        return Converter<ResponseBody, Any?> { body ->
            if (body.contentLength() == 0L) {
                return@Converter null
            }
            val startTime = System.currentTimeMillis()
            try {
                // apply returns the converted value unchanged, so the caller gets the same object
                // that was measured.
                converter.convert(body).apply {
                    reportMetrics(
                        requestPathUrl, this, null, body,
                        System.currentTimeMillis() - startTime
                    )
                }
            } catch (t: Throwable) {
                reportMetrics(
                    requestPathUrl, null, t, body,
                    System.currentTimeMillis() - startTime
                )
                // Rethrowing after logging means callers see the same exception they would without
                // this factory.
                throw t
            }
        }
    }

    private fun reportMetrics(
        requestPath: String,
        result: Any?,
        t: Throwable?,
        body: ResponseBody,
        time: Long
    ) {
        // Any failure while building or logging the metrics is caught here, so it cannot break a
        // successful conversion.
        runCatching { buildAndReport(requestPath, result, t, body, time) }
            .onFailure { Logger.error(TAG, "Report Error?? %s", it) }
    }

    /**
     * Derives a result code and message from the converted object or the failure,
     * logging any non-zero code.
     */
    private fun buildAndReport(
        requestPath: String,
        obj: Any?,
        t: Throwable?,
        body: ResponseBody,
        time: Long
    ) {
        // Zero means success and is the only code that is not logged; every other branch below
        // sets a non-zero code or takes the code from the response.
        var retCode = 0
        val msg: String
        when {
            t != null -> {
                // IOException and JsonParseException are separate exception hierarchies, so at
                // most one of these branches can match.
                when (t) {
                    is IOException -> {
                        msg = t.javaClass.simpleName + ":" + t.message + ":" + t.cause
                        retCode = -9997
                    }
                    is JsonParseException -> {
                        msg = t.javaClass.simpleName + ":" + t.message + ":" + t.cause
                        retCode = -9996
                    }
                    else -> {
                        msg = t.javaClass.simpleName + ":" + t.message + ":" + t.cause
                        retCode = -9995
                    }
                }
            }
            obj != null -> {
                when (obj) {
                    is BaseResponse<*> -> {
                        retCode = obj.code
                        msg = obj.msg
                    }
                    else -> {
                        // A converted object that is not a BaseResponse has no code of its own, so
                        // only its class name is kept as the message.
                        retCode = -9998
                        msg = obj.javaClass.toString()
                    }
                }
            }
            else -> {
                // Reached when the next converter returned null without throwing.
                retCode = -9999
                msg = "result is null"
            }
        }
        if (retCode != 0) {
            Logger.error(
                TAG,
                "converter response Error?? Code: %d  Msg: %s  %s ",
                retCode, msg, requestPath
            )
        }
        mapOf(
            "code" to retCode.toString(),
            "msg" to msg,
            "ContentType" to body.contentType().toString(),
            "time" to time.toString()
        )
    }

    /**
     * For example, annotations [Headers, GET("user/info")] log one warning for Headers and return
     * "user/info".
     */
    private fun getRequestPath(annotations: Array<out Annotation>): String {
        annotations.forEach {
            val path = getPathFromAnnotation(it)
            if (!TextUtils.isEmpty(path)) {
                return path!!
            }
        }
        return ""
    }

    private fun getPathFromAnnotation(annotation: Annotation?): String? {
        return when (annotation) {
            null -> null
            is GET -> annotation.value
            is POST -> annotation.value
            else -> {
                Logger.warn(
                    TAG,
                    "getRequestPathFromAnnotation Failed %s", annotation
                )
                null
            }
        }
    }
}

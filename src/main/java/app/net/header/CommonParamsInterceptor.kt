/*
 * Adds a set of common parameters as headers to every request, building the set fresh on each
 * call. Values are checked for control and non-ASCII characters. An invalid app version falls back
 * to 0.0.0, while time zone values are URL-encoded only when they are invalid. The time zone id
 * and alias are worked out once per interceptor instance and cached, so a later change to the
 * device time zone does not show up.
 */
package app.net.header

import app.net.HttpParamHelper
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.CommonUtils
import com.yy.mobile.util.DeviceUtils
import tv.athena.util.NetworkUtils
import okhttp3.Response
import okhttp3.Interceptor
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.TimeZone

class CommonParamsInterceptor : Interceptor {
    private var timeZoneAliasCache: String? = null
    private var timeZoneCache: String? = null
    /**
     * Accepts only printable ASCII plus tab. For example "1.2.3" gives true, while a value with é
     * (0xE9) or a newline gives false, and null is rejected.
     */
    protected fun isValidHeaderValue(value: String?): Boolean {
        if (value == null) {
            return false
        }
        for (i in value.indices) {
            val c = value[i]
            // 允许 \t(0x09)，但其他 < 0x20 或 >= 0x7F 的都视为非法
            if (c.code <= 0x1F && c != '\t') {
                return false
            }
            if (c.code >= 0x7F) {
                return false
            }
        }
        return true
    }

    fun buildCommonParams(): Map<String, String> {
        var version = HttpParamHelper.getVersionName()
        // 校验是否有非法字符
        if (!isValidHeaderValue(version)) {
            version = "0.0.0"
        }

        // LinkedHashMap keeps insertion order, so headers are added in the order they are listed
        // here.
        val commonParams = LinkedHashMap<String, String>()
        commonParams["compAppid"] = "itouchand"
        commonParams["stype"] = "1"
        commonParams["version"] = version
        commonParams["hdid"] = HttpParamHelper.getWellatoId()
        commonParams["machine"] = DeviceUtils.getSystemModel()
        commonParams["osVersion"] = DeviceUtils.getSystemVersion()
        commonParams["country"] = HttpParamHelper.getCountry()
        commonParams["X-country"] = HttpParamHelper.getSysCountry()
        commonParams["language"] = DeviceUtils.getSystemLanguage()
        commonParams["netType"] =
            NetworkUtils.getNetworkType(BasicConfig.getInstance().getAppContext()).toString()
        commonParams["traceid"] = CommonUtils.getCommonTraceId()
        commonParams["X-Server-Env"] = CommonUtils.getServerEnv()

        // 时区信息（需要 URL 编码）
        commonParams["timeZone"] = getTimeZone()
        commonParams["timeZoneAlias"] = getTimeZoneAlias()

        return commonParams
    }

    // 获取时区缩写，如果时区设置了 EST,MST 这种自定义缩写，则返回设置过的缩写，否则返回冒号前面的部分
    protected fun getTimeZoneAlias(): String {
        if (timeZoneAliasCache == null) {
            // The short, non-daylight name of the default zone, for example GMT+08:00, which is
            // cut to GMT+08; pos > 0 leaves a colon at index 0 uncut.
            val tzShort = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)
            timeZoneAliasCache = tzShort
            // 检查是否是带冒号的时区，如果不带冒号，则用户设置的时区
            val pos = tzShort.indexOf(":")
            if (pos > 0) {
                // 带冒号，返回冒号前面的部分
                timeZoneAliasCache = tzShort.substring(0, pos)
            }
            // 时区简写一般不会超范围，为了兼容性，这里也进行Url Encode
            timeZoneAliasCache = encodeHeaderValue(timeZoneAliasCache)
        }
        // This is never null here, because encodeHeaderValue always returns a string.
        return timeZoneAliasCache.toString()
    }

    /**
     * 获取时区信息
     */
    protected fun getTimeZone(): String {
        if (timeZoneCache == null) {
            val tz = TimeZone.getDefault()
            timeZoneCache = encodeHeaderValue(tz.id)
        }
        return timeZoneCache as String
    }

    /**
     * url编码
     */
    private fun encodeHeaderValue(origin: String?): String {
        // A null input becomes the literal text "null", not an empty value.
        if (origin == null) return "null"
        if (!isValidHeaderValue(origin)) {
            try {
                // Only invalid strings are encoded, so é becomes %C3%A9; valid strings pass
                // through unchanged.
                return URLEncoder.encode(origin, "UTF-8") // 编码
            } catch (e: UnsupportedEncodingException) {
                return ""
            }
        }
        return origin
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val newRequestBuilder = originalRequest.newBuilder()
        // Puts the original method and body back onto the copy.
        newRequestBuilder.method(originalRequest.method(), originalRequest.body())

        // 添加公共 header 字段
        val commonParams = buildCommonParams()
        for ((key, value) in commonParams) {
            // addHeader appends, so a name that is already on the request gets a second value.
            newRequestBuilder.addHeader(key, value)
        }
        return chain.proceed(newRequestBuilder.build())
    }

    class Holder

}

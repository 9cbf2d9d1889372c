package app.net.header

import app.core.login.LoginState
import app.net.HttpParamHelper
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.CommonUtils
import com.yy.mobile.util.DeviceUtils
import com.yy.mobile.util.TelephonyUtils
import com.yy.mobile.util.pref.CommonPref
import org.json.JSONObject
import okhttp3.Response
import okhttp3.Interceptor
import app.log.Logger

class BaseHeaderParamsInterceptor : Interceptor {
    companion object {
        /**
         * Shared across the whole process through the companion and empty at first; in this file
         * it is read only by the debug branch of intercept.
         */
        private var serverStrategies = ""
        fun getServerStrategies(): String {
            return serverStrategies
        }

        fun setServerStrategies(serverStrategies: String) {
            this.serverStrategies = serverStrategies
        }

        /**
         * Writes the map as a flat JSON object, so {localResourceBack=1} becomes
         * {"localResourceBack":"1"}. The result replaces the earlier strategies instead of merging
         * with them, and an empty map gives {}.
         */
        fun updateServerStrategies(map: MutableMap<String, String>) {
            val jsonObject = JSONObject()
            for ((key, value) in map) {
                jsonObject.put(key, value)
            }
            val stra = jsonObject.toString()
            setServerStrategies(stra)
            Logger.info(
                "BaseHeaderParamsInterceptor",
                "setServerStrategies serverStrategies =${getServerStrategies()}"
            )
        }

        /**
         * JvmField makes this a plain static field for Java callers. It is sent as X-ab-test on
         * every request and is empty until someone assigns it.
         */
        @JvmField
        var abTestValue: String = ""
    }

    /**
     * Copies each outgoing request and adds client identification headers from device, app, login
     * and telephony helpers. It also adds test, environment and strategy headers when their
     * conditions hold.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val requestBuilder = oldRequest.newBuilder()
        // addHeader appends, so if the request already has one of these names it ends up with two
        // values.
        requestBuilder.addHeader("X-machine", DeviceUtils.getSystemModel())

        requestBuilder.addHeader("X-version", HttpParamHelper.getVersionName())
        requestBuilder.addHeader("X-hdid", HttpParamHelper.getWellatoId())
        requestBuilder.addHeader("X-country", HttpParamHelper.getSysCountry())
        requestBuilder.addHeader("X-server-country","US")
        requestBuilder.addHeader("X-language", HttpParamHelper.getLanguage())
        requestBuilder.addHeader("X-uid", LoginState.getUid().toString())
        requestBuilder.addHeader("X-traceid", CommonUtils.getCommonTraceId())
        requestBuilder.addHeader("X-ab-test", abTestValue)
        requestBuilder.addHeader("X-sim-country", TelephonyUtils.getSimCountry(RuntimeContext.getApplicationContext()))
        // X-testonly is added only when the stored header_testonly flag is true.
        if (CommonPref.instance().getBoolean("header_testonly", false)) {
            requestBuilder.addHeader("X-testonly", "true")
        }
        //pre-env
        if (CommonUtils.isEnvProductPre()) {
            requestBuilder.addHeader("X-env", CommonUtils.getServerEnv())
        }

        val basicConfig: BasicConfig = BasicConfig.getInstance()
        // Only debuggable builds with the foreign_resource flag set rewrite the shared strategies
        // and send them as X-Server-Strategies; every other build skips this header here.
        if (basicConfig.isDebuggable()) {
            if (CommonPref.instance().getBoolean("foreign_resource", false)) {
                val map = HashMap<String, String>()
                map["localResourceBack"] = "1" //本地回资源服务器
                BaseHeaderParamsInterceptor.Companion.updateServerStrategies(map)
                requestBuilder.addHeader(
                    "X-Server-Strategies",
                    BaseHeaderParamsInterceptor.getServerStrategies()
                )
            }
        }




        return chain.proceed(requestBuilder.build())
    }

}

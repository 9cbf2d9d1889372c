/*
 * Sends a push-token bind request to the server for a channel, skipping the call when the request
 * matches the one last stored for that channel. bindToken builds a PushBindReq from the signed-in
 * user, common network params, the channel's platform id and device info, compares it with the
 * copy kept in preferences, saves the new one, then enqueues it through a Retrofit API created
 * once per instance. The outcome arrives in BindCallback, which clears the vendor token for the
 * channel when the call fails.
 */
package app.reserved

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import app.network.NetworkHolder
import app.push.report2.VendorTokenCleaner
import com.duowan.taf.jce.JceInputStream
import com.dralavo.common.ZCOMM.PushBindReq
import com.dralavo.common.ZCOMM.PushBindRsp
import com.ai.fly.login.LoginService
import app.sdk.wup.api.core.ResponseWrapper
import tv.athena.core.axis.Axis
import com.ai.fly.base.wup.VF.UserId
import app.log.Logger
import app.common.util.PrefsUtil
import app.sdk.wup.api.core.ApiAction
import app.sdk.wup.api.core.ServiceName
import app.http.wup.WupConverters
import push.config.PushTokenBindConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.Locale

class PushTokenBinder : PushTokenBindConfig {
    private val tag = "VFlyPushTokenBinder"
    /**
     * Prefixed to the channel type to form the preferences key, e.g. channel "abc" gives
     * "vfly_report_token_request_abc".
     */
    private val requestKeyPrefix = "vfly_report_token_request_"
    /**
     * Volatile so the double-checked creation in getBindApi publishes a fully built instance to
     * other threads.
     */
    @Volatile
    private var pushBindApi: PushBindApi? = null

    override fun bindToken(channelType: String, deviceToken: String?) {
        val newReq = buildBindRequest(channelType, deviceToken)
        val cachedReq = readBindRequest(channelType)
        // Uses PushBindReq equality; when nothing is stored the cached value is a fresh empty
        // PushBindReq, so any request with fields set differs from it.
        if (newReq != cachedReq) {
            // Saved before sending and whatever the call's outcome, so a later identical request
            // is skipped.
            saveBindRequest(channelType, newReq)

            // getBindApi builds the API only while the field is still null; otherwise it returns
            // the existing one.
            pushBindApi = getBindApi()
            val call = pushBindApi!!.bindPush(newReq)
            // The call runs asynchronously; BindCallback keeps the channel for logging and token
            // clearing.
            call!!.enqueue(BindCallback(channelType))

        } else {
            Logger.error(tag, "pushBind same request, don't work channel=$channelType")
        }
    }

    private fun buildBindRequest(channel: String, deviceToken: String?): PushBindReq {
        // Country, device id and user agent from these params overwrite the matching fields of the
        // user id below.
        var commonParams = NetworkHolder.getCommonParams()
        // App id and uid come from the signed-in user's id (a copy, so the shared one stays as is).
        var userId = Axis.getService(LoginService::class.java)?.getUserId()?.clone() as? UserId ?: UserId()
        userId.sCountry = commonParams.country
        userId.sGuid = commonParams.deviceId
        userId.sVersion = commonParams.userAgent

        var pushBindReq = PushBindReq()
        pushBindReq.tId = userId
        // iPlatform keeps its default when the channel has no entry in the map.
        PushChannelMapHolder.channelIdMap[channel]?.let { pushBindReq.iPlatform = it }
        pushBindReq.sDeviceToken = deviceToken
        pushBindReq.sMobileInfo = getDeviceInfo()

        return pushBindReq
    }
    /**
     * Returns null only for a null type; a missing or empty stored string yields an empty
     * PushBindReq, and a decode or read failure yields whatever fields were read before the
     * exception.
     */
    private fun readBindRequest(type: String?): PushBindReq? {
        val result = PushBindReq()
        if (type != null) {
            try {
                val s: String = PrefsUtil.getString(getStorageKey(type), "")
                if (TextUtils.isEmpty(s)) {
                    return result
                }
                val array: ByteArray = Base64.decode(s, Base64.DEFAULT)
                result.readFrom(JceInputStream(array))

            } catch (e: Exception) {
                Logger.error(tag, "getReportTokenRequest:$e")
            }
        } else {
            return null
        }

        return result
    }


    /**
     * Serializes the request to bytes, Base64-encodes it and stores it under the channel key;
     * returns false if that throws, a result bindToken does not check.
     */
    private fun saveBindRequest(token_type: String, bindReq: PushBindReq): Boolean {
        return try {
            val s = Base64.encodeToString(bindReq.toByteArray(), Base64.DEFAULT)
            PrefsUtil.putString(getStorageKey(token_type), s)
            true
        } catch (e: Exception) {
            Logger.error(tag, "setReportTokenRequest, error:$e")
            false
        }
    }

    /**
     * A null or empty type gives an empty key, so all such types share one preferences entry.
     */
    private fun getStorageKey(type: String?): String {
        return if (!TextUtils.isEmpty(type)) "$requestKeyPrefix$type" else ""
    }


    /**
     * Double-checked locking on this instance: the outer check skips the lock once built, and the
     * inner check stops two threads from both creating the API.
     */
    private fun getBindApi(): PushBindApi? {
        if (pushBindApi == null) {
            synchronized(this) {
                if (pushBindApi == null) {
                    val converterFactories = NetworkHolder.getRetrofit().converterFactories()
                    var hasWup = false
                    for (converterFactory in converterFactories) {
                        if (converterFactory is WupConverters) {
                            hasWup = true
                            break
                        }
                    }

                    // Throws IllegalArgumentException when the shared Retrofit has no
                    // WupConverters factory; the message states it must be configured with one.
                    require(hasWup) { "PushClient 配置的retrofit 必须设置 WupConverterFactory" }
                    pushBindApi = NetworkHolder.getRetrofit().create(
                            PushBindApi::class.java
                    )
                }
            }
        }
        return pushBindApi
    }


    /**
     * Joins manufacturer, brand, model and SDK level with '&', e.g. "Acme&Acme&X1&30"; Locale.US
     * fixes how the number is formatted.
     */
    private fun getDeviceInfo(): String {
        return String.format(
                Locale.US, "%s&%s&%s&%d",
                Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT
        )
    }

    private inner class BindCallback(private val channelType: String) :
            Callback<ResponseWrapper<PushBindRsp>?> {
        override fun onFailure(call: Call<ResponseWrapper<PushBindRsp>?>, t: Throwable) {
            Logger.info(
                    tag,
                    "pushBind onFailure channel=$channelType, e:$t"
            )
            // On a transport failure the vendor token for this channel is cleared; the saved
            // request in preferences stays as it was.
            VendorTokenCleaner.clearToken(channelType)
        }

        override fun onResponse(call: Call<ResponseWrapper<PushBindRsp>?>, response: Response<ResponseWrapper<PushBindRsp>?>) {
            // Only logs the result code, which is null when the body is null; no response code
            // clears the token.
            Logger.infoFormat(tag, "pushBind onResponse channel=%s resultCode=%d", channelType, response.body()?.code)
        }
    }

    /**
     * Posts to "/", with the service and action named by the ServiceName and ApiAction annotations
     * instead of by the path.
     */
    private interface PushBindApi {
        @POST("/")
        @ServiceName("commui")
        @ApiAction("pushBind")
        fun bindPush(@Body pushBindReq: PushBindReq?): Call<ResponseWrapper<PushBindRsp>?>?
    }
}

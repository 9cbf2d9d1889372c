/*
 * Builds analytics events as JSON and sends them through ReportService, falling back to a local
 * LogDbHelper cache when the device is offline or the send fails. The object registers itself as a
 * connectivity BroadcastReceiver in init. When a connectivity broadcast arrives while the network
 * is available, it refreshes the cached network type and replays the cached records on a
 * background thread. init must run first, because without it there is no cache and every save is
 * silently dropped.
 */
package com.ai.fly.base.report

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import app.base.ui.data.LogDbHelper
import app.base.ui.data.OkHttpEventListener
import app.common.util.thread.ThreadUtils
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ReportService
import com.ai.fly.login.LoginService
import tv.athena.util.NetworkUtils
import org.json.JSONObject
import okhttp3.OkHttpClient
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import tv.athena.core.axis.Axis

object ReportHelper : BroadcastReceiver() {

    private var application: Application? = null
    private var eventCache: LogDbHelper? = null
    /**
     * Cleared from RxJava completion callbacks on io threads while read inside the synchronized
     * flush, so it is volatile to make the cleared value visible.
     */
    @Volatile
    private var flushing = false

    /**
     * Stops a second init call from registering the same receiver twice.
     */
    private var receiverRegistered = false
    /**
     * Computed lazily on the first report, then refreshed on each connectivity broadcast that
     * arrives while the network is available.
     */
    private var netType: String? = null
    /**
     * Locale.US keeps the digits and layout fixed whatever the device locale is; the time zone is
     * the device default.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    fun init(application: Application) {
        this.application = application
        // A repeated init keeps the existing cache but replaces the stored application.
        if (eventCache == null) {
            eventCache = LogDbHelper(application)
        }
        if (!receiverRegistered) {
            receiverRegistered = true
            application.registerReceiver(this, IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            })
        }
    }

    private fun saveEventToCache(key: String, data: String) {
        eventCache?.insertRecord(key, data)
    }

    /**
     * extraData is written last, so a key such as "uid" in extraData overrides the standard field.
     * Any exception drops the event without caching it.
     */
    fun buildAndReport(type: ReportType, extraData: Map<String, String>) {
        try {
            val jsonObject = JSONObject().apply {
                put(
                    "uid",
                    Axis.getService(LoginService::class.java)?.getUid() ?: 0L
                )
                put(
                    "country",
                    Axis.getService(CommonService::class.java)?.getCountry() ?: "0"
                )
                put(
                    "datetime",
                    dateFormat.format(System.currentTimeMillis())
                )
                put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
                put("sys_ver", Build.VERSION.RELEASE)
                if (netType == null) {
                    netType = getNetworkType()
                }

                put("net_type", netType)

                extraData.forEach {
                    put(it.key, it.value)
                }
            }
            // Online events go straight out; offline ones are stored under the report type's
            // string form for a later flush.
            if (NetworkUtils.isNetworkAvailable(application)) {
                sendEvent(type.toString(), jsonObject.toString())
            } else {
                saveEventToCache(type.toString(), jsonObject.toString())
            }
        } catch (_: Exception) {
        }
    }

    /**
     * No observeOn is used, so the result callbacks run on the io scheduler. A negative result
     * code or an error puts the event in the cache for replay.
     */
    private fun sendEvent(key: String, value: String) {
        Axis.getService(ReportService::class.java)
            ?.reportEvent(key, value)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.subscribe(
                {
                    if (it < 0) {
                        saveEventToCache(key, value)
                    }
                },
                {
                    saveEventToCache(key, value)
                }
            )
    }

    /**
     * The synchronized lock orders concurrent calls, and the flag rejects a new flush while an
     * earlier flush still has requests in flight.
     */
    @Synchronized
    private fun flushCachedEvents() {
        // The flag is cleared once all requests are issued and their asynchronous results have
        // arrived.
        if (NetworkUtils.isNetworkAvailable(application) && !flushing) {
            flushing = true
            // The count starts at 1 as a guard for the loop itself, so early finishing requests
            // cannot clear the flag mid-loop. With two records it goes 1→3, and the final
            // decrement makes 0 only after both requests are done. With no records it goes 1→0 at
            // once.
            val pending = AtomicInteger(1)
            eventCache?.queryAll()?.forEach { record ->
                val key = record.text
                val value = record.data
                // Records with a null key or data are skipped and stay in the cache.
                if (key != null && value != null) {
                    Axis.getService(ReportService::class.java)
                        ?.reportEvent(key, value)
                        ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        ?.doFinally { if (pending.decrementAndGet() == 0) flushing = false }
                        ?.also { pending.incrementAndGet() }
                        ?.subscribe(
                            {
                                // A negative code keeps the record and bumps its retry count; any
                                // other code deletes it.
                                if (it < 0) {
                                    eventCache?.incrementRetry(record.id)
                                } else {
                                    eventCache?.deleteById(record.id)
                                }
                            },
                            {
                                eventCache?.incrementRetry(record.id)
                            }
                        )
                }
            }
            if (pending.decrementAndGet() == 0) flushing = false
        }
    }

    /**
     * Any failure, including a null application that makes the cast throw, yields null, which maps
     * to "unknown".
     */
    private fun getNetworkInfo(): NetworkInfo? = try {
        val manager = application?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.activeNetworkInfo
    } catch (e: Throwable) {
        null
    }

    fun getNetworkType(): String {
        // For example, a mobile network with the LTE subtype 13 gives "4G_13", and an unlisted
        // subtype gives "?G_" plus its number.
        return when (val networkInfo = getNetworkInfo()) {
            null -> "unknown"
            else -> {
                when (val type = networkInfo.type) {
                    // WiMAX is reported as "wifi".
                    ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> "wifi"
                    ConnectivityManager.TYPE_MOBILE -> when (val subtype = networkInfo.subtype) {
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_HSPAP,
                        TelephonyManager.NETWORK_TYPE_HSUPA -> "3G_$subtype"

                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_IDEN -> "2G_$subtype"

                        TelephonyManager.NETWORK_TYPE_LTE -> "4G_$subtype"
                        else -> "?G_$subtype"
                    }
                    else -> "unknown_$type"
                }
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null ) {
            return
        }
        // Disconnect broadcasts are ignored, so netType keeps its last connected value until a
        // later reconnect.
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action && NetworkUtils.isNetworkAvailable(application)) {
            netType = getNetworkType()
            // onReceive runs on the main thread, so the flush and its database query move off it.
            ThreadUtils.execute {
                flushCachedEvents()
            }
        }
    }

    fun applyNetworkConfig(builder : OkHttpClient.Builder?) {
        // A null builder is ignored.
        builder?.eventListener(OkHttpEventListener)
    }
}

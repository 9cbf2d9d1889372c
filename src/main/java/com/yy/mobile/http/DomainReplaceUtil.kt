/*
 * Maps a request host to a replacement domain, using a JSON object read from the app config
 * service under the ip_map key. getReplaceDomain loads and parses that config when the shared map
 * is still null, writing the map under the write lock, then reads the key under the read lock. A
 * missing, empty or unparsable config leaves the map null, so the next call loads again and every
 * lookup until then returns null.
 */
package com.yy.mobile.http

import android.text.TextUtils

import com.yy.mobile.service.AppConfigService

import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

import org.json.JSONException
import org.json.JSONObject

import app.log.Logger

import tv.athena.core.axis.Axis

object DomainReplaceUtil {
    private const val TAG: String = "DomainReplaceUtil"
    private const val FirebaseConfigKey: String = "ip_map"
    private var ip_maps: HashMap<String, String>? = null

    private val lock: ReadWriteLock = ReentrantReadWriteLock()

    /**
     * Turns a flat JSON object such as {"a":"b"} into a one-entry map from a to b; empty input or
     * a JSONException gives null.
     */
    private fun getMap(ip_maps: String?): HashMap<String, String>? {
        if (TextUtils.isEmpty(ip_maps)) {
            return null
        }
        try {
            val jsonObj = JSONObject(ip_maps!!)
            val iter = jsonObj.keys()
            val hashMap = HashMap<String, String>()
            while (iter.hasNext()) {
                val key = iter.next()
                // Each value must be a JSON string; any other type makes this cast throw
                // ClassCastException, which the JSONException catch below does not handle.
                val value = jsonObj[key] as String
                Logger.info(TAG, "key: $key, value: $value")
                hashMap[key] = value
            }
            return hashMap
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    fun getReplaceDomain(key: String): String? {
        if (ip_maps == null) {
            val config = Axis.getService(AppConfigService::class.java)?.getString(FirebaseConfigKey, "")
            lock.writeLock().lock()
            try {
                ip_maps = getMap(config)
            } finally {
                lock.writeLock().unlock()
            }
        }
        lock.readLock().lock()
        var url: String? = null
        try {
            url = ip_maps?.get(key)
        } finally {
            lock.readLock().unlock()
        }
        return url
    }
}

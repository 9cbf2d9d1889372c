/*
 * Maps domain keys to replacement values, parsed lazily from the remote-config JSON string under
 * "ip_map". The first getIp call reads and parses it under a write lock, and later lookups read
 * the map under a read lock.
 */
package app.remoteconfig

import android.text.TextUtils
import app.log.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

object DomainIpCache {
    private val lock: ReadWriteLock = ReentrantReadWriteLock()

    private var ipMap: HashMap<String, String>? = null

    /**
     * Returns null for null, empty or malformed JSON, or when any value is not a string, so one
     * bad entry discards the whole map.
     */
    private fun parseIpMap(json: String?): HashMap<String, String>? {
        if (json == null || TextUtils.isEmpty(json)) {
            return null
        }
        var result: HashMap<String, String>? = null
        try {
            val obj = JSONObject(json)
            val keys = obj.keys()
            val map = HashMap<String, String>()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = obj.get(key) as String
                Logger.info("DomainReplaceUtil", "key: " + key + ", value: " + value)
                map[key] = value
            }
            result = map
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        return result
    }

    fun getIp(key: String): String? {
        // A null map, including one left by a failed parse, makes the next call read and parse
        // again; "{}" yields an empty, non-null map that is kept.
        if (ipMap == null) {
            val json = RemoteConfigCenter.getString("ip_map", "{}")
            lock.writeLock().lock()
            try {
                ipMap = parseIpMap(json)
            } finally {
                lock.writeLock().unlock()
            }
        }
        lock.readLock().lock()
        return try {
            val map = ipMap
            if (map == null) null else map[key]
        } finally {
            lock.readLock().unlock()
        }
    }
}

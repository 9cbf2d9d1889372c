/*
 * Declares the service contract for loading Venus model resources, and its companion keeps shared
 * helpers for paths, readiness checks, record conversion, required-version config and stats
 * events. Required versions are parsed lazily from remote config into a concurrent map and
 * reloaded when the config key changes, once registerConfigCallbacks has run. Model files count as
 * ready when each listed file exists under the resource directory, and a zip counts as downloaded
 * when its recomputed MD5 matches. Records convert to and from beans, with the file list stored as
 * a JSON string.
 */
package com.dralavo.venus

import android.content.Context
import androidx.annotation.Keep
import app.venus.VenusCallback
import app.venus.model.VenusModelBean
import androidx.annotation.UiThread
import app.remoteconfig.RemoteConfigCenter
import app.stats.StatsReporter
import app.venus.dao.VenusRecord
import com.dralavo.config.callback.ConfigChangeCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.security.MessageDigest
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

@Keep
interface VenusResourceService {

    @UiThread
    fun startLoad(version: String, vararg types: String)

    @UiThread
    fun preLoad(version: String, vararg types: String)

    //是否列表都下载成功了
    fun isHadLoadListSuccess(vararg types: String): Boolean

    @UiThread
    fun init(context: Context)

    @UiThread
    fun onDestroy()

    @UiThread
    fun getVenusModelBean(type: String): VenusModelBean?

    @UiThread
    fun getVenusModelHadLoadList(vararg types: String): HashMap<String, Array<String>>

    @UiThread
    fun getVenusModelHadLoad(type: String): Array<String>?

    @UiThread
    fun register(callback: VenusCallback?)

    @UiThread
    fun unRegister(callback: VenusCallback?)

    /**
     * Where the models live and how their records and reports are made. A model's zip is kept at
     * <zip dir>/<type>/<md5> and unzipped into <resource dir>/<type>/<version>.
     */
    companion object {
        /** Remote-config key holding the lowest model version each type needs, as JSON {"type":"1.2"}. */
        const val CONFIG_MODEL_VERSIONS = "venus_model_versions"

        private val gson = Gson()
        // Updated in place rather than replaced, so a caller holding the map returned by
        // getModelVersions sees later reloads.
        private val modelVersions: MutableMap<String, String> = ConcurrentHashMap()
        // Set after the first load attempt even when parsing failed, so a bad config is not
        // re-read on every call; only a key change reloads it.
        @Volatile
        private var versionsLoaded = false

        // Any change reported for the key triggers a full reparse; the key passed in is not
        // checked.
        private val versionCallback = object : ConfigChangeCallback {
            override fun keyChanged(key: String) {
                loadModelVersions()
            }
        }

        /** Re-reads the required versions whenever the remote config is fetched. */
        fun registerConfigCallbacks() {
            // The same callback object is removed and then added, so repeated calls re-add that
            // one object.
            RemoteConfigCenter.removeListener(CONFIG_MODEL_VERSIONS, versionCallback)
            RemoteConfigCenter.addListener(CONFIG_MODEL_VERSIONS, versionCallback)
        }

        /** The lowest version each type needs; a type not listed needs none beyond 1.0. */
        fun getModelVersions(): Map<String, String> {
            if (!versionsLoaded) loadModelVersions()
            return modelVersions
        }

        private fun loadModelVersions() {
            val json = RemoteConfigCenter.getString(CONFIG_MODEL_VERSIONS, "")
            // Blank text or invalid JSON gives null, which then empties the map.
            val parsed: Map<String, String>? = try {
                if (json.isBlank()) null
                else gson.fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
            } catch (e: Exception) {
                null
            }
            val fresh = HashMap<String, String>()
            // Entries with blank versions are dropped; for {"hair":"1.2","sky":""} only hair is
            // kept.
            parsed?.forEach { (type, version) -> if (version.isNotBlank()) fresh[type] = version }
            // putAll followed by retainAll, instead of clear followed by putAll, means a
            // concurrent reader never sees the map empty mid-reload, though it can briefly see
            // keys that are about to be removed.
            modelVersions.putAll(fresh)
            modelVersions.keys.retainAll(fresh.keys)
            versionsLoaded = true
        }

        fun getResourceDir(context: Context): String =
            context.filesDir.absolutePath + File.separator + "venus_model"

        // Falls back to internal storage when external files storage is unavailable.
        fun getExternalZipDir(context: Context): String =
            (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath + File.separator + "venus_zip"

        fun getModelDir(context: Context, model: VenusModelBean): String =
            getResourceDir(context) + File.separator + model.type + File.separator + model.version

        fun getZipPath(context: Context, model: VenusModelBean): String =
            getExternalZipDir(context) + File.separator + model.type + File.separator + model.md5

        /** The zip's file name, which is the model's md5. */
        fun getZipFileName(zipFilePath: String?): String? = zipFilePath?.let { File(it).name }

        /** The last path segment, for a model directory its version. */
        fun getFileName(path: String?): String? = path?.let { File(it).name }

        /** Every listed file is present in the model directory. */
        fun isModelReady(context: Context, model: VenusModelBean): Boolean {
            // A model with an empty file list is never ready, and this includes records whose
            // stored list could not be parsed.
            if (model.fileList.isEmpty()) return false
            val dir = getModelDir(context, model)
            return model.fileList.all { File(dir + File.separator + it).isFile }
        }

        /** The zip is on disk and its content matches the model's md5. */
        fun isZipDownloaded(context: Context, model: VenusModelBean): Boolean {
            val zip = File(getZipPath(context, model))
            // A missing or zero-length file fails without hashing.
            if (!zip.isFile || zip.length() == 0L) return false
            return try {
                val digest = MessageDigest.getInstance("MD5")
                zip.inputStream().use { input ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        digest.update(buffer, 0, n)
                    }
                }
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                // 32-character string that is compared case-insensitively; any read error counts
                // as not downloaded.
                digest.digest().joinToString("") { "%02x".format(it) }.equals(model.md5, ignoreCase = true)
            } catch (e: Exception) {
                false
            }
        }

        // The file list is stored as a JSON array string such as ["a.bin","b.bin"].
        fun toVenusModelRecord(model: VenusModelBean): VenusRecord =
            VenusRecord(model.type, model.zipUrl, model.md5, model.version, gson.toJson(model.fileList))

        fun toModelBean(record: VenusRecord): VenusModelBean {
            val files: List<String> = try {
                // Null or malformed JSON yields an empty list instead of throwing.
                record.fileList?.let { gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
            } catch (e: Exception) {
                null
            } ?: emptyList()
            return VenusModelBean(files, record.md5, record.version, record.zipUrl, record.type)
        }

        // Durations are sent as decimal strings, and a null type or version goes into the map as
        // null.
        fun reportLoadSuccess(duration: Long, type: String?, version: String?) {
            StatsReporter.getInstance().onEvent(
                "VenusModelLoad", "success",
                mapOf("type" to type, "version" to version, "duration" to duration.toString())
            )
        }

        fun reportLoadFail(duration: Long, type: String?, version: String?, reason: String?) {
            StatsReporter.getInstance().onEvent(
                "VenusModelLoad", "fail",
                mapOf("type" to type, "version" to version, "duration" to duration.toString(), "reason" to reason)
            )
        }

        fun reportUpdateConfigSuccess(duration: Long, venusVersion: String) {
            StatsReporter.getInstance().onEvent(
                "VenusModelConfig", "success",
                mapOf("venusVersion" to venusVersion, "duration" to duration.toString())
            )
        }

        fun reportUpdateConfigFail(duration: Long, venusVersion: String, reason: String?) {
            StatsReporter.getInstance().onEvent(
                "VenusModelConfig", "fail",
                mapOf("venusVersion" to venusVersion, "duration" to duration.toString(), "reason" to reason)
            )
        }
    }
}

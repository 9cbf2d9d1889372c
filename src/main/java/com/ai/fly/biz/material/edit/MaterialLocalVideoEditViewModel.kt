/*
 * Downloads and unpacks a material's resource package and publishes each stage through the
 * progress LiveData. It also sends make, export, cancel and download reports to the material edit
 * service or the stats reporter. Service calls go through newCall from CallViewModel, and only the
 * download call is kept in exportCall, so cancelExport can stop it. The unlock flag is computed on
 * an IO thread from a per-material preference and cleared by unlockMaterial. checkNeedUnlock reads
 * it back, but only when one fixed package is installed.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import app.livedata.Result2
import app.material.edit.WaterObserverBase
import material.font.MaterialResUtils
import app.cache.call.Call2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.common.util.PrefsUtil
import app.stats.StatsReporter
import app.download.DownloadResult2
import app.log.Logger2
import app.core.util.DeviceUtil
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.material.edit.MaterialEditService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.AppCacheFileUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis
import java.util.HashMap

/**
 * Prefix joined with a material's biId to form the per-material preference key that unlockMaterial
 * sets to true and updateUnlockState reads.
 */
private const val KEY_NEED_UNLOCK = "material_share_unlock3_"

class MaterialLocalVideoEditViewModel(application: Application) : CallViewModel(application) {

    val tag = "MaterialLocalVideoEdit"
    /**
     * Resolved on first use; the !! throws if Axis returns no MaterialEditService.
     */
    private val service: MaterialEditService by lazy {
        Axis.getService(MaterialEditService::class.java)!!
    }

    /**
     * Single stream for download state: status 3 at start, then fractional progress, then an
     * error, message or CANCELLED result. Each is posted, so it can be sent from any thread.
     */
    val progress = MutableLiveData<Result2<*>>()
    /**
     * Written by updateUnlockState and unlockMaterial on IO threads and read by checkNeedUnlock;
     * stays false until updateUnlockState runs for a material whose biRequired is 2.
     */
    private var needUnlock: Boolean = false
    /**
     * Holds only the latest downloadAndUnzip call; the report calls are not stored here.
     */
    private var exportCall: Call2? = null

    /**
     * Sums over the files directly inside the localVideoEdit cache directory, each term being the
     * file name's hash bitwise-ANDed with its length truncated to Int. Gives 0 when the directory
     * is missing, is a file, or is empty.
     */
    val resourceHash: Long
        get() {
            var hashCode: Long = 0

            val f = AppCacheFileUtil.getCacheDir("localVideoEdit")

            if (f != null && f.exists() && !f.isFile) {
                val listFiles = f.listFiles()
                if (listFiles != null && listFiles.isNotEmpty()) {
                    listFiles.forEach { child ->
                        hashCode += child.name.hashCode() and child.length().toInt()
                    }
                    Logger2.info(tag, "Resource %s HashCode: %d", f.name, hashCode)
                }
            }
            return hashCode
        }

    /**
     * Posts CANCELLED before cancelling, so observers see the cancel even when no download was
     * started and exportCall is still null.
     */
    fun cancelExport() {
        progress.postValue(Result2.CANCELLED)
        if (exportCall != null) {
            exportCall!!.cancel()
        }
    }

    /**
     * 资源下载及解压
     */
    fun downloadAndUnzip(pictureCount: Int, videoCount: Int, resModelUrl: String?, resModelVersion: String?, resModelName: String?) {
        // Ignores a new request while the last posted status is 1 or 3. Status 3 is what this
        // method posts at start, so a repeated call during a running download does nothing.
        if (progress.value != null &&
                (progress.value?.status == 1 ||
                        progress.value?.status == 3)) {
            return
        }
        // Elapsed-real-time base for the duration carried in the final result.
        val startTime = SystemClock.elapsedRealtime()
        progress.postValue(Result2<Any?>(3, "",
                0, pictureCount, videoCount))
        exportCall = newCall(
                MaterialResUtils.loadMaterialResource(resModelUrl, resModelVersion, resModelName,
                        object : WaterObserverBase<DownloadResult2<*>>() {
                            override fun onLoading(id: Any?, result: Any?) {
                                (result as DownloadResult2<*>?)?.let {
                                    // Turns the counts into a fraction, e.g. 50 of 200 gives 0.25;
                                    // the 1.0f factor avoids integer division, which would yield
                                    // 0.
                                    progress.postValue(Result2.ofProgress(it.progress * 1.0f / it.total))
                                }
                            }
                        }),
                ResultCallback { result ->
                    val time = (SystemClock.elapsedRealtime() - startTime) / 1000
                    // The time is in whole seconds by integer division, e.g. 2500 ms gives 2. Both
                    // outcomes carry the time and the picture and video counts given at start.
                    if (result.error != null) {
                        progress.postValue(Result2.ofErrorWithExtra<Any>(result.error,
                                time, pictureCount, videoCount))
                    } else {
                        progress.postValue(Result2.ofMessageWithExtra("downloadResAndUnZip success",
                                time, pictureCount, videoCount))
                    }
                })
    }

    /**
     * 是否需要解锁,与是否安装了whatsapp应用有关
     */
    fun checkNeedUnlock(): Boolean {
        // A missing package throws NameNotFoundException, which is caught and turned into null.
        val packageInfo = try {
            getApplication<Application>().packageManager.getPackageInfo("com.whatsapp", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        // Without that package installed no unlock is asked for, whatever needUnlock holds.
        if (packageInfo == null) {
            return false
        }
        return needUnlock
    }

    fun updateUnlockStateAsync(materialItem: MaterialItem) {
        // Runs the preference read off the main thread; onErrorReturn swallows any failure, so
        // subscribe never receives an unhandled error.
        Observable.fromCallable {
            updateUnlockState(materialItem)
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturn { }
                .subscribe()
    }

    private fun updateUnlockState(materialItem: MaterialItem) {
        // Only materials with biRequired 2 change the flag. For example, a never-unlocked material
        // reads false from prefs, so needUnlock becomes true; other materials leave the previous
        // value.
        if (materialItem.biRequired == 2) {
            needUnlock = !PrefsUtil.getBoolean(KEY_NEED_UNLOCK + materialItem.biId, false)
        }
    }

    fun reportMakeLog(sourceId: String, isStart: Boolean) {
        // State 1 marks a start and 2 anything else, with reportSaveFailed passing false;
        // reportMakeStart sends 0 through the same service method.
        val state = if (isStart) 1 else 2
        newCall(service.reportMakeMaterialLog(sourceId, state), MakeLogCallback)
    }

    /**
     * Stateless singleton callback that only prints errors, so a failed report never reaches
     * progress or the caller.
     */
    private object MakeLogCallback : ResultCallback<RestResponse<Void?>> {
        override fun onCallback(result: CallResult<RestResponse<Void?>>?) {
            if (result?.error != null) {
                result.error!!.printStackTrace()
            }
        }
    }

    private object MakeDetailCallback : ResultCallback<RestResponse<Void?>> {
        override fun onCallback(result: CallResult<RestResponse<Void?>>?) {
            if (result?.error != null) {
                result.error!!.printStackTrace()
            }
        }
    }

    fun reportMakeStart(sourceId: String) {
        newCall(service.reportMakeMaterialLog(sourceId, 0), MakeDetailCallback)
    }

    fun reportSaveFailed(materialItem: MaterialItem) {
        val sourceId = materialItem.biId
        // Sends make-log state 2 to the service in addition to the stats event below.
        reportMakeLog(sourceId, false)
        val params = HashMap<String, String>()
        params["material_id"] = sourceId
        params["material_name"] = materialItem.biName
        params["from"] = "material_edit"
        params["sdkEngine"] = "${materialItem.sdkEngine}"
        StatsReporter.getInstance().onEvent("MaterialLocalVideoSaveFailed", "", params)
    }

    /**
     * A last argument of 1 marks a cancelled export, while reportMaterialMakeDetail sends 0.
     */
    fun reportCancelExport(sourceId: String, transcode_cost: Int) {
        // Errors are printed, and the response data is logged whether or not an error occurred.
        newCall(service.reportMaterialMakeDetail(sourceId, transcode_cost, 1),
                object : ResultCallback<RestResponse<Void?>> {
                    override fun onCallback(result: CallResult<RestResponse<Void?>>?) {
                        if (result?.error != null) {
                            result.error!!.printStackTrace()
                        }
                        Logger2.info(tag, "reportCancelExport ${result?.data?.toString()}")
                    }
                })
    }

    fun reportMaterialMakeDetail(sourceId: String, transcode_cost: Int) {
        newCall(service.reportMaterialMakeDetail(sourceId, transcode_cost, 0),
                object : ResultCallback<RestResponse<Void?>> {
                    override fun onCallback(result: CallResult<RestResponse<Void?>>?) {
                        if (result?.error != null) {
                            result.error!!.printStackTrace()
                        }
                        Logger2.info(tag, "reportMaterialMakeDetail ${result?.data?.toString()}")
                    }
                })
    }

    /**
     * 上报素材资源下载结果
     */
    fun reportSourceDownload(bi_id: String, type: Int, result: Int, spendtime: Long, resUrl: String, desc: String?) {
        // Arguments pass through unchanged; the callback only prints errors and logs the returned
        // data.
        newCall(service.reportSourceDownload(bi_id, type, result, spendtime, resUrl, desc),
                object : ResultCallback<RestResponse<Void?>> {
                    override fun onCallback(result: CallResult<RestResponse<Void?>>?) {
                        if (result?.error != null) {
                            result.error!!.printStackTrace()
                        }
                        Logger2.info(tag, "reportSourceDownload ${result?.data?.toString()}")
                    }
                })
    }

    fun unlockMaterial(materialItem: MaterialItem) {
        // Clears the in-memory flag and persists true under the material's key, so a later
        // updateUnlockState for the same biId sets needUnlock to false.
        Observable.fromCallable {
            needUnlock = false
            PrefsUtil.putBoolean(KEY_NEED_UNLOCK + materialItem.biId, true)
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturn { }
                .subscribe()
    }

    fun reportExportSpendTime(startTime: Long, sourceId: String?, sdkEngine: Int) {
        // A null sourceId skips the stats event and both service reports.
        if (sourceId != null) {
            val spendTime = SystemClock.elapsedRealtime() - startTime
            val params = HashMap<String, String>()
            params["material_id"] = sourceId
            params["device_model"] = DeviceUtil.getPhoneModel()
            // Whole seconds by integer division, e.g. 12,700 ms gives 12. The same value goes to
            // the stats event and, as an Int, to reportMaterialMakeDetail.
            val spendSeconds = spendTime / 1000
            params["spend_time"] = "$spendSeconds"
            params["sdkEngine"] = "$sdkEngine"
            StatsReporter.getInstance().onEvent("MaterialLocalVideoExportSpendTime", "content", params)
            // A finished export also sends make-log state 1 before the detail report.
            reportMakeLog(sourceId, true)
            reportMaterialMakeDetail(sourceId, spendSeconds.toInt())
        }
    }
}

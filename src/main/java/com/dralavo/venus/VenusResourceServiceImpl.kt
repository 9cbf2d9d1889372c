/*
 * Keeps model resources ready on disk for each type and reports progress, success and failure to
 * registered VenusCallback listeners. Every preLoad or startLoad passes through
 * updateConfigThenRun. The first call loads database records and prunes stale files in
 * initAndSync, then fetches the model list and picks each type's current or pending model; calls
 * made meanwhile wait in pendingTasks. loadIfReady then routes each type by its sort value into
 * downloadAndUnzip or unzipModel, and the notify methods write their results back into the
 * matching bean. The atomic flags initialized, configSynced and cacheReady enforce this order.
 */
package com.dralavo.venus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils

import androidx.room.Room

import com.dralavo.venus.db.VenusModelDatabase

import tv.athena.util.NetworkUtils
import base.shared.download.core.Downloader
import app.media.util.FileUtils
import app.log.Logger
import app.log.Logger2
import base.shared.rx.adapter.CallObservableAdapter
import app.venus.VenusCallback
import app.venus.VenusModelComparator
import com.ai.material.pro.util.Version
import app.venus.dao.VenusDao
import app.venus.dao.VenusRecord
import app.venus.model.VenusModelBean
import app.venus.model.VenusDataResponse
import app.venus.model.VenusResult
import app.venus.model.VenusTypes
import base.shared.venus.unzip.UnzipCall

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

import tv.athena.annotation.ProguardKeepClass
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * @className VenusResourceServiceImpl
 *
 * @description VenusResourceService的具体实现
 */
@ServiceRegister(serviceInterface = VenusResourceService::class)
class VenusResourceServiceImpl : VenusResourceService {

    companion object

    /**
     * Set by init. The path helpers and network callbacks read it, and reading it before init
     * throws. That is why preLoad checks isInitialized before reusing it.
     */
    private lateinit var context: Context

    /**
     * Dao类
     */
    private var modelDao: VenusDao? = null

    /**
     * 是否被销毁
     */
    private var destroyed = false

    /**
     * 记录 wifi 是否打开
     */
    private var wifi: Boolean = false

    /**
     * 记录 mobile 是否打开
     */
    private var mobile: Boolean = false

    /**
     * 当前模型列表
     */
    internal val currentModelMap: MutableMap<String, VenusModelBean> =
        Collections.synchronizedMap(HashMap<String, VenusModelBean>())

    /**
     * 需要更新的模型列表
     */
    internal val updateModelMap: MutableMap<String, VenusModelBean> =
        Collections.synchronizedMap(HashMap<String, VenusModelBean>())

    /**
     * 最新模型列表
     */
    private val modelListMap: MutableMap<String, MutableList<VenusModelBean>> =
        Collections.synchronizedMap(HashMap<String, MutableList<VenusModelBean>>())

    /**
     * 类型_任务池
     * <modelType> - <Disposable>
     */
    private val disposableMap: MutableMap<String, Disposable> =
        Collections.synchronizedMap(HashMap<String, Disposable>())

    /**
     * 添加单个任务的监听
     */
    private var listeners = Collections.synchronizedList(ArrayList<VenusCallback>())

    /**
     * 是否已同步最新的版本配置
     */
    private val initialized = AtomicBoolean(false)

    /**
     * 是否正在同步模型配置
     */
    private val configSynced = AtomicBoolean(false)

    /**
     * 是否已加载本地缓存的版本信息
     */
    private val cacheReady = AtomicBoolean(false)

    /**
     * 等待配置同步后执行的任务队列
     */
    private val pendingTasks = ArrayList<Runnable?>()

    /**
     * 记录开始的时间
     * <modelType> - <startElapsedRealtime>
     */
    private var startTimes: MutableMap<String, Long> =
        Collections.synchronizedMap(HashMap<String, Long>())

    /**
     * 配置同步耗时的计时起点
     */
    private var lastUpdateTime: Long = SystemClock.elapsedRealtime()

    /**
     * 网络变化广播接收器（API 24 以下）
     */
    private var networkReceiver: NetworkConnectChangedReceiver? = null

    /**
     * 注册单个任务的监听
     */
    override fun register(listener: VenusCallback?) {
        // A null listener is ignored. The contains check and the add run under the list's own
        // lock, so two threads cannot add the same listener twice.
        listener?.let {
            listeners.run {
                synchronized(this) {
                    if (!contains(it)) {
                        add(it)
                    }
                }
            }
        }
    }

    /**
     * 取消注册单个任务的监听
     */
    override fun unRegister(listener: VenusCallback?) {
        // A null listener is ignored, and removing an absent listener changes nothing. The check
        // and the remove share the list lock with register and with the notify loops.
        listener?.let {
            listeners.run {
                synchronized(this) {
                    if (contains(it)) {
                        remove(it)
                    }
                }
            }
        }
    }

    /**
     * 添加任务池
     * <modelType> - <Disposable>
     */
    private fun putDisposable(modelType: String, disposable: Disposable) {
        // Stores the task's Disposable under its type key, or under config for the sync task. put
        // replaces an earlier entry without disposing it, so the download and unzip paths call
        // disposeAndRemove before subscribing.
        disposableMap.run {
            synchronized(this) {
                put(modelType, disposable)
            }
        }
    }

    /**
     * Used by onDestroy to cancel every stored download, unzip and config task, then empty the
     * map.
     */
    private fun disposeAll() {
        disposableMap.run {
            synchronized(this) {
                // disposeIfActive reads the same map while this thread already holds its monitor.
                // Java monitors are reentrant, so this does not block.
                entries.forEach {
                    disposeIfActive(it.key)
                }
                clear()
            }
        }
    }

    /**
     * Decides for each name in VenusTypes.typeNames whether the first entry of the fetched list
     * becomes the current model, waits as a pending update, or is ignored. It does nothing until
     * cacheReady is set, so records loaded by initAndSync are in currentModelMap before any
     * comparison is made.
     */
    private fun refreshCurrentModels() {
        if (cacheReady.get()) {
            // Holding the currentModelMap lock keeps startLoadModel from dispatching a type while
            // its current model is being replaced.
            synchronized(currentModelMap) {
                VenusTypes.typeNames
                    .forEach { modelType: String ->
                        val curModel = currentModelMap[modelType]
                        // The lists come from the config response stored in updateConfigThenRun. A
                        // type that is absent from the response, or whose list is empty, keeps its
                        // current model unchanged.
                        val models = modelListMap[modelType]
                        if (!models.isNullOrEmpty()) {
                            // 需要的最低版本号
                            var curVersion = VenusResourceService.getModelVersions()[modelType]
                                ?: "1.0" // 兜底值

                            // 云端最新的模型
                            val model = models[0]
                            // A blank version is written back as 1.0 on the bean itself, so
                            // Version never receives an empty string here, and later reads of the
                            // bean see the same value.
                            if (TextUtils.isEmpty(model.version)) {
                                model.version = "1.0" // 默认 version
                            }

                            // 最新版本是否大于或等于需要的版本
                            val availableVersion = Version(model.version) >= Version(curVersion)
                            // A listed model whose version is below the required one is skipped,
                            // leaving any current model in place. Otherwise a missing current
                            // model is adopted at once, and a strictly newer model either replaces
                            // the current one or waits in updateModelMap.
                            if (availableVersion) {
                                // This is the first model for the type, so it becomes current
                                // immediately and gets a new database row.
                                if (curModel == null) {
                                    currentModelMap[modelType] = model
                                    modelDao?.insertRecord(VenusResourceService.toVenusModelRecord(model))
                                } else {
                                    // An equal or lower version changes nothing, so repeated syncs
                                    // with the same list leave the maps as they are.
                                    if (Version(model.version) > Version(curModel.version)) {
                                        // 当前版本仍在列表中且已就绪、新版本未下载时，先记为待更新
                                        val sameVside =
                                            models.filter { it.version == curModel.version }
                                        // The update is deferred when three things hold: the
                                        // current version is still in the list, the current model
                                        // is at sort 6 (the value checkLocalModel and
                                        // notifyUnzipSuccess give to ready files), and the new
                                        // model's sort is below 3, meaning checkLocalModel found
                                        // neither its files nor its zip. Listeners keep the ready
                                        // version until runModelTask downloads the pending one and
                                        // notifyUnzipSuccess promotes it.
                                        if (sameVside.isNotEmpty() && curModel.sort == 6 && model.sort < 3) {
                                            updateModelMap[modelType] = model
                                        } else {
                                            // 删除旧的zip和解压文件
                                            deleteOldVersionFiles(curModel, models)

                                            // 直接更新
                                            currentModelMap[modelType] = model
                                            // By this point the old model's unzipped directory,
                                            // and its zip if no listed model shares that md5, are
                                            // already deleted. The stored row is then overwritten
                                            // with the new model.
                                            modelDao?.updateRecord(VenusResourceService.toVenusModelRecord(model))
                                        }

                                    }
                                }
                            }


                        }
                    }
            }


        }
    }

    /**
     * Downloads the model zip and reports progress on the main thread, then unzips on an io thread
     * and hands the final result to onNext. Download errors become a RequestResult through
     * ErrorToDownloadResultMapper and are converted like any other state. Errors after that become
     * status 5 through ErrorToUnzipResultMapper, so the Observer normally sees values rather than
     * onError.
     */
    private fun downloadAndUnzip(modelBean: VenusModelBean) {
        val venusType = modelBean.type
        val url = modelBean.zipUrl
        val filePath = VenusResourceService.getZipPath(context, modelBean)
        val fileDir = VenusResourceService.getModelDir(context, modelBean)

        // Cancels and forgets any task still stored for this type, so the older pipeline stops
        // before the new one registers its Disposable.
        disposeAndRemove(venusType)
        Downloader.download(modelBean.zipUrl, filePath)
            .onErrorReturn(
                ErrorToDownloadResultMapper(
                    filePath,
                    url
                )
            )
            .map(
                RequestResultConverter(fileDir, venusType)
            )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<VenusResult> {
                // Runs on the main thread for every converted result. Status 1 updates progress
                // and listeners, and status 3 records the finished download. Other statuses pass
                // through untouched and are handled in onNext.
                override fun accept(venusResult: VenusResult?) {
                    if (venusResult != null && venusResult.status == 1) {
                        notifyLoading(venusResult)
                    } else if (venusResult != null && venusResult.status == 3) {
                        notifyDownloadSuccess(venusResult)
                    }
                }
            })
            .observeOn(Schedulers.io())
            .takeLast(1)
            .flatMap(object : Function<VenusResult, ObservableSource<out VenusResult>> {
                // Because of takeLast(1), only the final converted result arrives here, so the
                // unzip starts at most once. Status 3 continues into UnzipCall, starting from the
                // download's progress of 0.85. Any other final status, such as a failure, passes
                // through unchanged.
                override fun apply(venusResult: VenusResult): ObservableSource<out VenusResult> {
                    return if (venusResult.status == 3) {
                        createDownloadObservable(
                            venusResult.zipFilePath,
                            venusResult.venusFileDir,
                            venusType,
                            venusResult.url,
                            venusResult.progress
                        )
                    } else {
                        Observable.just(venusResult)
                    }
                }
            })
            .onErrorReturn(
                ErrorToUnzipResultMapper(
                    filePath,
                    fileDir,
                    venusType,
                    url
                )
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<VenusResult> {
                // Registers the task so disposeAndRemove and onDestroy can cancel it. It also
                // starts the timer that the notify methods turn into a load duration report.
                override fun onSubscribe(d: Disposable) {
                    putDisposable(venusType, d)
                    startTimes[venusType] = SystemClock.elapsedRealtime()
                }

                // Statuses 2, 5 and 6 end the task, so its Disposable is removed before the notify
                // call. Status 4 only reports unzip progress and keeps the task registered.
                override fun onNext(venusResult: VenusResult) {
                    when (venusResult.status) {
                        // Download progress was already reported in doOnNext, so nothing is
                        // repeated here.
                        1 -> {
                        }
                        2 -> {
                            disposeAndRemove(venusResult.venusType)
                            notifyDownloadFail(venusResult)
                        }
                        4 -> notifyUnzipping(venusResult)
                        5 -> {
                            disposeAndRemove(venusResult.venusType)
                            notifyUnzipFail(venusResult)
                        }
                        6 -> {
                            disposeAndRemove(venusResult.venusType)
                            // Progress is set to 0.97 before notifyUnzipSuccess. That value
                            // survives only when the unzipped files fail the readiness check,
                            // because a ready model gets scale 1.0 there.
                            venusResult.progress = 0.97f
                            notifyUnzipSuccess(venusResult)
                        }
                    }
                }

                // Logs the error and frees the type's task slot; no listener is notified from
                // here.
                override fun onError(e: Throwable) {
                    Logger2.error("VenusResourceServiceImpl", e, "downloadAndUnzip error")
                    disposeAndRemove(venusType)
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * 当前模型列表的文件
     */
    private fun getLoadedFiles(
        isActive: Boolean,
        vararg venusTypeAry: String
    ): HashMap<String, Array<String>> {
        // Maps each requested type to the full paths of its current model's files, and only for
        // ready models.
        val files = HashMap<String, Array<String>>()
        for (venusType in venusTypeAry) {
            val modelBean = currentModelMap[venusType]
            // A type with no current model, or whose model is not at sort 6, gets no key. Callers
            // detect missing types by the absent key.
            if (modelBean == null || modelBean.sort != 6) continue
            // With isActive false, a type with a pending update is also left out, even though its
            // current model is ready. notifyUnzipSuccess and preLoadIfIncomplete pass false; the
            // public getters pass true.
            if (updateModelMap.containsKey(venusType) && !isActive) continue
            val fileList: MutableList<String> = ArrayList()
            val dir =
                VenusResourceService.getModelDir(context, modelBean)
            // Each path joins the model directory and a listed name with the platform separator.
            // For example, directory D with fileList [a, b] gives D/a and D/b.
            for (name in modelBean.fileList) {
                fileList.add(dir + File.separator + name)
            }
            files[venusType] = fileList.toTypedArray()
        }
        return files
    }

    /**
     * Returns an Observable that, on its first successful run, loads cached database records into
     * currentModelMap and deletes files that no cached model owns. Once cacheReady is set, later
     * runs return true at once. Any exception becomes false through FalseOnErrorFunction.
     */
    private fun initAndSync(): Observable<Boolean> {
        // 加载本地缓存的模型记录
        return Observable.fromCallable(object : Callable<Boolean> {
            override fun call(): Boolean {
                if (cacheReady.get()) {
                    return true
                }
                // The query runs on the subscribing thread, which updateConfigThenRun sets to
                // Schedulers.io. A null dao yields no records rather than an error.
                val list: List<VenusRecord>? = modelDao?.queryAllRecords()
                list?.forEach { record ->
                    val modelBean = VenusResourceService.toModelBean(record)
                    // A record for a type with no required version is compared against 1.0.
                    val requiredVersion = VenusResourceService.getModelVersions()[modelBean.type]
                        ?: "1.0" // 不需要则兜底 1.0
                    val availableVersion = Version(modelBean.version) >= Version(requiredVersion)
                    if (availableVersion) {
                        // checkLocalModel runs before the bean enters currentModelMap, so its sort
                        // already shows whether the files are ready or only the zip exists.
                        checkLocalModel(modelBean)
                        currentModelMap.put(modelBean.type, modelBean)
                    } else {
                        Logger2.info(
                            "VenusResourceServiceImpl",
                            "venusType:${modelBean.type} 需要不低于 $requiredVersion 版本"
                        )
                        // A record below the required version loses both its files and its row.
                        // Passing null as the list makes deleteOldVersionFiles remove the zip as
                        // well.
                        deleteOldVersionFiles(modelBean, null)
                        modelDao?.deleteRecord(record)
                    }
                }

                //移除多余文件
                val root = File(VenusResourceService.getResourceDir(context))
                // Deletes every top-level entry under the resource directory whose name is not a
                // known type. listFiles returns null when the directory is missing, and the safe
                // calls turn that into no work.
                root.listFiles(
                    NotInListFilter(
                        VenusTypes.typeNames.toList()
                    )
                )
                    ?.filterNotNull()
                    ?.forEach { FileUtils.deleteFile(it) }

                //比对文件版本
                currentModelMap.forEach {
                    // For each kept model, only the entry named after its version may stay in the
                    // type's resource directory, and only the entry named after its md5 may stay
                    // in the type's external zip directory. Everything else in those directories
                    // is deleted.
                    val modelBean = it.value
                    val modelFile = File(
                        VenusResourceService.getResourceDir(context) +
                                File.separator +
                                modelBean.type
                    )
                    val zipFile = File(
                        VenusResourceService.getExternalZipDir(context) +
                                File.separator +
                                modelBean.type
                    )
                    if (modelFile.exists()) {
                        modelFile.listFiles(NotVersionFilter(modelBean))
                            ?.filterNotNull()
                            ?.forEach { FileUtils.deleteFile(it) }
                    }
                    if (zipFile.exists()) {
                        zipFile.listFiles(NotNameFilter(modelBean))
                            ?.filterNotNull()
                            ?.forEach { FileUtils.deleteFile(it) }
                    }
                }
                Logger2.info(
                    "VenusResourceServiceImpl",
                    "initAndSyncCurVenusModel Thread:${Thread.currentThread()}"
                )
                // Set only after loading and pruning are done, so refreshCurrentModels and
                // loadIfReady, which both check it, do not act on a half-loaded map.
                cacheReady.set(true)
                return true
            }
        })
            .onErrorReturn(FalseOnErrorFunction)
    }

    /**
     * Stores the context, creates the Room database once, and reads the current network type into
     * the wifi and mobile flags. It then starts network monitoring and calls
     * VenusResourceService.registerConfigCallbacks. It starts no loading itself; that waits for
     * preLoad or startLoad.
     */
    override fun init(context: Context) {
        this.context = context

        // A second init keeps the existing dao instead of building another database.
        if (modelDao == null) {
            val venusModelDatabase = Room.databaseBuilder(
                context,
                VenusModelDatabase::class.java,
                "venus_model"
            )
            val build = venusModelDatabase.build()
            modelDao = build.getVenusModelDao()
        }

        // These starting flags let the network callbacks detect a change, since they preload only
        // when a flag moves from false to true. Mobile is taken to be a type code from 2 to 4
        // inclusive.
        wifi = NetworkUtils.getNetworkType(context) == "wifi"
        mobile = NetworkUtils.getNetworkTypeCode(context) in 2..4

        initNetworkMonitor(context)

        VenusResourceService.registerConfigCallbacks()
    }

    /**
     * Marks the service destroyed, clears the sync flags, the fetched and pending model maps, the
     * listeners and the timers, and cancels every task. currentModelMap and cacheReady are left as
     * they are, so a later preLoad can resync without reloading the database cache.
     */
    override fun onDestroy() {
        destroyed = true

        initialized.set(false)
        configSynced.set(false)
        updateModelMap.clear()
        modelListMap.clear()
        listeners.clear()
        startTimes.clear()

        disposeAll()

        // Unregisters the receiver, which initNetworkMonitor registers only below API 24. The
        // field is cleared so a later initNetworkMonitor can register a new receiver.
        networkReceiver?.let { context.applicationContext.unregisterReceiver(it) }
        networkReceiver = null
    }

    /**
     * Runs startLoad for the given types once the config is synced, queuing the request if a sync
     * is running.
     */
    override fun preLoad(whenToCall: String, vararg venusTypeAry: String) {
        // Below API 24, onDestroy removed the receiver, so it is registered again here. The
        // isInitialized check guards against a preLoad that comes before init.
        if (destroyed && Build.VERSION.SDK_INT < Build.VERSION_CODES.N && ::context.isInitialized) {
            initNetworkMonitor(context)
        }
        // Clearing destroyed turns the network callbacks' automatic preloading back on.
        destroyed = false
        updateConfigThenRun(Runnable {
            //预加载
            for (type in venusTypeAry) {
                Logger2.info("VenusResourceServiceImpl", "预加载:$type")
            }
            // Runs after a sync, when initialized is true and configSynced is false, so startLoad
            // usually takes its direct branch.
            startLoad(whenToCall, *venusTypeAry)
        }, whenToCall)
    }

    /**
     * Loads at once when the config is synced, no sync is running and the cache is loaded.
     * Otherwise it defers to updateConfigThenRun, which starts a sync or queues the request. For
     * example, the very first call has initialized false, so it triggers the database load and the
     * config fetch.
     */
    override fun startLoad(whenToCall: String, vararg venusTypeAry: String) {
        if (initialized.get() && !configSynced.get() && cacheReady.get()) {
            //立刻加载
            loadIfReady(*venusTypeAry)
        } else {
            // 等待加载
            updateConfigThenRun( // 同步配置后再加载
                Runnable {
                    // 加载本次所需的模型
                    loadIfReady(*venusTypeAry)
                },
                whenToCall
            )
        }
    }

    /**
     * 确认数据加载完毕后，启动模型加载
     */
    private fun loadIfReady(vararg venusTypeAry: String): Boolean {
        // Collecting the types into a set drops repeats, so a type passed twice is started once.
        var errorTypes = HashSet<String>()
        for (type in venusTypeAry) {
            errorTypes.add(type)
        }
        // 没有读取新的配置缓存文件
        if (!cacheReady.get()) {
            // Each requested type is reported as failed to its listeners instead of waiting, and
            // the request is not retried.
            for (type in errorTypes) {
                notifyStartLoadFail(type, "还没加载有缓存的版本信息")
            }
            return false
        }

        // 没有同步到云端最新的版本信息
        if (!initialized.get()) {
            // A missing config sync fails the types the same way. It is checked second, so a
            // missing cache is the error reported first.
            for (type in errorTypes) {
                notifyStartLoadFail(type, "没有同步最新的版本配置信息")
            }
            return false
        }

        // 启动模型加载
        for (type in errorTypes) {
            Logger2.info("VenusResourceServiceImpl", "startLoad加载:$type")
            // startLoadModel decides for each type whether to download, unzip, switch to a pending
            // update, or only report the current progress.
            startLoadModel(type)
        }
        return true
    }

    /**
     * Dispatches one type while holding currentModelMap's monitor. Collections.synchronizedMap
     * uses that same monitor for its own calls, and refreshCurrentModels holds it too, so the
     * current model cannot be swapped mid-dispatch. A type with no current model is reported as
     * failed to its listeners.
     */
    private fun startLoadModel(modelType: String): Float {
        var scale = 0.0f
        // 监听不应该重入 同时进行
        synchronized(currentModelMap) {
            val curModel = currentModelMap[modelType]
            if (curModel != null) {
                // checkVersion true lets a ready model hand over to its pending update.
                scale = runModelTask(curModel, true)
            } else {
                notifyStartLoadFail(modelType, "当前列表里面没有该modelType")
            }
        }
        return scale
    }

    /**
     * Acts on the bean's sort value and returns the progress it has reached. Sorts 0 and 2 start a
     * download from 0, and sorts 3 and 5 start an unzip from 0.85. Sort 6 returns 1.0 or switches
     * to the pending update. Any other sort returns the stored scale without starting anything,
     * and a null bean returns 0.
     */
    private fun runModelTask(curModel: VenusModelBean?, checkVersion: Boolean): Float {
        var scale = 0.0f
        curModel?.let {
            //执行任务
            when (it.sort) {
                0, 2 -> {
                    Logger2.info("VenusResourceServiceImpl", "开始下载:$it")
                    it.scale = 0.0f
                    // The sort is set to 1 before the task starts, so a repeat call falls into the
                    // last branch instead of starting a second download.
                    it.sort = 1
                    downloadAndUnzip(it)
                }
                3, 5 -> {
                    scale = 0.85f
                    it.scale = scale
                    Logger2.info("VenusResourceServiceImpl", "已下载开始解压:$it")
                    // Likewise, sort 4 keeps a repeat call from starting a second unzip.
                    it.sort = 4
                    unzipModel(it)
                }
                6 -> {
                    //已经就绪了 检测更新可能
                    if (!updateModelMap.containsKey(it.type) || !checkVersion || updateModelMap[it.type] == null) {
                        scale = 1.0f
                        it.scale = scale
                        return scale
                    } else {
                        val updateModel = updateModelMap[it.type]
                        // Recursing with checkVersion false lets the pending bean be handled by
                        // its own sort. For example, with the current model at sort 6 and a
                        // pending bean at sort 0, the pending bean is downloaded and 0.0 is
                        // returned. A pending bean already at sort 6 returns 1.0 instead of
                        // recursing again.
                        return runModelTask(updateModel, false)
                    }
                }
                else -> {
                    // Sorts such as 1 or 4, set when a task starts, land here, so only the last
                    // recorded scale is returned.
                    scale = it.scale
                    Logger2.info("VenusResourceServiceImpl", "在执行任务中:$it")
                }
            }
        }
        return scale
    }

    /**
     * 检测本地模型状态
     */
    private fun checkLocalModels(models: MutableList<VenusModelBean>?) {
        // Sorts the list in place with VenusModelComparator. This is the same list object stored
        // in modelListMap, so refreshCurrentModels later takes index 0 in this order. A null list
        // is skipped.
        if (models != null) {
            models.sortWith(VenusModelComparator())
            for (model in models) {
                checkLocalModel(model)
            }
        }
    }

    /**
     * Marks a bean as sort 6 with scale 1.0 when its unzipped files are ready, or as sort 3 with
     * 0.85 when only its zip is present. If neither holds, sort and scale stay as they were. The
     * ready check runs first, so a bean with both gets 6.
     */
    private fun checkLocalModel(modelBean: VenusModelBean) {
        if (VenusResourceService.isModelReady(context, modelBean)) {
            modelBean.sort = 6
            modelBean.scale = 1.0f
        } else if (VenusResourceService.isZipDownloaded(context, modelBean)) {
            modelBean.sort = 3
            modelBean.scale = 0.85f
        }
    }

    /**
     * 已完成下载，开始解压缩
     */
    private fun createDownloadObservable(
        zipFilePath: String,
        filePath: String,
        venusType: String,
        url: String,
        scale: Float
    ): Observable<VenusResult> {
        // Wraps an UnzipCall into an Observable subscribed on Schedulers.io. scale is the progress
        // the unzip starts from, which both callers set to 0.85 on their usual paths.
        return CallObservableAdapter.adapt(UnzipCall(zipFilePath, filePath, venusType, url, scale))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Unzips an already downloaded zip and handles results like downloadAndUnzip, except that a
     * successful status 6 keeps the progress UnzipCall reported. It records no start time. The
     * duration reports in the notify methods therefore run only if a start time from an earlier
     * downloadAndUnzip for this type is still stored.
     */
    private fun unzipModel(modelBean: VenusModelBean) {
        val venusType = modelBean.type
        val url = modelBean.zipUrl
        val filePath = VenusResourceService.getZipPath(context, modelBean)
        val fileDir = VenusResourceService.getModelDir(context, modelBean)
        disposeAndRemove(venusType)
        // ErrorToProgressResultMapper turns errors into status 5 with progress 0.88, so they reach
        // onNext and notifyUnzipFail instead of onError.
        createDownloadObservable(filePath, fileDir, venusType, url, modelBean.scale)
            .onErrorReturn(
                ErrorToProgressResultMapper(
                    filePath,
                    fileDir,
                    venusType,
                    url
                )
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<VenusResult> {
                override fun onSubscribe(d: Disposable) {
                    putDisposable(venusType, d)
                }

                override fun onNext(venusResult: VenusResult) {
                    Logger2.info("VenusResourceServiceImpl", "unZipFile.onNext : $venusResult")
                    when (venusResult.status) {
                        1 -> {
                        }
                        2 -> {
                            disposeAndRemove(venusResult.venusType)
                            notifyDownloadFail(venusResult)
                        }
                        4 -> notifyUnzipping(venusResult)
                        5 -> {
                            disposeAndRemove(venusResult.venusType)
                            notifyUnzipFail(venusResult)
                        }
                        6 -> {
                            disposeAndRemove(venusResult.venusType)
                            notifyUnzipSuccess(venusResult)
                        }
                    }
                }

                // Logs the error and frees the type's task slot without telling listeners.
                override fun onError(e: Throwable) {
                    Logger2.error("VenusResourceServiceImpl", e, "unZipFile error")
                    disposeAndRemove(venusType)
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * Writes download progress into whichever of the current and pending beans the result belongs
     * to, then passes the new scale to listeners interested in that type.
     */
    private fun notifyLoading(venusResult: VenusResult) {
        // A result belongs to a bean only if its url, and the values derived from its zip path and
        // model directory, match the bean's zipUrl, md5 and version. A result from a task for
        // another version of the type therefore changes nothing.
        val md5 = VenusResourceService.getZipFileName(venusResult.zipFilePath)
        val version = VenusResourceService.getFileName(venusResult.venusFileDir)
        val curVenusModel = currentModelMap[venusResult.venusType]
        if (curVenusModel != null) {
            if (venusResult.url == curVenusModel.zipUrl && md5 == curVenusModel.md5 && version == curVenusModel.version) {
                curVenusModel.sort = venusResult.status
                curVenusModel.scale = venusResult.progress
                // Listeners are called on a copy made under the list lock, so a listener that
                // registers or unregisters during its callback does not disturb the loop.
                synchronized(listeners) {
                    for (listener in ArrayList(listeners)) {
                        val modelTypes =
                            listener.validModelTypeList() ?: continue
                        if (modelTypes.contains(curVenusModel.type)) {
                            listener.onSingleVenusLoading(
                                curVenusModel.type,
                                curVenusModel.scale
                            )
                        }
                    }
                }
            }
        }
        // The pending bean is checked separately, so progress from an update download lands on it
        // while the current bean stays untouched.
        val updateVenusModel = updateModelMap[venusResult.venusType]
        if (updateVenusModel != null) {
            if (venusResult.url == updateVenusModel.zipUrl && md5 == updateVenusModel.md5 && version == updateVenusModel.version) {
                updateVenusModel.sort = venusResult.status
                updateVenusModel.scale = venusResult.progress
                synchronized(listeners) {
                    for (listener in ArrayList(listeners)) {
                        val modelTypes =
                            listener.validModelTypeList() ?: continue
                        if (modelTypes.contains(updateVenusModel.type)) {
                            listener.onSingleVenusLoading(
                                updateVenusModel.type,
                                updateVenusModel.scale
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Forces the result to status 4 and progress 0.88, whatever UnzipCall sent, then records that
     * on the matching bean and reports it like notifyLoading. The result object itself is changed,
     * so the caller sees the new values too.
     */
    private fun notifyUnzipping(venusResult: VenusResult) {
        venusResult.status = 4
        venusResult.progress = 0.88f
        val md5 = VenusResourceService.getZipFileName(venusResult.zipFilePath)
        val version = VenusResourceService.getFileName(venusResult.venusFileDir)
        val curVenusModel = currentModelMap[venusResult.venusType]
        if (curVenusModel != null) {
            if (venusResult.url == curVenusModel.zipUrl && md5 == curVenusModel.md5 && version == curVenusModel.version) {
                curVenusModel.sort = venusResult.status
                curVenusModel.scale = venusResult.progress
                synchronized(listeners) {
                    for (listener in ArrayList(listeners)) {
                        val modelTypes =
                            listener.validModelTypeList() ?: continue
                        if (modelTypes.contains(curVenusModel.type)) {
                            listener.onSingleVenusLoading(
                                curVenusModel.type,
                                curVenusModel.scale
                            )
                        }
                    }
                }
            }
        }
        val updateVenusModel = updateModelMap[venusResult.venusType]
        if (updateVenusModel != null) {
            if (venusResult.url == updateVenusModel.zipUrl && md5 == updateVenusModel.md5 && version == updateVenusModel.version) {
                updateVenusModel.sort = venusResult.status
                updateVenusModel.scale = venusResult.progress
                synchronized(listeners) {
                    for (listener in ArrayList(listeners)) {
                        val modelTypes =
                            listener.validModelTypeList() ?: continue
                        if (modelTypes.contains(updateVenusModel.type)) {
                            listener.onSingleVenusLoading(
                                updateVenusModel.type,
                                updateVenusModel.scale
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the finished download on the matching bean (status 3 and scale 0.85, from
     * RequestResultConverter) without calling listeners; the unzip that follows reports next.
     */
    private fun notifyDownloadSuccess(venusResult: VenusResult) {
        val md5 = VenusResourceService.getZipFileName(venusResult.zipFilePath)
        val venusFileDir = VenusResourceService.getFileName(venusResult.venusFileDir)
        val curVenusModel = currentModelMap[venusResult.venusType]
        if (curVenusModel != null) {
            if (venusResult.url == curVenusModel.zipUrl && md5 == curVenusModel.md5 &&
                venusFileDir == curVenusModel.version
            ) {
                curVenusModel.sort = venusResult.status
                curVenusModel.scale = venusResult.progress
                Logger2.info(
                    "VenusResourceServiceImpl",
                    "curVenusModelMap.onCallDownloadSuccess : $curVenusModel"
                )
            }
        }
        val updateVenusModel = updateModelMap[venusResult.venusType]
        if (updateVenusModel != null) {
            if (venusResult.url == updateVenusModel.zipUrl && md5 == updateVenusModel.md5 &&
                venusFileDir == updateVenusModel.version
            ) {
                updateVenusModel.sort = venusResult.status
                updateVenusModel.scale = venusResult.progress
                Logger2.info(
                    "VenusResourceServiceImpl",
                    "updateVenusModelMap.onCallDownloadSuccess : $updateVenusModel"
                )
            }
        }
    }

    /**
     * 下载失败
     */
    private fun notifyDownloadFail(venusResult: VenusResult) {
        // Gives the matching bean the failure status, reports the duration once, and informs
        // listeners. A failure of the current bean reaches listeners as onSingleVenusFail. A
        // failure of the pending bean reaches them as a success carrying the current model's
        // files, because the ready current model still serves the type.
        val md5 = VenusResourceService.getZipFileName(venusResult.zipFilePath)
        val version = VenusResourceService.getFileName(venusResult.venusFileDir)
        val curVenusModel = currentModelMap[venusResult.venusType]
        if (curVenusModel != null) {
            if (venusResult.url == curVenusModel.zipUrl && md5 == curVenusModel.md5 && version == curVenusModel.version) {
                curVenusModel.sort = venusResult.status
                Logger2.error(
                    "VenusResourceServiceImpl",
                    venusResult.error,
                    "curVenusModelMap.onCallDownloadFail : $curVenusModel"
                )
                // The start time is removed on first use, so one task produces at most one
                // duration report. When no time is stored, nothing is reported.
                val startTime = startTimes[venusResult.venusType]
                if (startTime != null) {
                    val duration = SystemClock.elapsedRealtime() - startTime
                    startTimes.remove(venusResult.venusType)
                    VenusResourceService.reportLoadFail(
                        duration,
                        venusResult.venusType,
                        curVenusModel.version,
                        venusResult.error?.message
                    )
                }
                synchronized(listeners) {
                    for (listener in ArrayList(listeners)) {
                        val modelTypes =
                            listener.validModelTypeList() ?: continue
                        if (modelTypes.contains(curVenusModel.type)) {
                            listener.onSingleVenusFail(curVenusModel.type, venusResult.error)
                        }
                    }
                }
            }
        }
        val updateVenusModel = updateModelMap[venusResult.venusType]
        if (updateVenusModel != null) {
            if (venusResult.url == updateVenusModel.zipUrl && md5 == updateVenusModel.md5 && version == updateVenusModel.version) {
                // The pending bean keeps the failure status. The next runModelTask on the ready
                // current model therefore recurses into it, finds sort 2, and downloads again.
                updateVenusModel.sort = venusResult.status
                Logger2.error(
                    "VenusResourceServiceImpl",
                    venusResult.error,
                    "updateVenusModelMap.onCallDownloadFail : $updateVenusModel"
                )
                val startTime = startTimes[venusResult.venusType]
                if (startTime != null) {
                    val duration = SystemClock.elapsedRealtime() - startTime
                    startTimes.remove(venusResult.venusType)
                    VenusResourceService.reportLoadFail(
                        duration,
                        venusResult.venusType,
                        updateVenusModel.version,
                        venusResult.error?.message
                    )
                }
                synchronized(listeners) {
                    for (listener in ArrayList(listeners)) {
                        val modelTypes =
                            listener.validModelTypeList() ?: continue
                        if (modelTypes.contains(updateVenusModel.type)) {
                            // getLoadedFiles with true does not skip a type that has a pending
                            // update. This call therefore returns the current model's files, or
                            // null when the current model is not ready.
                            val files = getLoadedFiles(true, updateVenusModel.type)
                            listener.onSingleVenusSuccess(
                                updateVenusModel.type,
                                files[updateVenusModel.type]
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like notifyDownloadFail, but for status 5 results, and it also copies the result's
     * progress into the bean's scale.
     */
    private fun notifyUnzipFail(venusResult: VenusResult) {
        val md5 = VenusResourceService.getZipFileName(venusResult.zipFilePath)
        val venusFileDir = VenusResourceService.getFileName(venusResult.venusFileDir)
        val curVenusModel = currentModelMap[venusResult.venusType]
        if (curVenusModel != null) {
            if (venusResult.url == curVenusModel.zipUrl && md5 == curVenusModel.md5 &&
                venusFileDir == curVenusModel.version
            ) {
                curVenusModel.sort = venusResult.status
                curVenusModel.scale = venusResult.progress
                Logger2.error(
                    "VenusResourceServiceImpl",
                    venusResult.error,
                    "curVenusModelMap.onCallUnzipFail : $curVenusModel"
                )
                val startTime = startTimes[venusResult.venusType]
                if (startTime != null) {
                    val duration = SystemClock.elapsedRealtime() - startTime
                    startTimes.remove(venusResult.venusType)
                    VenusResourceService.reportLoadFail(
                        duration,
                        venusResult.venusType,
                        curVenusModel.version,
                        venusResult.error?.message
                    )
                }
                synchronized(listeners) {
                    for (listener in ArrayList(listeners)) {
                        val modelTypes =
                            listener.validModelTypeList() ?: continue
                        if (modelTypes.contains(curVenusModel.type)) {
                            listener.onSingleVenusFail(curVenusModel.type, venusResult.error)
                        }
                    }
                }
            }
        }
        val updateVenusModel = updateModelMap[venusResult.venusType]
        if (updateVenusModel != null) {
            if (venusResult.url == updateVenusModel.zipUrl && md5 == updateVenusModel.md5 &&
                venusFileDir == updateVenusModel.version
            ) {
                // With sort 5, the next runModelTask for this bean unzips the existing zip again
                // instead of downloading it.
                updateVenusModel.sort = venusResult.status
                updateVenusModel.scale = venusResult.progress
                Logger2.error(
                    "VenusResourceServiceImpl",
                    venusResult.error,
                    "updateVenusModelMap.onCallUnzipFail : $updateVenusModel"
                )
                val startTime = startTimes[venusResult.venusType]
                if (startTime != null) {
                    val duration = SystemClock.elapsedRealtime() - startTime
                    startTimes.remove(venusResult.venusType)
                    VenusResourceService.reportLoadFail(
                        duration,
                        venusResult.venusType,
                        updateVenusModel.version,
                        venusResult.error?.message
                    )
                }
                synchronized(listeners) {
                    for (listener in ArrayList(listeners)) {
                        val modelTypes =
                            listener.validModelTypeList() ?: continue
                        if (modelTypes.contains(updateVenusModel.type)) {
                            // As with a failed pending download, listeners get the current model's
                            // files through onSingleVenusSuccess.
                            val files = getLoadedFiles(true, updateVenusModel.type)
                            listener.onSingleVenusSuccess(
                                updateVenusModel.type,
                                files[updateVenusModel.type]
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Commits a finished unzip only after isModelReady confirms the files. Otherwise the bean is
     * reset to sort 0 and listeners get a failure. A ready pending bean is promoted into
     * currentModelMap, removed from updateModelMap and saved to the database.
     */
    private fun notifyUnzipSuccess(venusResult: VenusResult) {
        val md5 = VenusResourceService.getZipFileName(venusResult.zipFilePath)
        val venusFileDir = VenusResourceService.getFileName(venusResult.venusFileDir)
        val curVenusModel = currentModelMap[venusResult.venusType]
        if (curVenusModel != null) {
            if (venusResult.url == curVenusModel.zipUrl && md5 == curVenusModel.md5
                && venusFileDir == curVenusModel.version
            ) {
                if (VenusResourceService.isModelReady(context, curVenusModel)) {
                    // The sort takes the result's status, which is 6 in both unzip pipelines'
                    // success branches. The scale is forced to 1.0 whatever progress was reported.
                    curVenusModel.sort = venusResult.status
                    curVenusModel.scale = 1.0f
                    Logger2.info(
                        "VenusResourceServiceImpl",
                        "curVenusModelMap.onCallUnzipSuccess : $curVenusModel"
                    )
                    val startTime = startTimes[venusResult.venusType]
                    if (startTime != null) {
                        val duration = SystemClock.elapsedRealtime() - startTime
                        startTimes.remove(venusResult.venusType)
                        VenusResourceService.reportLoadSuccess(
                            duration,
                            venusResult.venusType,
                            curVenusModel.version
                        )
                    }
                    synchronized(listeners) {
                        for (listener in ArrayList(listeners)) {
                            val modelTypes =
                                listener.validModelTypeList() ?: continue
                            if (modelTypes.contains(curVenusModel.type)) {
                                // With false, a type that still has a pending update gets no
                                // entry, so a success of the current model in that state is
                                // reported with an empty array.
                                val files = getLoadedFiles(false, curVenusModel.type)
                                listener.onSingleVenusSuccess(
                                    curVenusModel.type,
                                    files[curVenusModel.type] ?: arrayOf()
                                )
                            }
                        }
                    }
                } else {
                    // Sort 0 makes the next runModelTask download the zip again instead of reusing
                    // it.
                    curVenusModel.sort = 0
                    curVenusModel.scale = venusResult.progress
                    Logger2.error(
                        "VenusResourceServiceImpl",
                        Exception("下载解压后下发的文件名列表和解压后的文件名不一致"),
                        "curVenusModelMap.onCallUnzipFail : $curVenusModel"
                    )
                    val startTime = startTimes[venusResult.venusType]
                    if (startTime != null) {
                        val duration = SystemClock.elapsedRealtime() - startTime
                        startTimes.remove(venusResult.venusType)
                        VenusResourceService.reportLoadFail(
                            duration,
                            venusResult.venusType,
                            curVenusModel.version,
                            "md5 Fail"
                        )
                    }
                    synchronized(listeners) {
                        for (listener in ArrayList(listeners)) {
                            val modelTypes =
                                listener.validModelTypeList() ?: continue
                            if (modelTypes.contains(curVenusModel.type)) {
                                listener.onSingleVenusFail(
                                    curVenusModel.type,
                                    Exception("下载解压后下发的文件名列表和解压后的文件名不一致")
                                )
                            }
                        }
                    }
                }
            }
        }
        val updateVenusModel = updateModelMap[venusResult.venusType]
        if (updateVenusModel != null) {
            if (venusResult.url == updateVenusModel.zipUrl && md5 == updateVenusModel.md5
                && venusFileDir == updateVenusModel.version
            ) {
                if (VenusResourceService.isModelReady(context, updateVenusModel)) {
                    updateVenusModel.sort = venusResult.status
                    updateVenusModel.scale = 1.0f
                    Logger2.info(
                        "VenusResourceServiceImpl",
                        "updateVenusModelMap.onCallUnzipSuccess : $updateVenusModel"
                    )
                    // The pending bean is put into currentModelMap before it is removed from
                    // updateModelMap, so getLoadedFiles then sees a ready current model and no
                    // pending entry for the type.
                    currentModelMap[updateVenusModel.type] = updateVenusModel
                    updateModelMap.remove(venusResult.venusType)
                    Logger2.info(
                        "VenusResourceServiceImpl",
                        "将最新的版本更新到当前列表 : $updateVenusModel"
                    )
                    val startTime = startTimes[venusResult.venusType]
                    if (startTime != null) {
                        val duration = SystemClock.elapsedRealtime() - startTime
                        startTimes.remove(venusResult.venusType)
                        VenusResourceService.reportLoadSuccess(
                            duration,
                            venusResult.venusType,
                            updateVenusModel.version
                        )
                    }
                    synchronized(listeners) {
                        for (listener in ArrayList(listeners)) {
                            val modelTypes =
                                listener.validModelTypeList() ?: continue
                            if (modelTypes.contains(updateVenusModel.type)) {
                                // This runs after the promotion, so getLoadedFiles(false) now
                                // returns the new model's files.
                                val files = getLoadedFiles(false, updateVenusModel.type)
                                listener.onSingleVenusSuccess(
                                    updateVenusModel.type,
                                    files[updateVenusModel.type] ?: arrayOf()
                                )
                            }
                        }
                    }
                    // The database row is updated on an io thread. The no-op consumers discard the
                    // result and any error, so a failed write goes unreported.
                    Observable.just(updateVenusModel)
                        .map(object : Function<VenusModelBean, Boolean> {
                            override fun apply(venusModel: VenusModelBean): Boolean {
                                modelDao?.updateRecord(VenusResourceService.toVenusModelRecord(venusModel))
                                return true
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            NoOpBooleanConsumer,
                            NoOpErrorConsumer
                        )
                } else {
                    // A pending bean that fails the check stays in updateModelMap at sort 0, so
                    // the next runModelTask on the current model downloads it again.
                    updateVenusModel.sort = 0
                    updateVenusModel.scale = venusResult.progress
                    Logger2.info(
                        "VenusResourceServiceImpl",
                        "curVenusModelMap.onCallUnzipFail : $updateVenusModel"
                    )
                    val startTime = startTimes[venusResult.venusType]
                    if (startTime != null) {
                        val duration = SystemClock.elapsedRealtime() - startTime
                        startTimes.remove(venusResult.venusType)
                        VenusResourceService.reportLoadFail(
                            duration,
                            venusResult.venusType,
                            updateVenusModel.version,
                            "file list error"
                        )
                    }
                    synchronized(listeners) {
                        for (listener in ArrayList(listeners)) {
                            val modelTypes =
                                listener.validModelTypeList() ?: continue
                            if (modelTypes.contains(updateVenusModel.type)) {
                                listener.onSingleVenusFail(
                                    updateVenusModel.type,
                                    Exception("下载解压后下发的文件名列表和解压后的文件名不一致")
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a failure carrying the message to each listener interested in the type, logging once
     * per such listener. A type no listener asks for produces no log.
     */
    private fun notifyStartLoadFail(modelType: String, error: String) {
        synchronized(listeners) {
            for (listener in ArrayList(listeners)) {
                val modelTypes =
                    listener.validModelTypeList() ?: continue
                if (modelTypes.contains(modelType)) {
                    Logger2.error("VenusResourceServiceImpl", Exception(error), "onCallStartLoadFail")
                    listener.onSingleVenusFail(modelType, Exception(error))
                }
            }
        }
    }

    /**
     * After a failed config sync, gives each listener one answer based on what is already ready. A
     * listener gets onSingleVenusFail for the first of its types with no loaded files; otherwise
     * it gets onSingleVenusSuccess with the files of its first type. For example, types [hair,
     * sky] with only hair ready produce a failure for sky.
     */
    private fun notifyModelsLoaded() {
        synchronized(listeners) {
            for (listener in ArrayList(listeners)) {
                val modelTypes = listener.validModelTypeList()
                if (modelTypes == null) {
                    continue
                } else {
                    // Uses getLoadedFiles with true, so a ready current model counts even while an
                    // update is pending.
                    val modelHadLoads = getVenusModelHadLoadList(*modelTypes)
                    val unLoadModels = ArrayList<String>()
                    for (type in modelTypes) {
                        if (!modelHadLoads.containsKey(type)) {
                            unLoadModels.add(type)
                        }
                    }
                    if (unLoadModels.size > 0) {
                        Logger2.warn(
                            "VenusResourceServiceImpl",
                            "onCallUpdateConfigError",
                            Exception("Update config failed!")
                        )
                        listener.onSingleVenusFail(
                            unLoadModels[0],
                            Exception("Update config failed!")
                        )
                    } else {
                        listener.onSingleVenusSuccess(
                            modelTypes[0],
                            getVenusModelHadLoad(modelTypes[0])
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the current bean only when it is at sort 6; a bean still downloading or unzipping
     * yields null.
     */
    override fun getVenusModelBean(venusType: String): VenusModelBean? {
        val model = currentModelMap[venusType]
        return if (model != null && model.sort == 6) {
            model
        } else {
            null
        }
    }

    /**
     * Returns null when the type has no ready current model.
     */
    override fun getVenusModelHadLoad(venusType: String): Array<String>? {
        return getLoadedFiles(true, venusType)[venusType]
    }

    override fun getVenusModelHadLoadList(vararg venusTypeAry: String): HashMap<String, Array<String>> {
        return getLoadedFiles(true, *venusTypeAry)
    }

    /**
     * Compares the number of requested names with the number of ready types found. A name given
     * twice counts twice on the left but once in the map, so (hair, hair) with hair ready gives
     * false.
     */
    override fun isHadLoadListSuccess(vararg venusTypeAry: String): Boolean {
        val files = getVenusModelHadLoadList(*venusTypeAry)
        return venusTypeAry.size == files.size
    }

    // ================== UI 交互接口 end ==================

    // ================== 更新模型辅助方法 start ==================

    private fun disposeIfActive(key: String?) {
        // Disposes the stored task for the key if it is not yet disposed, and leaves the map entry
        // in place. It takes no lock itself, so both callers hold the map's monitor around it.
        if (key != null && disposableMap.containsKey(key)) {
            val disposable = disposableMap[key]
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    /**
     * Disposes and removes under one lock, so no other thread can store a new Disposable for the
     * key between the two steps.
     */
    private fun disposeAndRemove(key: String) {
        disposableMap.run {
            synchronized(this) {
                disposeIfActive(key)
                remove(key)
            }
        }
    }

    /**
     * Removes the model's unzipped directory, and removes its zip only when no model in the given
     * list has the same md5. A null list, as initAndSync passes, counts as empty, so the zip is
     * removed too.
     */
    private fun deleteOldVersionFiles(curModel: VenusModelBean, models: MutableList<VenusModelBean>?) {
        val sameZipModels = models?.filter { it.md5 == curModel.md5 }
        // 删除该模型的解压目录
        val fileDir = VenusResourceService
            .getModelDir(context, curModel)
        FileUtils.deleteFile(File(fileDir))

        // 不在版本列表中，可以删除 zip 文件
        if (sameZipModels.isNullOrEmpty()) {
            // 删除zip文件
            val zipPath =
                VenusResourceService
                    .getZipPath(context, curModel)
            FileUtils.deleteFile(File(zipPath))
        }
    }

    // ================== 更新模型辅助方法 end ==================


    // ================== 网络变化 start ==================

    private val networkCallbackLazy: Lazy<ConnectivityManager.NetworkCallback> = lazy {
        // Lazy, so initNetworkMonitor passes the same callback object on every call. The callback
        // reads context only when it fires, which happens after init has set it.
        object : ConnectivityManager.NetworkCallback() {
            /**
             * Preloads only on a change into wifi or into mobile, judged by the stored flags, and
             * only while the service is not destroyed. The flags are updated after the check, so
             * the next callback for the same network type does nothing.
             */
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                Logger2.info("NetWorkMonitor", "onAvailable")
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isConnected) {
                    if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        if (!isWifi() && !destroyed) {
                            preLoadIfIncomplete(
                                "VenusResourceServiceImpl networkCallback WiFi"
                            )
                        }
                        setWifi(true)
                        setMobile(false)
                    } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        if (!isMobile() && !destroyed) {
                            preLoadIfIncomplete(
                                "VenusResourceServiceImpl networkCallback Mobile"
                            )
                        }
                        setWifi(false)
                        setMobile(true)
                    }
                }
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
            }

            /**
             * The flags are cleared only if no connected active network remains, so losing one
             * network while another is still up keeps them set.
             */
            override fun onLost(network: Network) {
                super.onLost(network)
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo == null || !networkInfo.isConnected) {
                    setWifi(false)
                    setMobile(false)
                }
            }
        }
    }

    private val networkCallback: ConnectivityManager.NetworkCallback
        get() = networkCallbackLazy.value

    /**
     * On API 24 and above, requests a network with a default NetworkRequest and the shared
     * callback. Below that, it registers a CONNECTIVITY_ACTION receiver on the application
     * context, only while networkReceiver is null.
     */
    private fun initNetworkMonitor(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            connectivityManager?.let { manager ->
                try {
                    manager.requestNetwork(
                        NetworkRequest.Builder().build(),
                        networkCallback
                    )
                } catch (e: Exception) {
                    // A failed network request is logged and swallowed, and the service runs on
                    // without network monitoring.
                    Logger2.exception("initNetWorkMonitor", e)
                }
            }
        } else {
            if (networkReceiver == null) {
                val intentFilter = IntentFilter()
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                val receiver = NetworkConnectChangedReceiver()
                context.applicationContext.registerReceiver(receiver, intentFilter)
                networkReceiver = receiver
            }
        }
    }

    /**
     * 仍有模型未就绪时，重新预加载全部类型
     */
    private fun preLoadIfIncomplete(whenToCall: String) {
        // Counts the types with ready files, leaving out those with a pending update. If any type
        // is missing, it preloads every type, not just the missing ones. For example, five names
        // with four counted trigger preLoad for all five. A type with a pending update counts as
        // missing, so the preload also starts its update.
        val typeNames = VenusTypes.typeNames
        if (getLoadedFiles(false, *typeNames).size < VenusTypes.typeNames.size) {
            val allTypeNames = VenusTypes.typeNames
            preLoad(whenToCall, *allTypeNames)
        }
    }

    private fun isMobile(): Boolean {
        return mobile
    }

    private fun setMobile(mobile: Boolean) {
        this.mobile = mobile
    }

    private fun isWifi(): Boolean {
        return wifi
    }

    private fun setWifi(wifi: Boolean) {
        this.wifi = wifi
    }

    /**
     * The receiver used below API 24. It is inner so it shares the service's flags and preloading
     * with the network callback.
     */
    @ProguardKeepClass
    inner class NetworkConnectChangedReceiver : BroadcastReceiver() {
        /**
         * Ignores other actions and follows the same change rule as the network callback. A
         * broadcast with no connected network clears both flags.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                val connectivityManager =
                    context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isConnected) {
                    if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        if (!isWifi() && !destroyed) {
                            preLoadIfIncomplete(
                                "VenusResourceServiceImpl NetworkConnectChangedReceiver WiFi"
                            )
                        }
                        setWifi(true)
                        setMobile(false)
                    } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        if (!isMobile() && !destroyed) {
                            preLoadIfIncomplete(
                                "VenusResourceServiceImpl NetworkConnectChangedReceiver Mobile"
                            )
                        }
                        setWifi(false)
                        setMobile(true)
                    }
                } else {
                    setWifi(false)
                    setMobile(false)
                }
            }
        }
    }

    // ================== 网络变化 end ==================

    private fun updateConfigThenRun(runnable: Runnable?, whenToCall: String) {
        // Runs the runnable once the model config is synced. It runs at once if the config is
        // already synced, is queued while a sync is running, or runs after a new sync this call
        // starts. A failed sync drops the runnable and the queue and answers listeners through
        // notifyModelsLoaded.
        if (initialized.get() || configSynced.get()) { // 配置已同步或正在同步
            // Already synced: the runnable runs first, then anything still queued, and then the
            // queue is emptied.
            if (initialized.get()) { //完成了加载，直接执行
                runnable?.run()
                // 从队列取出任务执行
                synchronized(pendingTasks) {
                    if (pendingTasks.size > 0) {
                        for (runnable in pendingTasks) {
                            runnable?.run()
                        }
                        pendingTasks.clear()
                    }
                }
            } else { //未完成加载，加入队列
                // A sync is in flight: a non-null runnable waits in pendingTasks until
                // handleResult runs the queue.
                runnable?.let {
                    synchronized(pendingTasks) {
                        pendingTasks.add(runnable)
                    }
                }
            }
        } else { // 尚未同步配置
            // Neither synced nor syncing: loads the database cache, then fetches the config list.
            // The whole chain is subscribed on Schedulers.io and observed on the main thread.
            initAndSync()
                .flatMap(object :
                    Function<Boolean, ObservableSource<out Boolean>> {

                    // The Boolean from initAndSync is not checked, so the config fetch goes ahead
                    // even when cache loading returned false.
                    override fun apply(t: Boolean): ObservableSource<out Boolean> {
                        Logger2.info("VenusResourceServiceImpl", "ModelConfig Version: 2.0.0")
                        // The !! throws if no VenusResourceInternal service is registered. Inside
                        // flatMap that becomes an error, which the outer onErrorReturn turns into
                        // false.
                        return Axis.getService(VenusResourceInternal::class.java)!!
                            .getVenusModelList("2.0.0", whenToCall).toObservable().map(
                                object : Function<VenusDataResponse, Boolean> {
                                    override fun apply(venusModelRsp: VenusDataResponse): Boolean {
                                        // A negative response code clears both flags and yields
                                        // false, so handleResult treats it as a failed sync.
                                        if (venusModelRsp.code < 0) { // 配置请求失败
                                            initialized.set(false)
                                            configSynced.set(false)
                                            Logger2.warn(
                                                "VenusResourceServiceImpl",
                                                "updateVenusModelConfig venusModelRsp.code < 0 Version: 2.0.0"
                                            )
                                        } else {
                                            // A response with null data still counts as success.
                                            // modelListMap stays unchanged, and
                                            // refreshCurrentModels works from whatever lists it
                                            // already holds.
                                            if (venusModelRsp.data != null) {
                                                venusModelRsp.data?.let {
                                                    if (it.clothes != null) {
                                                        // Each non-null list replaces the stored list for
                                                        // its type key. head2 and venus2 are stored under
                                                        // headV2 and venusV2. A null list keeps the previous
                                                        // entry.
                                                        modelListMap["clothes"] = it.clothes
                                                    }
                                                    if (it.hair != null) {
                                                        modelListMap["hair"] = it.hair
                                                    }
                                                    if (it.head != null) {
                                                        modelListMap["head"] = it.head
                                                    }
                                                    if (it.head2 != null) {
                                                        modelListMap["headV2"] = it.head2
                                                    }
                                                    if (it.sky != null) {
                                                        modelListMap["sky"] = it.sky
                                                    }
                                                    if (it.segment != null) {
                                                        modelListMap["segment"] = it.segment
                                                    }
                                                    if (it.venus != null) {
                                                        modelListMap["venus"] = it.venus
                                                    }
                                                    if (it.venus2 != null) {
                                                        modelListMap["venusV2"] = it.venus2
                                                    }
                                                    if (it.segmentVideo != null) {
                                                        modelListMap["segmentVideo"] =
                                                            it.segmentVideo
                                                    }
                                                    if (it.catDog != null) {
                                                        modelListMap["catDog"] = it.catDog
                                                    }
                                                    if (it.comic != null) {
                                                        modelListMap["comic"] = it.comic
                                                    }
                                                    if (it.cartoon != null) {
                                                        modelListMap["cartoon"] = it.cartoon
                                                    }

                                                    // Runs after the lists are stored, so the sorting
                                                    // and sort marks land on the same list objects that
                                                    // refreshCurrentModels reads.
                                                    checkLocalModels(it.clothes)
                                                    checkLocalModels(it.hair)
                                                    checkLocalModels(it.head)
                                                    checkLocalModels(it.head2)
                                                    checkLocalModels(it.sky)
                                                    checkLocalModels(it.segment)
                                                    checkLocalModels(it.segmentVideo)
                                                    checkLocalModels(it.venus)
                                                    checkLocalModels(it.venus2)
                                                    checkLocalModels(it.catDog)
                                                    checkLocalModels(it.comic)
                                                    checkLocalModels(it.cartoon)
                                                }
                                            }
                                            Logger2.info(
                                                "VenusResourceServiceImpl",
                                                "updateVenusModelConfig.venusModelRsp:" +
                                                        "${venusModelRsp.data} Thread:" +
                                                        "${Thread.currentThread()}"
                                            )

                                            // The current and pending models are chosen before
                                            // initialized is set, so queued loads see the new
                                            // choice.
                                            refreshCurrentModels()
                                            initialized.set(true)
                                            configSynced.set(false)
                                            return true
                                        }
                                        return false
                                    }
                                }
                            )
                            .onErrorReturn(object : Function<Throwable, Boolean> {
                                // Handles errors from the config request itself: reports them with
                                // prefix p1, restarts the timer, clears both flags and yields
                                // false.
                                override fun apply(error: Throwable): Boolean {
                                    Logger2.error(
                                        "VenusResourceServiceImpl",
                                        error,
                                        "updateVenusModelConfig error"
                                    )
                                    VenusResourceService.reportUpdateConfigFail(
                                        SystemClock.elapsedRealtime() - lastUpdateTime,
                                        "2.0.0",
                                        "p1:${error.message}"
                                    )
                                    lastUpdateTime = SystemClock.elapsedRealtime()
                                    configSynced.set(false)
                                    initialized.set(false)
                                    return false
                                }
                            })
                    }
                })
                .onErrorReturn(object : Function<Throwable, Boolean> {
                    // Handles errors from initAndSync or from building the request: reports them
                    // with prefix p2 and restarts the timer. The flags are left for handleResult
                    // to reset.
                    override fun apply(error: Throwable): Boolean {
                        Logger2.error(
                            "VenusResourceServiceImpl",
                            error,
                            "updateVenusModelConfig1 error"
                        )
                        VenusResourceService.reportUpdateConfigFail(
                            SystemClock.elapsedRealtime() - lastUpdateTime,
                            "2.0.0",
                            "p2:${error.message}"
                        )
                        lastUpdateTime = SystemClock.elapsedRealtime()
                        return false
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    // configSynced true marks the sync as running, so later calls to
                    // updateConfigThenRun queue until handleResult instead of starting another
                    // sync. The duration timer also starts here.
                    override fun onSubscribe(d: Disposable) {
                        putDisposable("config", d) // so onDestroy (disposeAll) cancels a sync in flight too
                        configSynced.set(true)
                        lastUpdateTime = SystemClock.elapsedRealtime()
                    }

                    // Runs on the main thread. On success it runs this call's runnable, then the
                    // queue, and reports the sync duration. On failure it drops the queue and lets
                    // notifyModelsLoaded answer listeners from what is already ready.
                    private fun handleResult(isSuccess: Boolean) {
                        configSynced.set(false)
                        if (isSuccess) {
                            // 执行当前任务
                            runnable?.run()
                            // 更新配置后，从队列取出任务执行
                            synchronized(pendingTasks) {
                                if (pendingTasks.size > 0) {
                                    for (runnable in pendingTasks) {
                                        runnable?.run()
                                    }
                                    pendingTasks.clear()
                                }
                            }
                            // The duration is measured from the last timer reset. For example, a
                            // reset at 1000 ms with now at 1800 ms reports 800 ms; the timer then
                            // restarts at now.
                            val exportDuration =
                                SystemClock.elapsedRealtime() - lastUpdateTime
                            lastUpdateTime = SystemClock.elapsedRealtime()
                            VenusResourceService.reportUpdateConfigSuccess(
                                exportDuration,
                                "2.0.0"
                            )
                        } else {
                            // 更新配置失败，不处理队列
                            pendingTasks.clear()

                            // Runs after the queue is cleared, so listeners whose loads were
                            // queued hear only through this answer.
                            notifyModelsLoaded()

                            val exportDuration =
                                SystemClock.elapsedRealtime() - lastUpdateTime
                            lastUpdateTime = SystemClock.elapsedRealtime()
                            Logger.info(
                                "VenusResourceServiceImpl, " +
                                        "exportDuration:$exportDuration," +
                                        "venusVer:2.0.0, " +
                                        "resultMsg:{P8:isSuccess:" +
                                        "$isSuccess}"
                            )
                        }
                    }

                    // The value is the Boolean produced by the map step or by one of the
                    // onErrorReturn steps.
                    override fun onNext(o: Any) {
                        handleResult(o as Boolean)
                    }

                    // Handles errors that get past both onErrorReturn steps. It clears
                    // configSynced and reports with prefix p3, but it neither runs nor clears the
                    // queue.
                    override fun onError(e: Throwable) {
                        configSynced.set(false)
                        val exportDuration =
                            SystemClock.elapsedRealtime() - lastUpdateTime
                        lastUpdateTime = SystemClock.elapsedRealtime()
                        VenusResourceService.reportUpdateConfigFail(
                            exportDuration,
                            "2.0.0",
                            "p3:${e.message}"
                        )
                    }

                    override fun onComplete() {
                    }

                })
        }
    }
}

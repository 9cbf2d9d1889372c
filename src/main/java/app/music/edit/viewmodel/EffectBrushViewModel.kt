/*
 * Drives an effect picker: selectCategory or refresh fetches the effect list for a URL on an io
 * thread, turns it into local categories of device-supported items, and reports the load through
 * stateLiveData. Each item then moves through a numeric state as downloadEffect checks any cached
 * zip against its MD5, downloads it when needed, unzips it and finds its effect and UI config
 * files. Each item change is pushed to itemUpdateLiveData on the main thread. The categories list
 * and the item objects are shared between the main thread and io workers, and leaving a tab
 * through saveTabState cancels downloads and resets that tab's unfinished items.
 */
package app.music.edit.viewmodel

import android.app.Application
import android.os.Looper
import android.os.Parcelable
import android.util.ArrayMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.core.naming.BitmapFileWriter
import app.core.naming.StringUtil2
import app.gson.AppStorage
import app.ui.util.RecordFileUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.model.EffectCategory
import com.bi.minivideo.main.camera.edit.model.EffectItem
import com.bi.minivideo.main.camera.edit.model.EffectItemExtJson
import com.bi.minivideo.main.camera.edit.model.LocalEffectCategory
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.edit.model.StickerGroupExpandJson
import com.google.common.io.Files
import com.yy.mobile.http.download.DownloadMgr
import com.yy.mobile.http.download.FileInfo
import com.yy.mobile.util.MD5Utils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import effect.remote.EffectRepository
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Loads the brush effect categories and downloads / unzips their effect items.
 */
class EffectBrushViewModel (context: Application) : AndroidViewModel(context) {

    /**
     * Used only in the unchanged-selection check and in logs.
     */
    private var categoryId = 0
    /**
     * The current list load; disposed before a new load starts, so only one subscription ever
     * replaces categories.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Holds item download subscriptions. It is replaced in saveTabState because a disposed
     * CompositeDisposable disposes anything added to it later.
     */
    private var disposables = CompositeDisposable()

    /**
     * Starts empty, so a first selectCategory with an empty URL and category 0 counts as unchanged
     * and loads nothing.
     */
    private var effectUrl: String = ""
    /**
     * Load states set in this class: 1 while loading, 4 on a non-empty result, 5 with a message
     * resource on an empty or failed load, and 0 when saveTabState cuts a load off.
     */
    val stateLiveData = MutableLiveData<ActionResult>()
    /**
     * Emits the same mutable LocalEffectItem instance each time its state or progress changes, so
     * observers read its current fields.
     */
    val itemUpdateLiveData = MutableLiveData<LocalEffectItem>()
    /**
     * Keyed by tab index; getSavedState returns null for a tab that was never saved.
     */
    private val savedStates = ArrayMap<Int, Parcelable>()
    /**
     * Replaced only in the main-thread success callback of a load, while preloadItems reads it
     * from an io thread.
     */
    private val categories = ArrayList<LocalEffectCategory>()

    fun selectCategory(categoryId: Int, effectUrl: String) {
        // Selecting the same URL and category again does nothing, so returning to a tab does not
        // refetch.
        if (this.effectUrl.equals(effectUrl) && this.categoryId == categoryId) {
            MLog.info(TAG, "Data No Changed")
            return
        }
        this.effectUrl = effectUrl
        this.categoryId = categoryId
        loadEffectData()
    }

    fun refresh() {
        // State 1 means a load is running and 4 means data is already loaded. Only no value, 0 or
        // 5 lets refresh reload, for example after a failure shown with state 5.
        if (stateLiveData.value != null && (stateLiveData.value!!.state == 1L
                || stateLiveData.value!!.state == 4L)) {
            MLog.info(TAG, "is loading Effect Data! Skip")
            return
        }
        loadEffectData()
    }

    override fun onCleared() {
        super.onCleared()
        // Both the list load and every item download stop with the ViewModel.
        loadDisposable?.dispose()
        disposables.dispose()
    }

    fun saveTabState(index: Int, savedState: Parcelable) {
        savedStates[index] = savedState
        MLog.info(TAG, "Leave Tab Category:")
        //dispose current loading data
        disposables.dispose()
        // A fresh container is needed, otherwise later downloadEffect calls would be disposed as
        // soon as they are added.
        disposables = CompositeDisposable()

        if (loadDisposable != null && !loadDisposable!!.isDisposed) {
            loadDisposable!!.dispose()
            // Set back to 0 only when a load was actually interrupted, so a stale state 1 does not
            // make refresh skip forever.
            stateLiveData.value = ActionResult(0L, 0)
        }
        //preload items' info
        preloadItems(index)
    }

    private fun loadEffectData() {
        if (loadDisposable != null && !loadDisposable!!.isDisposed) {
            loadDisposable!!.dispose()
        }

        MLog.info(TAG, "Load %s Effect Data Start!", categoryId)
        // setValue is called directly, so loadEffectData must run on the main thread.
        stateLiveData.value = ActionResult(1L, 0)

        // The map and doOnNext steps run on an io thread, so sticker downloads start before the
        // main thread has replaced categories.
        loadDisposable = EffectRepository.getInstance().fetchMagicData(effectUrl)
                .map {
                    // A null response or data throws inside map and ends in the error callback
                    // below with state 5.
                    buildLocalCategories(it!!.data!!)
                }
                .doOnNext { categories: List<LocalEffectCategory> ->
                    //add debug效果
                    if (!categories.isEmpty()) {
                        // The debug item, when added, becomes the first item of the first
                        // category.
                        addDebugEffect(categories[0])
                    }
                    //下载类型的静态贴纸
                    categories.forEach( fun(category: LocalEffectCategory) {
                        // Only sticker-type categories have all their items downloaded at once;
                        // other items download only when downloadEffect is called for them.
                        if (category.category.extendObj?.type == StickerGroupExpandJson.StickerType.STICKER) {
                            category.icons.forEach{
                                downloadEffect(it)
                            }
                        }
                    })
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Filled in place, so the list returned by getCategories stays the same object
                    // across loads.
                    categories.clear()
                    categories.addAll(it)
                    if (it.isEmpty()) {
                        stateLiveData.value = ActionResult(5L, R.string.str_null_data)
                    }else{
                        stateLiveData.value = ActionResult(4L, 0)
                    }
                    MLog.info(TAG, "Load %s Effect Data Success! Count: %s", categoryId, it.size)
                }, {
                    stateLiveData.value = ActionResult(5L, R.string.no_data_click_refresh)
                    MLog.error(TAG, "Load %s Effect Data Failed!",it, categoryId)

                }

                )
    }

    private fun addDebugEffect(localEffectCategory: LocalEffectCategory) {
        val switchOn = CommonPref.instance().getBoolean("conf_key_switch", false)//是否有开关
        val debugEffectFile = File(AppStorage.appDir() + File.separator + "debug")
        // The debug item is added only when the preference switch is on and the debug folder
        // exists with at least one entry.
        if (switchOn && debugEffectFile.exists() && debugEffectFile.listFiles().isNotEmpty()) {//文件夹下面的文件个数不为空
            localEffectCategory.icons.add(
                    0,
                    LocalEffectItem().apply {
                        isDebug = true
                        info = EffectItem().apply {
                            thumb = "file:///android_asset/of_debug_local_effect.png"
                            name = "调试特效"
                        }
                    }
            )
        } else {
            MLog.warn(TAG, "no debug effect")
        }
    }

    /**
     * Items failing the device check are dropped, and a category left with no items is dropped
     * too. A category of three items with one unsupported keeps two; with all three unsupported it
     * is omitted.
     */
    private fun buildLocalCategories(categories: List<EffectCategory>): List<LocalEffectCategory> {
        val tempCategories = ArrayList<LocalEffectCategory>()
        categories.forEach({
            val localEffectCategory = LocalEffectCategory()
            localEffectCategory.category = it
            //Filter Item DeviceSupport
            for (item in it.icons) {
                val localEffectItem = LocalEffectItem()
                localEffectItem.setInfo(item)
                localEffectItem.setCategoryId(it.id)
                if (!isDeviceSupported(localEffectItem.getEffectItemExtJson())) {
                    MLog.debug(TAG, "covertLocalEffectList is not DeviceSupport localEffectItem=%s", localEffectItem)
                    continue
                }
                //Exists zip File ?
                var filePath = AppStorage.appDir() + File.separator + localEffectItem.info.id + File.separator + localEffectItem.info.md5 + ".zip"
                val zipFile = File(filePath)
                if (zipFile.exists()) {
                    // A zip whose MD5 does not match leaves the item's state unchanged.
                    if (MD5Utils.fileMd5(zipFile) == localEffectItem.info.md5) {
                        localEffectItem.state = 3
                        localEffectItem.zipPath = zipFile.path
                        localEffectItem.unzipPath = AppStorage.appDir() + File.separator + localEffectItem.info.id + File.separator + localEffectItem.info.md5
                    }
                }
                localEffectCategory.icons.add(localEffectItem)
            }
            if (!localEffectCategory.icons.isEmpty()) {
                tempCategories.add(localEffectCategory)
            }
        })
        return tempCategories
    }

    /**
     * Steps run in order on io threads and each changes the item's state: 0 idle, 1 requested, 2
     * downloading, 3 zip ready, 4 unzipping, 5 prepared, 6 failed. Every emission ends in
     * dispatchItemUpdate.
     */
    fun downloadEffect(effectItem: LocalEffectItem) {
        val disposable = Observable.just(effectItem)
                .subscribeOn(Schedulers.io())
                .doOnNext(object : Consumer<LocalEffectItem> {
                    override fun accept(localEffect: LocalEffectItem) {
                        // Debug items point zipPath at the debug folder and are marked ready, so
                        // they skip both download and unzip.
                        if (localEffect.isDebug) {
                            localEffect.state = 3
                            localEffect.downloadPercent = 100
                            localEffect.zipPath = AppStorage.appDir() + File.separator + "debug"
                        }
                    }
                })
                .doOnNext(object : Consumer<LocalEffectItem> {
                    override fun accept(localEffect: LocalEffectItem) {
                        // A failed item is reset to 0, so calling downloadEffect again retries it
                        // from scratch.
                        if (localEffect.state == 6) {
                            localEffect.state = 0
                        }
                    }
                })
                .doOnNext(object : Consumer<LocalEffectItem> {
                    override fun accept(localEffect: LocalEffectItem) {
                        val zipFile = File(localEffect.getZipPath())
                        // Only items not yet ready check for an already downloaded zip before
                        // downloading.
                        if (localEffect.state < 3 && zipFile.exists()) {
                            val md5 = MD5Utils.fileMd5(zipFile)
                            if (md5.equals(localEffect.info.md5)) {
                                localEffect.state = 3
                                localEffect.downloadPercent = 100
                                localEffect.zipPath = zipFile.path
                                MLog.info(TAG, "prepareLocalEffect , Local zip is valid! Skip download! MD5 %s", localEffect.info.md5)
                            } else {
                                MLog.info(TAG, "zip file md5 not match %s FileLength: %s ", md5, zipFile.length())
                                zipFile.deleteOnExit()
                            }
                        } else {
                            MLog.info(TAG, "zip file %s Not exists ", zipFile.name)
                        }
                    }
                })
                .flatMap(object : Function<LocalEffectItem, ObservableSource<LocalEffectItem>> {
                    override fun apply(effect: LocalEffectItem): ObservableSource<LocalEffectItem> {
                        // Items at 3 or above skip the download and pass straight on to the unzip
                        // step.
                        if (effect.state >= 3) {
                            return Observable.just(effectItem)
                        }
                        // Only an idle item is announced as state 1 before downloading; items at 1
                        // or 2 go straight to the download without this update.
                        if (effect.state == 0) {//direct fetch data
                            effect.state = 1
                            dispatchItemUpdate(effect)
                        }
                        // downloadWithProgress emits many FileInfo values; each is mapped onto the
                        // same item, so the item reports 2 with a rising percent until the final
                        // one.
                        return DownloadMgr.getIns().downloadWithProgress(effect.info.url, effect.getZipPath())
                                .subscribeOn(Schedulers.io())
                                .map(object : Function<FileInfo, LocalEffectItem> {
                                    override fun apply(file: FileInfo): LocalEffectItem {
                                        effect.downloadPercent = file.mProgress
                                        if (file.mIsDone && file.mFile != null) {
                                            // The MD5 check is skipped when the item has no MD5,
                                            // and a finished file is then accepted as is.
                                            if (!StringUtil2.isEmpty(effect.info.md5) && effect.info.md5 != MD5Utils.fileMd5(file.mFile)) {
                                                MLog.error(TAG, "verify MD5 failure")
                                                effectItem.state = 6
                                            } else {
                                                effect.zipPath = file.mFile.getPath()
                                                effect.state = 3
                                            }
                                        } else {
                                            effect.state = 2
                                        }
                                        return effect
                                    }

                                })

                    }
                })
                .map(object : Function<LocalEffectItem, LocalEffectItem> {
                    override fun apply(localEffect: LocalEffectItem): LocalEffectItem {
                        // Only the emission that reaches 3 triggers unzipping; progress emissions
                        // at 2 pass through unchanged.
                        if (localEffect.state == 3) {
                            unzipEffect(localEffect)
                        }
                        return localEffect
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            dispatchItemUpdate(it)
                        },
                        {
                            MLog.error(TAG, "Download Failed! %s ", it,effectItem.info.md5)
                            // Any error in the chain, including download failures, marks the item
                            // failed and announces it.
                            effectItem.state = 6
                            dispatchItemUpdate(effectItem)
                        }
                )

        // Tracked so saveTabState and onCleared can cancel it.
        disposables.add(disposable)
    }


    private fun isDeviceSupported(effectItemExtJson: EffectItemExtJson?): Boolean {
        // Items without extension data are treated as supported on every device.
        if (effectItemExtJson == null) {
            return true
        }
        return RecordFileUtils.isDeviceSupported(effectItemExtJson.dependOnDevice)
    }

    fun preloadItems(currentTabPos: Int) {
        // Out-of-range indexes are ignored, such as any index while categories is still empty.
        if (currentTabPos >= categories.size || currentTabPos < 0) {
            return
        }
        // Runs on an io thread and is not added to disposables, so saveTabState and onCleared do
        // not cancel it.
        Observable.just(categories[currentTabPos].icons)
                .flatMapIterable(object : Function<List<LocalEffectItem>, Iterable<LocalEffectItem>> {
                    override fun apply(t: List<LocalEffectItem>): Iterable<LocalEffectItem> {
                        return t
                    }
                })
                .doOnNext { it ->
                    updateItemState(it)
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe ( object : Consumer<List<LocalEffectItem>> {
                    override fun accept (t: List<LocalEffectItem>) {
                        MLog.info(TAG, "Refresh Item State ")
                    }
                }, object : Consumer<Throwable>  {
                    override fun accept (throwable: Throwable) {
                        MLog.warn(TAG, "Refresh Item State Failed", throwable)
                    }
                })

    }

    private fun updateItemState(localEffect:LocalEffectItem)  {
        // Debug items are made ready again. States 0 to 2 go back to 0 so an interrupted download
        // restarts on the next downloadEffect, while states 3 to 6 are kept.
        if (localEffect.isDebug) {
            localEffect.state = 3
            localEffect.downloadPercent = 100
            localEffect.zipPath = AppStorage.appDir() + File.separator + "debug"
        }else if (localEffect.state <= 2) {
            localEffect.state = 0
            MLog.info(TAG, "Refresh Item State  md5: %s", localEffect.info.md5)
        }
    }
    /**
     * Sets state 4 while unzipping, 6 when unzip yields no files, and 5 at the end even when no
     * effect file was found.
     */
    private fun unzipEffect(effect:LocalEffectItem) {
        MLog.info(TAG, "unzipEffect begin zipPath" + effect.getZipPath())
        var unZipPath:String
        if (effect.isDebug) {
            unZipPath = effect.getZipPath()
        } else {
            effect.state = 4
            // For a zip at appDir/12/abc.zip the files go to appDir/12/abc.
            unZipPath = File(effect.getZipPath()).parent + File.separator +  effect.info.md5
            val nZipFileCount = BitmapFileWriter.unzip(effect.getZipPath(), unZipPath)
            //解压失败
            if (nZipFileCount <= 0) {
                MLog.error(TAG, "unzipEffect unZip zipPath=" + effect.getZipPath() + "nZipFileCount=" + nZipFileCount)
                effect.state = 6
                return
            }
        }
        val dir = File(unZipPath)
        var effectFile: File? = null
        var uiconfigFile: File? = null
        //遍历文件夹
        for (each in Files.fileTraverser().breadthFirst(dir)) {
            if (each.isFile.not()) {
                continue
            }
            if (each.name.endsWith(".ofeffect")) {
                effectFile = each
            }
            if ("uiinfo.conf" == each.name) {
                uiconfigFile = each
            }

            if (effectFile != null && uiconfigFile != null) {
                //找到相应的文件，不需要接着查找
                break
            }
        }

        if (effectFile != null && effectFile.exists()) {
            effect.unzipPath = unZipPath
            effect.effectPath = effectFile.absolutePath
            //只有特效类型为6和类型为7才需要有背景音效
            effect.hasSound = "6" == effect.info.operationType || "7" == effect.info.operationType
        } else {
            MLog.error(TAG, "effect file not found [id:%d]", effect.info.id)
            // An empty effectPath marks a missing effect file, yet the item still reaches state 5
            // below.
            effect.effectPath = ""
        }

        if (uiconfigFile != null && uiconfigFile.exists()) {
            effect.uiConfigPath = uiconfigFile.absolutePath
        } else {
            MLog.warn(TAG, "uiconfig file not found")
        }
        effect.state = 5
        MLog.info(TAG, "Prepared Effect ID: %s MD5: %s", effect.info.id, effect.info.md5)
    }


    private fun dispatchItemUpdate(localEffect: LocalEffectItem) {
        // LiveData.setValue must run on the main thread; calls from other threads repost
        // themselves there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            MLog.info(TAG, "update Effect MD5:%s State:%s  ",  localEffect.info.md5, localEffect.state)
            itemUpdateLiveData.value = localEffect
            return
        }
        YYTaskExecutor.postToMainThread(Runnable { dispatchItemUpdate(localEffect) })
    }

    /**
     * Returns the live list rather than a copy, so it changes when a new load succeeds.
     */
    fun getCategories(): ArrayList<LocalEffectCategory> {
        return categories
    }

    fun getItems(tabIndex: Int): List<LocalEffectItem>? {
        // Unlike preloadItems, this has no bounds check, so an index outside categories throws.
        return categories[tabIndex]?.icons
    }

    fun getSavedState(tabIndex: Int): Parcelable? {
        return savedStates[tabIndex]
    }

    companion object {
        private const val TAG = "EffectBrushViewModel"
    }
}

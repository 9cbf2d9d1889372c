/*
 * Backs a background picker by fetching categories and paged background lists through
 * DavinciRepository, or by scanning the device's image store, and publishing the results as
 * LiveData. Each load call returns its own fresh LoadStatus LiveData that moves from LOADING to
 * SUCCESS or FAIL. Items are cached per category type in one MutableLiveData each, so observers of
 * a type see every loaded page merged into one list. selectedItem holds the current pick, and
 * pending network calls are cancelled when the ViewModel is cleared.
 */
package davinci.editor.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.exception.DeException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class BackgroundViewModel(val context: Application) : AndroidViewModel(context) {

    var selectedItem = MutableLiveData<BgItem>()
    private val categories = MutableLiveData<ArrayList<CategoryItem>>()
    /**
     * One LiveData per category type, shared by loadBackgrounds and loadLocalImages, so observers
     * keep a single stable source per type.
     */
    private val bgListsByType = HashMap<String, MutableLiveData<ArrayList<BgItem>>>()
    private val repository = DavinciRepository()

    val loading = MutableLiveData<Boolean>()

    /**
     * Creates and stores an empty LiveData (value null) on first request, so a caller can observe
     * a type before any data has loaded.
     */
    fun getBgListByType(categoryType: String): MutableLiveData<ArrayList<BgItem>> {
        var lists = bgListsByType[categoryType]
        if (lists == null) {
            lists = MutableLiveData<ArrayList<BgItem>>()
            bgListsByType[categoryType] = lists
        }
        return lists
    }

    fun observeCategories(): LiveData<ArrayList<CategoryItem>> = this.categories

    /**
     * The returned LiveData is already LOADING; if the repository has no service, FAIL is posted
     * synchronously before this method returns.
     */
    fun loadBackgrounds(categoryType: String, page: Int): LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.value = LoadStatus(LoadStatus.LOADING)
        repository.fetchBgList(categoryType, page, object : ResultCallback<Result<BgResult>> {

            override fun onResponse(res: Result<BgResult>) {
                // 执行事件回调
                liveData.setValue(LoadStatus(LoadStatus.SUCCESS, totalPage = res.data?.totalPageCount
                        ?: 0))
                val lists = getBgListByType(categoryType)

                // Page 1 is a fresh load, so cached items are dropped, while later pages append:
                // page 1 with 20 items then page 2 with 20 gives 40, and reloading page 1 resets
                // it to 20.
                if (page == 1) {
                    lists.value?.clear()
                }

                // With nothing cached yet, the server list becomes the value directly, which is
                // null when the response has no data.
                if (lists.value != null) {
                    lists.value?.addAll(res.data?.list ?: ArrayList())
                } else {
                    lists.value = res.data?.list
                }

                // clear and addAll changed the ArrayList in place, which LiveData cannot detect;
                // reassigning the same value forces a dispatch to observers.
                lists.value = lists.value
            }

            override fun onError(e: DeException) {
                // 执行事件回调
                liveData.value = LoadStatus(LoadStatus.FAIL, e.code, e.content)
            }
        })
        return liveData
    }

    fun loadCategories(): LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.value = LoadStatus(LoadStatus.LOADING)



        repository.fetchCategories(object : ResultCallback<Result<CategoryResult>> {

            override fun onResponse(res: Result<CategoryResult>) {
                // 执行事件回调
                liveData.value = LoadStatus(LoadStatus.SUCCESS)

                // A local album entry is put first only when the response carries a bgCategory
                // list; otherwise categories receives null.
                res.data?.bgCategory?.apply {
                    add(0, CategoryItem().apply {
                        cateId = "localAlbum"
                        cateName = context.getString(R.string.de_album_cat_name)
                    })
                }

                categories.value = res.data?.bgCategory
            }

            override fun onError(e: DeException) {
                // 执行事件回调
                liveData.value = LoadStatus(LoadStatus.FAIL, e.code, e.content)
            }
        })
        return liveData
    }


    /**
     * Queries images on an IO thread, then on the main thread adds them to the same per-type list,
     * each tagged with type 3 and its local file path.
     */
    @SuppressLint("CheckResult")
    fun loadLocalImages(categoryType: String): LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.value = LoadStatus(LoadStatus.LOADING)
        Observable.create<BgResult> {
            try {
                val resolver = context.contentResolver
                val condition = arrayOf("image/jpeg", "image/png")
                val projection = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Images.Media.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME)
                // Matches only JPEG and PNG, newest modified first; the read loop caps the
                // result at 5 images.
                val cusor = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        condition,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc")
                val result = BgResult()
                result.list = ArrayList()
                cusor?.apply {
                    // The size check runs before moveToNext, so the cursor never advances past the
                    // fifth row; a null cursor gives an empty list.
                    while (result.list!!.size < 5 && moveToNext()) {
                        val columnIndex1 = getColumnIndex(MediaStore.Files.FileColumns._ID)
                        val id = getLong(columnIndex1)
                        val columnIndex2 = getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)
                        val fileName = getString(columnIndex2) ?: ""
                        val columnIndex3 = getColumnIndex(MediaStore.Images.Media.DATA)
                        val localUrl = getString(columnIndex3)
                        val item = BgItem()
                        item.id = id.toString()
                        item.title = fileName
                        item.localUrl = localUrl
                        item.type = 3
                        result.list!!.add(item)
                    }
                    close()
                }
                result.totalCount = result.list!!.size
                // With at most 5 items there is at most one page: 0 pages when nothing matched,
                // otherwise 1.
                result.totalPageCount = if (result.totalCount > 0) 1 else 0
                // 发送数据
                it.onNext(result)
            } catch (e: Exception) {
                // Any query failure, such as a SecurityException without storage permission, is
                // routed to ErrorConsumer instead of escaping the subscription.
                it.onError(e)
            }
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    liveData.value = LoadStatus(LoadStatus.SUCCESS, totalPage = 1)
                    val lists = getBgListByType(categoryType)

                    if (lists.value != null) {
                        // 追加 结尾
                        lists.value?.addAll(it.list ?: ArrayList())
                    } else {
                        // 覆写 整个列表
                        lists.value = it?.list
                    }

                    lists.value = lists.value
                }, ErrorConsumer(liveData))
        return liveData
    }

    fun selectItem(item: BgItem?) {
        selectedItem.value = item
    }

    override fun onCleared() {
        super.onCleared()
        repository.cancelAll()
    }

    /**
     * Turns any RxJava error into a FAIL status with code -999 and the throwable's message, which
     * may be null.
     */
    class ErrorConsumer(private val liveData: MutableLiveData<LoadStatus>) : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            liveData.value = LoadStatus(LoadStatus.FAIL, -999, it.message)
        }
    }

}

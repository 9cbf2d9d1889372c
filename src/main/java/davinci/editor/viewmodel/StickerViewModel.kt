/*
 * Loads sticker categories and paged sticker lists through DavinciRepository and exposes them as
 * LiveData for a sticker picker. Each load returns its own status LiveData starting at LOADING,
 * while sticker items are kept in one cached MutableLiveData per category type that later pages
 * extend and page 1 resets. Outstanding requests are cancelled in onCleared.
 */
package davinci.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.editor.module.bean.StickerResult
import com.dralavo.davinci.editor.module.exception.DeException

class StickerViewModel(context: Application) : AndroidViewModel(context) {

    private val categories = MutableLiveData<ArrayList<CategoryItem>>()
    private val stickerListsByType = HashMap<String, MutableLiveData<ArrayList<StickerItem>>>()
    private val repository = DavinciRepository()

    fun observeCategories(): LiveData<ArrayList<CategoryItem>> = this.categories
    /**
     * Lazily creates the per-type LiveData with a null value, so it can be observed before the
     * first page arrives.
     */
    fun getStickerList(categoryType: String): MutableLiveData<ArrayList<StickerItem>> {
        var lists = stickerListsByType[categoryType]
        if (lists == null) {
            lists = MutableLiveData<ArrayList<StickerItem>>()
            stickerListsByType[categoryType] = lists
        }
        return lists
    }

    fun loadStickerCategories(): LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.value = LoadStatus(LoadStatus.LOADING)

        repository.fetchCategories(object : ResultCallback<Result<CategoryResult>> {

            override fun onResponse(res: Result<CategoryResult>) {
                liveData.value = LoadStatus(LoadStatus.SUCCESS)

                // Takes the stickerCategory part of the shared category response; unlike
                // backgrounds, no local entry is added.
                categories.value = res.data?.stickerCategory
            }

            override fun onError(e: DeException) {
                liveData.value = LoadStatus(LoadStatus.FAIL, e.code, e.content)
            }
        })
        return liveData
    }

    fun loadStickers(categoryType: String, page: Int): LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.value = LoadStatus(LoadStatus.LOADING)

        repository.fetchStickers(categoryType, page, object : ResultCallback<Result<StickerResult>> {

            override fun onResponse(res: Result<StickerResult>) {
                liveData.value = LoadStatus(LoadStatus.SUCCESS, totalPage = res.data?.totalPageCount
                        ?: 0)
                val lists = getStickerList(categoryType)

                // A page-1 response replaces the cache, e.g. 30 cached items shrink to the new
                // page's size, while page 2 and later append.
                if (page == 1) {
                    lists.value?.clear()
                }

                if (lists.value != null) {
                    lists.value?.addAll(res.data?.list ?: ArrayList())
                } else {
                    lists.value = res.data?.list
                }

                // Reassigning the same list is what notifies observers after the in-place clear
                // and addAll.
                lists.value = lists.value
            }

            override fun onError(e: DeException) {
                liveData.value = LoadStatus(LoadStatus.FAIL, e.code, e.content)
            }
        })
        return liveData
    }

    override fun onCleared() {
        super.onCleared()
        repository.cancelAll()
    }

}

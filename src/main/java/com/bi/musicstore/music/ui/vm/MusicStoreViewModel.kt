/*
 * Fetches music categories, per-category music lists and keyword search results from the store
 * repository. Each call launches a coroutine on viewModelScope and returns its own new LiveData. A
 * response is accepted only when its code is non-negative and its data has the expected type. List
 * calls then wrap the data in a success status, or otherwise in an error status carrying the
 * message and code. The view model subscribes to Sly when created and unsubscribes in onCleared.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.ui.repo.MusicStoreRepository
import com.bi.musicstore.music.utils.MSLoadStatus
import kotlinx.coroutines.launch
import tv.athena.core.sly.Sly

class MusicStoreViewModel(app: Application) : MSBaseViewModel(app) {
    private val mRepository = MusicStoreRepository()

    init {
        Sly.subscribe(this)
    }

    fun fetchCategory(): LiveData<List<MusicCategory>> {
        val liveData = MutableLiveData<List<MusicCategory>>()
        viewModelScope.launch {
            val result = mRepository.fetchCategory()
            val list = result?.data as? List<MusicCategory>
            // A missing response becomes -1, so the check below fails and the LiveData is never
            // set; on failure, observers receive no value at all.
            val mCode = result?.code?: -1

            if (mCode >= 0 && list != null) {
                liveData.value = list
            }
        }
        // Returned before the coroutine finishes, so the list arrives later.
        return liveData
    }

    fun fetchMusicList(
        categoryId: Int,
        nextCursor: Long?
    ): LiveData<MSLoadStatus<MusicListData>> {
        val liveData = MutableLiveData<MSLoadStatus<MusicListData>>()
        viewModelScope.launch {
            val result = mRepository.fetchMusicList(categoryId, nextCursor)
            val mData = result?.data as? MusicListData
            // A missing response becomes -49, which then shows in the error text, e.g. "Unknown
            // Error(-49)".
            val mCode = result?.code?: -49

            if (mCode >= 0 && mData != null) {
                liveData.value = MSLoadStatus.success(
                    MusicListData(mData.dataList, categoryId, mData.nextCursor, mData.isEnd)
                )
            } else {
                val mMsg = result?.msg?:"Unknown Error"
                liveData.value =
                    MSLoadStatus.error(
                        "$mMsg($mCode)",
                        MusicListData(categoryId = categoryId)
                    )
            }
        }
        return liveData
    }

    fun searchMusicList(
        searchKeyword: String,
        nextCursor: Long?
    ): LiveData<MSLoadStatus<MusicListData>> {
        val liveData = MutableLiveData<MSLoadStatus<MusicListData>>()
        viewModelScope.launch {
            val result = mRepository.searchMusic(searchKeyword, nextCursor)
            val mData = result?.data as? MusicListData
            val mCode = result?.code?: -49

            // Search results belong to no category, so -99 fills the category id in both the
            // success and the error data.
            if (mCode >= 0 && mData != null) {
                liveData.value = MSLoadStatus.success(
                    MusicListData(mData.dataList, -99, mData.nextCursor, mData.isEnd)
                )
            } else {
                val mMsg = result?.msg?:"Unknown Error"
                liveData.value =
                    MSLoadStatus.error(
                        "$mMsg($mCode)",
                        MusicListData(categoryId = -99)
                    )
            }
        }
        return liveData
    }

    override fun onCleared() {
        super.onCleared()
        Sly.unSubscribe(this)
    }
}

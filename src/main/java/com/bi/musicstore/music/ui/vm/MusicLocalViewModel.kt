/*
 * Queries local music within a duration range on viewModelScope and publishes the resulting list
 * through localMusicListLiveData.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.repo.MusicLocalRepository
import kotlinx.coroutines.launch

class MusicLocalViewModel(appContext: Application) : MSBaseViewModel(appContext) {
    private val mRepository = MusicLocalRepository(appContext)

    val localMusicListLiveData = MutableLiveData<List<MusicItem>>()

    fun loadLocalMusic(minDurationMs:Long, maxDurationMs:Long) {
        viewModelScope.launch{
            val result = mRepository.queryLocalMusic(minDurationMs, maxDurationMs)
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            localMusicListLiveData.value = result
        }
    }
}

/*
 * Forwards category, list, search, post and upload requests to the IMusicService taken lazily from
 * MSServices on first use. The suspend calls run the service on the IO dispatcher. Each one
 * returns null when no service is available.
 */
package com.bi.musicstore.music.ui.repo

import com.bi.musicstore.music.IMusicService
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MSUploadListener
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicResult
import com.bi.musicstore.music.PostData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MusicStoreRepository {
    private val mService: IMusicService? by lazy {
        MSServices.musicService
    }

    suspend fun fetchCategory(): MusicResult<List<MusicCategory>>? {
        return withContext(Dispatchers.IO) {
            mService?.fetchCategory()
        }
    }

    /**
     * nextId is passed through unchanged for paging, as is nextCursor in searchMusic.
     */
    suspend fun fetchMusicList(categoryId: Int, nextId: Long?): MusicResult<MusicListData>? {
        return withContext(Dispatchers.IO) {
            mService?.fetchMusicList(categoryId, nextId)
        }
    }

    /**
     * Not moved to the IO dispatcher: the service call runs on the caller's thread and returns
     * nothing, so any outcome comes through the listener; without a service nothing happens.
     */
    fun uploadFile(filepath: String, listener: MSUploadListener) {
        mService?.uploadFile(filepath, listener)
    }

    suspend fun postMusic(musicItem: MusicItem, uploadUrl: String): MusicResult<PostData>? {
        return withContext(Dispatchers.IO) {
            mService?.postMusic(musicItem, uploadUrl)
        }
    }

    suspend fun searchMusic(searchKeyword: String, nextCursor: Long?): MusicResult<MusicListData>? {
        return withContext(Dispatchers.IO) {
            mService?.searchMusic(searchKeyword, nextCursor)
        }
    }
}

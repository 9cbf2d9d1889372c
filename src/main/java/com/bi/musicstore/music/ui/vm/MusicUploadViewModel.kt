package com.bi.musicstore.music.ui.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bi.musicstore.music.MSUploadListener
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.PostData
import com.bi.musicstore.music.ui.repo.MusicStoreRepository
import com.bi.musicstore.music.utils.MSLoadStatus
import kotlinx.coroutines.launch

class MusicUploadViewModel(application: Application) : MSBaseViewModel(application) {
    /**
     * Read by the upload listener through isCancel; set by cancelPost and onCleared and set back
     * to false when a new upload starts, which also cancels any earlier upload still running.
     */
    private var shouldCancelled = false
    private var uploads = 0
    private val mRepository = MusicStoreRepository()

    val postLoadStatus = MutableLiveData<MSLoadStatus<Any>>()

    private fun postMusic(item: MusicItem, uploadUrl: String) {
        viewModelScope.launch {
            val result = mRepository.postMusic(item, uploadUrl)
            val data = result?.data as? PostData
            // A missing result or code is reported as -49.
            val mCode = result?.code?: -49

            if (mCode >= 0 && data != null) {
                postLoadStatus.value = MSLoadStatus.success()
            } else {
                val mMsg = result?.msg?:"Unknown Error"
                postLoadStatus.value = MSLoadStatus.error("${mMsg}($mCode)")
            }
        }
    }

    fun cancelPost() {
        shouldCancelled = true
        // A cancelled upload reports nothing more, so its last status must not read as in progress.
        postLoadStatus.value = MSLoadStatus.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        shouldCancelled = true
    }

    fun uploadMusic(item: MusicItem) {
        val curStatus = postLoadStatus.value
        // 1 means an upload is already in progress
        if (curStatus == null || curStatus.status != 1) {
            postLoadStatus.value = MSLoadStatus.start()
            shouldCancelled = false
            val upload = ++uploads
            // The !! throws if musicPath is null, after the status has already become start.
            mRepository.uploadFile(item.musicPath!!, object : MSUploadListener{
                override fun isCancel(): Boolean {
                    return shouldCancelled || upload != uploads
                }

                override fun onFailed(
                    reqId: Int,
                    s: String?,
                    e: Throwable?
                ) {
                    e?.printStackTrace()
                    // These callbacks assign value directly, so they must arrive on the main
                    // thread.
                    postLoadStatus.value = MSLoadStatus.error("Failed to upload file.$reqId")
                }

                override fun onProgress(p: Float) {
                    postLoadStatus.value = MSLoadStatus.loading(p)
                }

                // The file upload has finished, but the status only changes to success or error
                // once postMusic completes.
                override fun onSuccess(filepath: String, url: String) {
                    postMusic(item, url)
                }

            })
        }
    }
}

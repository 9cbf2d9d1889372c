/*
 * Implements the music store calls against the WUP server API: category menu, paged music list,
 * keyword search, posting a music record, and file upload with progress. The blocking methods run
 * the Retrofit call synchronously and fold every outcome into a MusicResult: -1000 for any thrown
 * exception, -1001 for an empty body, the HTTP code and message for an unsuccessful response, and
 * otherwise a result built from the server code. The Rx variants instead turn a negative server
 * code into an IOException on the stream. All calls share one lazily created API instance.
 */
package com.bi.musicstore.music

import android.annotation.SuppressLint
import android.text.TextUtils
import app.music.store.MusicConverter
import app.upload.log.UploadResult
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.FileUploadService
import com.ai.fly.base.wup.VF.UserId
import com.ai.fly.login.LoginService
import com.bi.musicstore.music.ZCOMM.Music
import com.bi.musicstore.music.ZCOMM.MusicListReq
import com.bi.musicstore.music.ZCOMM.MusicMenuReq
import com.bi.musicstore.music.ZCOMM.PostMusicReq
import com.bi.musicstore.music.ZCOMM.SearchMusicReq
import com.bi.musicstorewrapper.MusicServerApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import tv.athena.core.axis.Axis

/**
 * CheckResult is suppressed because uploadFile discards the Disposable returned by subscribe.
 */
@SuppressLint("CheckResult")
class MusicServiceImpl: IMusicService {

    /**
     * Created on first access. The `!!` throws if CommonService or its Retrofit instance is
     * missing, and a later access retries the initializer. Inside the blocking methods that
     * failure lands in the catch as -1000, but the Rx methods throw it straight to the caller.
     */
    private val mServiceApi: MusicServerApi by lazy {
        (Axis.getService(CommonService::class.java))?.getRetrofit(ServerApiType.WUP)?.create(MusicServerApi::class.java)!!
    }

    /**
     * Copies the logged-in user's fields into a new UserId. Returns null when either the login
     * service or its userId is absent.
     */
    private fun getUserId(): UserId? {
        val loginService = Axis.getService(LoginService::class.java)?.userId
        return if (loginService != null) {
            val uid = UserId()
            uid.run {
                sVersion = loginService.sVersion
                sGuid = loginService.sGuid
                sVersion = loginService.sVersion
                lUid = loginService.lUid
                sCountry = loginService.sCountry
            }
            return uid
        } else {
            null
        }
    }

    /**
     * An empty path emits one ready-made UploadResult and does not contact the upload service.
     */
    private fun uploadMusicFile(filePath: String): Observable<UploadResult> {
        if (TextUtils.isEmpty(filePath)) {
            return Observable.just(UploadResult("", "", false, 0, 1))
        }
        // This runs synchronously when uploadFile calls it. A missing FileUploadService therefore
        // throws to uploadFile's caller rather than reaching listener.onFailed.
        val uploadService = Axis.getService(FileUploadService::class.java)!!
        return uploadService.uploadFileWithProgress(filePath)
    }

    /**
     * 获取音乐分类
     */
    override fun fetchCategory(): MusicResult<List<MusicCategory>> {
        return try {
            val req = MusicMenuReq()
            // execute blocks the calling thread until the response arrives or an exception is
            // thrown.
            val response = mServiceApi.getMusicMenu(req).execute()
            if (response.isSuccessful) {
                // `return` inside the elvis exits fetchCategory itself with -1001, not just the
                // try expression.
                val resWrapper = response.body() ?: return MusicResult(-1001, "Server data error", null, null)
                val errCode = resWrapper.code
                // Any non-negative code counts as success, including 0, and the server code is
                // passed through unchanged.
                val categories: MusicResult<List<MusicCategory>> = if (errCode >= 0) {
                    val msg = resWrapper.data?.sMsg
                    // A null data payload throws here, and the catch reports it as -1000.
                    val categories = MusicConverter.converter.toCategoriesFromRsp(resWrapper.data!!)
                    MusicResult(errCode, msg, null, categories)
                } else {
                    val errMsg = resWrapper.data?.sMsg ?: "Server data error"
                    MusicResult(errCode, errMsg, null, null)
                }
                categories
            } else {
                // For example, an HTTP 500 yields a result with code 500 and the response's status
                // message.
                val code = response.code()
                val message = response.message()
                MusicResult(code, message, null, null)
            }
        } catch (e: Exception) {
            // Catches timeouts, I/O errors and any exception raised while building the result.
            e.printStackTrace()
            MusicResult(-1000, "Network unavailable.", null, null)
        }
    }

    /**
     * 获取音乐分类，返回 Observable
     */
    fun fetchCategoryRx(): Observable<List<MusicCategory>> {
        val req = MusicMenuReq()
        // Nothing is sent until subscription, and no scheduler is applied, so the subscriber
        // chooses the thread.
        return mServiceApi.getMusicMenuRx(req)
                .map { resWrapper ->
                    if (resWrapper == null) {
                        throw IOException("Server data error(-1001)")
                    } else if (resWrapper.code < 0) {
                        // The resulting IOException reaches onError, and its message does not
                        // include the server code.
                        throw IOException("Server data error")
                    }

                    MusicConverter.converter.toCategoriesFromRsp(resWrapper.data!!)
                }
    }

    /**
     * 获取音乐列表
     */
    override fun fetchMusicList(iType: Int, nextId: Long?): MusicResult<MusicListData> {
        return try {
            val req = MusicListReq()
            req.iType = iType
            // A null nextId is sent as 0.
            req.lNextId = nextId ?: 0
            val response = mServiceApi.getMusicList(req).execute()
            if (response.isSuccessful) {
                val resWrapper = response.body() ?: return MusicResult(-1001, "Server data error", null, null)
                val errCode = resWrapper.code
                val musicResult: MusicResult<MusicListData> = if (errCode >= 0) {
                    // Success is normalised to code 1 whatever the server returned, so a server 0
                    // becomes 1.
                    MusicResult(1, resWrapper.data?.sMsg, null,
                                 MusicConverter.converter.toMusicListData(resWrapper.data!!))
                } else {
                    val errMsg = resWrapper.data?.sMsg ?: "Server data error"
                    // The server's negative code is replaced by -1002; only its message is kept.
                    MusicResult(-1002, errMsg, null, null)
                }
                musicResult
            } else {
                val code = response.code()
                val message = response.message()
                MusicResult(code, message, null, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MusicResult(-1000, "Network unavailable.", null, null)
        }
    }

    /**
     * 获取音乐列表，返回 Observable
     */
    fun fetchMusicListRx(iType: Int, nextId: Long?): Observable<MusicListData> {
        val req = MusicListReq()
        req.iType = iType
        // Same request building as fetchMusicList, but errors surface as IOException on the stream
        // instead of a coded result.
        req.lNextId = nextId ?: 0
        return mServiceApi.getMusicListRx(req)
                .map { resWrapper ->
                    if (resWrapper == null) {
                        throw IOException("Server data error(-1001)")
                    } else if (resWrapper.code < 0) {
                        throw IOException("Server data error")
                    }

                    MusicConverter.converter.toMusicListData(resWrapper.data!!)
                }
    }

    /**
     * 发布音乐
     * @param musicItem     上传音乐的信息
     * @param uploadUrl     音乐文件地址
     */
    override fun postMusic(musicItem: MusicItem, uploadUrl: String): MusicResult<PostData> {
        return try {
            val music = Music()
            music.run {
                // The duration is narrowed with toInt before being sent.
                iDuration = musicItem.musicDuration.toInt()
                sMusicUrl = uploadUrl
                iSize = musicItem.musicSize
                sName = musicItem.name
                sMD5 = musicItem.musicMd5
                sSinger = musicItem.singer
                sLyricUrl = musicItem.lyricUrl
            }
            val req = PostMusicReq()
            req.tMusic = music
            // tId is null when no logged-in user id is available.
            req.tId = getUserId()
            val response = mServiceApi.postMusic(req).execute()

            if (response.isSuccessful) {
                val resWrapper = response.body() ?: return MusicResult(-1001, "Server data error.", null, null)
                val code = resWrapper.code
                val postResult: MusicResult<PostData> = if (code >= 0) {
                    val msg = resWrapper.data?.sMsg
                    // Success carries an empty PostData together with the server code and message.
                    val data = PostData()
                    MusicResult(code, msg, null, data)
                } else {
                    val errMsg = resWrapper.data?.sMsg ?: "Server data error"
                    MusicResult(code, errMsg, null, null)
                }
                postResult
            } else {
                val code = response.code()
                val message = response.message()
                MusicResult(code, message, null, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MusicResult(-1000, "Network unavailable.", null, null)
        }
    }

    /**
     *  搜索音乐
     */
    override fun searchMusic(searchKeyword: String, nextId: Long?): MusicResult<MusicListData> {
        return try {
            // Only the keyword goes into the request.
            val req = SearchMusicReq()
            req.sKeyword = searchKeyword
            val response = mServiceApi.searchMusic(req).execute()
            if (response.isSuccessful) {
                val resWrapper = response.body() ?: return MusicResult(-1001, "Server data error", null, null)
                val errCode = resWrapper.code
                val musicResult: MusicResult<MusicListData> = if (errCode >= 0) {
                    // Follows fetchMusicList's convention: 1 on success, -1002 on a negative
                    // server code.
                    MusicResult(1, resWrapper.data?.sMsg, null,
                            MusicConverter.converter.toSearchListData(resWrapper.data!!))
                } else {
                    val errMsg = resWrapper.data?.sMsg ?: "Server data error"
                    MusicResult(-1002, errMsg, null, null)
                }
                musicResult
            } else {
                val code = response.code()
                val message = response.message()
                MusicResult(code, message, null, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MusicResult(-1000, "Network unavailable.", null, null)
        }
    }

    /**
     *  上传文件
     */
    override fun uploadFile(filepath: String, listener: MSUploadListener) {
        // The upload runs on the io scheduler, and progress and results are delivered on the main
        // thread. Cancellation is checked on each progress emission; throwing CancelledException
        // ends the stream, and the error handler then ignores it, so a cancelled upload triggers
        // no listener callback.
        uploadMusicFile(filepath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { info ->
                    if (listener.isCancel()) {
                        //直接抛出异常，防止错误触发listener.onFail，网络错误的回调
                        throw CancelledException()
                    }
                    // Float division, so 512 of 2048 bytes reports 0.25. A zero total gives NaN or
                    // Infinity rather than an exception.
                    listener.onProgress(info.currSize.toFloat() / info.totalSize)
                }
                .lastElement().toObservable()
                .subscribe({ result ->
                    if (TextUtils.isEmpty(result.url)) {
                        // Only the last emission reaches here, because lastElement drops the
                        // earlier ones. A stream that completes without emitting calls neither
                        // success nor failure.
                        listener.onFailed(-1088, "Network error", IOException("Upload failed"))
                    } else {
                        // Null path or url values are passed to the listener as empty strings.
                        listener.onSuccess(result.filePath ?: "", result.url ?: "")
                    }
                }, { error ->
                    if (error !is CancelledException) {
                        // Every non-cancellation error, including failures from the upload
                        // service, is reported with code -1088.
                        listener.onFailed(-1088, "Network error", error)
                    }
                })
    }

    /**
     * Marks a cancellation so that the error consumer in uploadFile can tell it apart from real
     * failures.
     */
    class CancelledException : Exception("operation has been cancelled")
}

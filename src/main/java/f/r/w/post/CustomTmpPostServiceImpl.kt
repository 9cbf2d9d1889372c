/*
 * Posts a user-made effect video to the server, after making sure the background video it depends
 * on has been uploaded and registered. postBgVideo gets or builds a cover image, uploads the video
 * and cover through VideoService, then registers them with logUserBgVideo, keeping progress per
 * local video path in the shared bgVideoCache. postCustomTmp posts at once when it has a
 * background id. Otherwise it stores the request and listener in pendingParam and pendingCallback,
 * and BgVideoPostFunc replays them through postCustomTmp once an id is known. The effect post
 * saves a cover, uploads both files, calls postUserMakeEffect and maps the reply to a result,
 * broadcasting a MomentHolder on EventBus.
 */
package f.r.w.post

import android.graphics.Bitmap
import android.util.Pair
import app.core.data.MomentHolder
import app.core.net.BaseServiceProxy
import app.filecache.VideoMediaHelper
import app.filecache.VideoMediaInfo
import app.log.Logger
import app.bgcategory.VideoApi
import app.bgcategory.bean.BgVideoResponse
import app.bgcategory.bean.MomentResponse
import app.template.bgvideo.BgVideoPostParam
import app.template.bgvideo.BgVideoUploadPendingData
import app.upload.log.UploadResult
import app.core.naming.BitmapFileWriter
import app.core.util.supplierByVideo
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.VideoBase
import com.ai.fly.login.LoginService
import com.ai.fly.video.VideoService
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.UrlStringUtils
import com.dralavo.velrenix.post.CustomTmpPostService
import com.dralavo.velrenix.post.bean.BgVideoPostResult
import com.dralavo.velrenix.post.bean.CustomTmpPostParam
import com.dralavo.velrenix.post.bean.CustomTmpPostResult
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.util.Collections
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * The instance holds one waiting request at a time, so a second postCustomTmp call without an id
 * replaces the first call's param and listener.
 */
@ServiceRegister(serviceInterface = CustomTmpPostService::class)
class CustomTmpPostServiceImpl : BaseServiceProxy(), CustomTmpPostService {

    private val logTag = "postService"
    /**
     * Volatile because callers of postCustomTmp write these fields and callbacks on the io
     * scheduler read them; each field is read on its own, not as a pair.
     */
    @Volatile
    private var pendingParam: CustomTmpPostParam? = null
    @Volatile
    private var pendingCallback: PostProgressListener? = null

    companion object {
        /**
         * Shared by all instances and keyed by local video path. The map's own lock covers single
         * calls, and postBgVideo also locks it so lookup and insert happen as one step.
         */
        private val bgVideoCache = Collections.synchronizedMap(hashMapOf<String, BgVideoUploadPendingData>())
    }

    /**
     * Returns null when the param has no local video path. Otherwise it returns a cold chain
     * (cover, upload, register); only the cache entry creation and the cover-path choice run
     * before subscription.
     */
    override fun postBgVideo(
        bgVideoPostParam: BgVideoPostParam,
        progressListener: Consumer<Float>?
    ): Observable<BgVideoResponse>? {
        if (bgVideoPostParam.bgVideoLocalCover.isNullOrEmpty()) {
            pendingCallback?.onPostSuccess(CustomTmpPostResult(-1))
        }

        var ob: Observable<BgVideoResponse>? = null
        val videoPath = bgVideoPostParam.bgVideoLocalPath
        if (videoPath != null) {
            printThreadName("postBgVideo 1")

            // Creating the entry here lets the cover step, BgVideoPostFunc and postCustomTmp all
            // find the same object for this path.
            val pending = synchronized(bgVideoCache) {
                bgVideoCache[videoPath] ?: BgVideoUploadPendingData().also {
                    bgVideoCache[videoPath] = it
                    Logger.log("AAA", "pending 11:${bgVideoCache.hashCode()}")
                }
            }

            // A path at stage 7 or above is answered from the stored bgVideoId with code 0, and
            // both uploads are skipped.
            if (pending.getUploadStage() >= 7) {
                val response = BgVideoResponse().apply {
                    code = 0
                    data = BgVideoResponse.BgVideoData(pending.bgVideoId)
                }
                return Observable.just(response)
            }

            // The caller's cover comes first; otherwise a cover remembered from an earlier attempt
            // on this path is used.
            var coverPath = bgVideoPostParam.bgVideoLocalCover
            if (coverPath.isNullOrEmpty()) {
                coverPath = pending.localVideoCover
            }

            val saveCoverOb: Observable<String>
            val tmpCover = pending.localVideoCover
            // An existing file is passed on unchanged; otherwise a JPEG named from the video path
            // is placed in the temp cache dir, and saveCoverImageForVideo reuses it if it already
            // exists.
            saveCoverOb = if (!coverPath.isNullOrEmpty() && (File(coverPath).exists())) {
                Observable.just(coverPath)
            } else {
                val cacheDir = AppCacheFileUtil.getCacheDir("temp")
                coverPath = File(cacheDir, "cover_${UrlStringUtils.toFileName(videoPath)}.jpg").absolutePath
                saveCoverImageForVideo(videoPath, coverPath)
            }

            // BgVideoUploadFunc uses the emitted path only to record it in the cache; the upload
            // itself uses the coverPath captured here.
            ob = saveCoverOb
                .flatMap(
                    BgVideoUploadFunc(
                        videoPath,
                        coverPath,
                        this,
                        bgVideoPostParam,
                        progressListener
                    )
                )
                .flatMap(BgVideoPostFunc(videoPath, pending, this, bgVideoPostParam, progressListener))
        }

        return ob
    }

    override fun postCustomTmp(
        customEffectParam: CustomTmpPostParam,
        listener: PostProgressListener?
    ): Observable<CustomTmpPostResult>? {
        // No background video id yet: keep the request and post it once the background video is uploaded
        if (customEffectParam.bgVideoId <= 0) {
            Logger.log("AAA", "pending 22:${bgVideoCache.hashCode()}")
            // Looked up by the request's local background path. A finished entry supplies the id,
            // and the call repeats with the path cleared.
            val pending = bgVideoCache[customEffectParam.bgVideoLocalPath]
            if (pending != null && pending.getUploadStage() == 7) {
                customEffectParam.bgVideoId = pending.bgVideoId
                customEffectParam.bgVideoLocalPath = ""
                return postCustomTmp(customEffectParam, listener)
            }
            // Only the latest waiting request is kept; BgVideoPostFunc replays it when a
            // background id arrives.
            pendingParam = customEffectParam
            pendingCallback = listener
            if (bgVideoCache[customEffectParam.bgVideoLocalPath] == null) {
                postBgVideo(BgVideoPostParam(), null)
            }
            // Code 2 tells the caller the post was deferred; the real result reaches the listener
            // through subscribePendingPost.
            return Observable.just(CustomTmpPostResult(2, -1, "wait bg video id"))
        }

        var ob: Observable<CustomTmpPostResult>? = null
        // Returns null when there is no result video path.
        customEffectParam.effectResultVideoPath?.also {
            val cacheDir = AppCacheFileUtil.getCacheDir("temp")
            // Uses the same naming rule as postBgVideo's fallback cover, so a cover saved earlier
            // for the same video path is reused.
            val coverPath = File(cacheDir, "cover_${UrlStringUtils.toFileName(it)}.jpg").absolutePath

            ob = saveCoverImageForVideo(it, coverPath)
                    .flatMap(CustomTmpPostFunc(it, this, listener, customEffectParam))
        }

        return ob
    }

    /**
     * The Disposable is not kept, so the deferred post runs to the end. Errors are only logged, so
     * the listener hears only emitted results.
     */
    private fun subscribePendingPost(ob: Observable<CustomTmpPostResult>?, callback: PostProgressListener?) {
        // The listener is told on the main thread, as the direct post's caller is.
        ob?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            Consumer { callback?.onPostSuccess(it) },
            Consumer { Logger.log("$logTag: pending post error:${it.message}") }
        )
    }

    fun printThreadName(title: String) {
        val currentThread = Thread.currentThread()
        Logger.log("$logTag: $title:${currentThread.name}")
    }

    /**
     * Uploads video and cover, sends each progress value to both the direct listener and the
     * waiting pendingCallback, and passes on only the last emission.
     */
    class BgVideoUploadFunc(
        private val videoPath: String,
        private val coverPath: String?,
        private val owner: CustomTmpPostServiceImpl,
        bgVideoPostParam: BgVideoPostParam,
        private val progressListener: Consumer<Float>?
    ) : Function<String, ObservableSource<out Pair<Array<UploadResult>, Float>>> {
        override fun apply(localCover: String): ObservableSource<out Pair<Array<UploadResult>, Float>> {
            owner.printThreadName("postBgVideo 3")
            // Records the cover on the cache entry so a later attempt for the same video can reuse
            // it.
            if (localCover.isNotEmpty() && File(localCover).exists()) {
                bgVideoCache[videoPath]?.localVideoCover = localCover
            }

            return owner.uploadVideoAndCover(videoPath, coverPath)
                .subscribeOn(Schedulers.io())
                .doOnNext(Consumer {
                    owner.printThreadName("postBgVideo 5")
                    progressListener?.accept(it.second)
                    owner.pendingCallback?.onBgVideoProgress(it.second)
                })
                .observeOn(Schedulers.io())
                .lastElement()
                .toObservable()
                .onErrorReturn(Function {
                    // Any upload error first reports -3 to the waiting listener. Throwing inside
                    // onErrorReturn makes RxJava 2 signal a CompositeException holding both the
                    // original error and BgVideoPostResult(-3).
                    owner.pendingCallback?.onPostSuccess(CustomTmpPostResult(-3))
                    throw BgVideoPostResult(-3)
                })
        }
    }

    private fun uploadVideoAndCover(
        videoUrl: String,
        coverUrl: String?
    ): Observable<Pair<Array<UploadResult>, Float>> {
        printThreadName("postBgVideo 4")
        // The !! throws if Axis has no VideoService registered.
        val videoService = Axis.getService(VideoService::class.java)!!
        return videoService.uploadVideoAndCover(videoUrl, coverUrl)
    }

    /**
     * Registers the uploaded background video, or reuses an id already stored for the path. Either
     * way, once an id exists, any waiting custom post is replayed.
     */
    class BgVideoPostFunc(
        private val videoPath: String,
        private val pending: BgVideoUploadPendingData,
        private val owner: CustomTmpPostServiceImpl,
        bgVideoPostParam: BgVideoPostParam,
        private val progressListener: Consumer<Float>?
    ) : Function<Pair<Array<UploadResult>, Float>, ObservableSource<out BgVideoResponse>> {

        override fun apply(uploadResult: Pair<Array<UploadResult>, Float>): ObservableSource<out BgVideoResponse>? {
            owner.printThreadName("postBgVideo 6")
            val cachedData = bgVideoCache[videoPath]

            // Media info is read once per path and cached on the entry; with no entry it is read
            // on every call.
            var videoInfo: VideoMediaInfo? = cachedData?.videoMediaInfo
            if (videoInfo == null) {
                videoInfo = VideoMediaHelper.getVideoInfo(videoPath)
                cachedData?.videoMediaInfo = videoInfo
            }
            // If another chain already finished this path, its id is reused without a second
            // registration.
            if (cachedData != null && cachedData.getUploadStage() == 7) {
                val response = BgVideoResponse().apply {
                    code = 0
                    data = BgVideoResponse.BgVideoData(cachedData.bgVideoId)
                }

                owner.pendingParam?.bgVideoId = pending.bgVideoId
                if (owner.pendingParam != null) {
                    val callback = owner.pendingCallback
                    // The callback is read before postCustomTmp so that the replay reports to the
                    // listener stored with this request.
                    owner.subscribePendingPost(owner.postCustomTmp(owner.pendingParam!!, callback), callback)
                }

                return Observable.just(response)
            }

            val param = hashMapOf<String, String?>()
            // Index 0 is read as the video upload and index 1 as the cover, the same order used in
            // CustomTmpPostFunc and PostEffectResultMapper.
            param["url"] = uploadResult.first[0].url ?: ""
            param["cover"] = uploadResult.first[1].url ?: ""
            // An MD5 failure sends an empty string here.
            param["md5"] = owner.getMD5(videoPath)
            owner.appendVideoMediaInfo(param, videoInfo)

            return owner.getRetrofit(ServerApiType.PHP)
                .create(VideoApi::class.java)
                .logUserBgVideo(param)
                .doOnNext(Consumer {
                    // A missing data or id becomes 0, which leaves the waiting request parked.
                    pending.bgVideoId = (it?.data?.bgVideoId ?: 0)
                    owner.printThreadName("postBgVideo 6-1:${pending.bgVideoId}")
                    if (pending.bgVideoId > 0) {
                        owner.pendingParam?.bgVideoId = pending.bgVideoId
                        if (owner.pendingParam != null) {
                            val callback = owner.pendingCallback
                            owner.subscribePendingPost(owner.postCustomTmp(owner.pendingParam!!, callback), callback)
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .lastElement()
                .toObservable()
                .onErrorReturn(Function {
                    // Same error handling as the upload step, with code -5.
                    owner.pendingCallback?.onPostSuccess(CustomTmpPostResult(-5))
                    throw BgVideoPostResult(-5)
                })
        }
    }

    /**
     * Returns the base64 MD5 from the OSS SDK, or an empty string when reading the file throws
     * IOException.
     */
    private fun getMD5(videoPath: String): String {
        var md5 = ""
        try {
            md5 = BinaryUtil.calculateBase64Md5(videoPath)
        } catch (e: IOException) {
            Logger.tag(logTag).error("get oss md5 error", e)
        }

        return md5
    }

    /**
     * Uploads the effect video with its saved cover, then posts the effect with its config, min
     * version and background id, and maps the reply into a CustomTmpPostResult.
     */
    class CustomTmpPostFunc(
        private val videoPath: String,
        private val owner: CustomTmpPostServiceImpl,
        private val callback: PostProgressListener?,
        private val param: CustomTmpPostParam,
    ) : Function<String, ObservableSource<out CustomTmpPostResult>> {
        override fun apply(savedCoverPath: String): ObservableSource<out CustomTmpPostResult> {
            return owner.uploadVideoAndCover(videoPath, savedCoverPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer {
                    owner.printThreadName("postBgVideo 9:${it.second}")
                    callback?.onCustomProgress(it.second)
                })
                .observeOn(Schedulers.io())
                .lastElement()
                .toObservable()
                .onErrorReturn(UploadErrorHandler)
                .flatMap(object : Function<Pair<Array<UploadResult>, Float>, ObservableSource<out CustomTmpPostResult>> {
                    override fun apply(uploadResult: Pair<Array<UploadResult>, Float>): ObservableSource<CustomTmpPostResult> {
                        owner.printThreadName("postBgVideo 10")

                        val postParam = hashMapOf<String, String?>()
                        // The MD5 is computed here on io, and the same value goes to the request
                        // and to the result mapper.
                        val lastMd5 = owner.getMD5(videoPath)
                        postParam["md5"] = lastMd5
                        postParam["config"] = param.config ?: ""
                        postParam["min_version"] = param.minVersion.toString()
                        // bg_vid is the id that was either passed in or filled in by the pending
                        // replay.
                        postParam["bg_vid"] = param.bgVideoId.toString()
                        postParam["url"] = uploadResult.first[0].url ?: ""
                        postParam["cover"] = uploadResult.first[1].url ?: ""

                        val videoInfo = VideoMediaHelper.getVideoInfo(videoPath)
                        owner.appendVideoMediaInfo(postParam, videoInfo)

                        return owner.getRetrofit(ServerApiType.PHP)
                            .create(VideoApi::class.java)
                            .postUserMakeEffect(postParam)
                            .doOnNext(Consumer {
                                owner.printThreadName("postBgVideo 11")
                                // Clears the stored request once a server reply arrives.
                                owner.pendingParam = null
                            })
                            .lastElement()
                            .toObservable()
                            .map(PostEffectResultMapper(uploadResult, videoInfo, lastMd5))
                    }
                })
        }

        class PostEffectResultMapper(
            private val pair: Pair<Array<UploadResult>, Float>,
            private val videoInfo: VideoMediaInfo?,
            private val md5 : String
        ) : Function<MomentResponse, CustomTmpPostResult> {

            override fun apply(postEffectMakeRsp: MomentResponse): CustomTmpPostResult {
                // Any non-negative server code counts as success and maps to 1; negative codes map
                // to -11. For example, server code -2 gives result code -11, with -2 and msg kept
                // alongside it.
                val isSuccess = postEffectMakeRsp.code >= 0
                val code = if (isSuccess) 1 else -11
                var wrap: MomentWrap? = null

                if (isSuccess) {
                    wrap = MomentWrap()
                    // On success a MomentWrap is built from the upload urls, the measured size and
                    // dimensions, the MD5 and the uid from LoginService (0 if absent), and is
                    // broadcast as a MomentHolder.
                    wrap.iWrapType = 0
                    wrap.lMomId = postEffectMakeRsp.data?.momentId ?: 0
                    wrap.lUid = Axis.getService(LoginService::class.java)?.getUid() ?: 0

                    val videoBase = VideoBase()
                    videoBase.sVideoUrl = pair.first[0].url
                    videoBase.sCoverUrl = pair.first[1].url
                    videoBase.iWidth = videoInfo?.width ?: 0
                    videoBase.iHeight = videoInfo?.height ?: 0
                    videoBase.sMD = md5
                    videoBase.lSize = videoInfo?.size ?: 0
                    wrap.tVideo = videoBase

                    EventBus.getDefault().post(MomentHolder(wrap))
                }
                return CustomTmpPostResult(code, postEffectMakeRsp.code, postEffectMakeRsp.msg, momentWrap = wrap)
            }
        }
    }

    /**
     * Returns a cold Observable that runs on the subscribing thread. An existing file at coverPath
     * is emitted as it is; otherwise a frame taken from the video is written as a JPEG at quality
     * 98.
     */
    private fun saveCoverImageForVideo(videoPath: String, coverPath: String): Observable<String> {
        return Observable.create(
            ObservableOnSubscribe { emitter ->
                printThreadName("postBgVideo 2")
                if (!File(coverPath).exists()) {
                    val videoFile = File(videoPath)
                    val bitmap: Bitmap? = videoFile.supplierByVideo().get()
                    if (bitmap == null) {
                        // Errors are signalled only while the emitter is still subscribed.
                        if (!emitter.isDisposed) {
                            emitter.onError(Exception("get thumbnail from $videoPath null"))
                        }
                    } else {
                        val writeOk =
                            BitmapFileWriter.save(bitmap, coverPath, Bitmap.CompressFormat.JPEG, 98)
                        if (writeOk) {
                            emitter.onNext(coverPath)
                            emitter.onComplete()
                        } else {
                            if (!emitter.isDisposed) {
                                emitter.onError(Exception("save thumbnail from $videoPath null"))
                            }
                        }
                    }
                } else {
                    emitter.onNext(coverPath)
                    emitter.onComplete()
                }
            }
        )
    }

    /**
     * Adds size, duration, width and height as strings when info exists; with null info the map is
     * returned unchanged. The returned map is the same one it changes.
     */
    private fun appendVideoMediaInfo(
        datas: MutableMap<String, String?>,
        mediaInfo: VideoMediaInfo?
    ): MutableMap<String, String?> {
        mediaInfo?.also {
            datas["size"] = mediaInfo.size.toString()
            datas["duration"] = mediaInfo.duration.toString()
            datas["width"] = mediaInfo.width.toString()
            datas["height"] = mediaInfo.height.toString()
        }
        return datas
    }
}

/*
 * Drives posting a video moment and related calls through VideoService and StatusVideoService.
 * postVideo sets postState, forwards upload progress, and ends with either an error result or
 * Result.EMPTY. The call is kept in postCall so that cancelPost can stop it. downloadVideo reuses
 * an earlier successful postResult instead of calling again. Stats go to StatsReporter,
 * FeedbackService and Crashlytics, and the video size is read on the io scheduler.
 */
package app.video.lookpost

import android.annotation.SuppressLint
import android.app.Application
import android.util.Pair
import app.cache.call.Call2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.filecache.VideoMediaHelper
import app.filecache.VideoMediaInfo
import app.livedata.Result
import app.livedata.SingleLiveEvent
import app.core.util.DeviceUtil
import app.video.feed.MaterialDetail
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.ai.fly.login.LoginService
import com.ai.fly.settings.FeedbackService
import com.ai.fly.video.R
import com.ai.fly.video.StatusVideoService
import com.ai.fly.video.VideoService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.stats.StatsReporter
import app.log.Logger
import app.sdk.wup.api.core.ResponseWrapper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis
import java.util.HashMap

class VideoPostViewModel(val context: Application) : CallViewModel(context) {

    private val videoService = Axis.getService(VideoService::class.java)
    private val loginService = Axis.getService(LoginService::class.java)
    private val statusVideoService = Axis.getService(StatusVideoService::class.java)
    /**
     * Holds the latest post call; each postVideo that starts a post replaces it.
     */
    private var postCall: Call2? = null

    val postState = SingleLiveEvent<Result>()
    val postResult = SingleLiveEvent<Pair<Boolean, String?>>()

    /**
     * Callback that discards results, used where the outcome is not needed, as in clearNewFlag.
     */
    private object IgnoreBooleanCallback : ResultCallback<Boolean> {
        override fun onCallback(result: CallResult<Boolean>) {

        }
    }

    fun clearNewFlag(momId: Long) {
        newCall(Axis.getService(StatusVideoService::class.java)?.clearNewFlag(momId), IgnoreBooleanCallback);
    }

    fun downloadVideo(info: MomentWrap?) {
        // After an earlier successful download, assigning the same value again re-delivers it to
        // observers without a new service call.
        if (postResult.value?.first == true) {
            postResult.value = postResult.value

        } else {
            info?.let {
                newCall(statusVideoService?.download(it.lMomId), object : ResultCallback<Pair<Boolean, String?>> {
                    override fun onCallback(result: CallResult<Pair<Boolean, String?>>) {
                        if (result.error != null) {
                            // On error, observers receive false with an empty string.
                            postResult.value = Pair(false, "")
                            Logger.error(result.error)
                        } else {
                            postResult.value = result.data
                        }
                    }
                })
            }

        }
    }


    fun cancelPost() {
        // Does nothing when no post has been started yet.
        postCall?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }

    fun isPostSucceeded(): Boolean {
        // Reads status 0 as success; isPosting below reads status 1 instead.
        return postState.value?.status == 0
    }

    fun isLoggedIn(): Boolean {
        return loginService?.isLogin() == true
    }

    fun isPosting(): Boolean {
        return postState.value?.status == 1
    }

    fun postVideo(videoPostParams: MaterialDetail) {
        // A post already in progress is not restarted; the else branch re-posts the current state
        // so observers are notified again.
        if (!isPosting()) {
            // postValue hands the value to the main thread later, so reading postState.value right
            // after this still returns the previous state.
            postState.postValue(Result.COMPLETE)
            // The Consumer receives upload progress and posts each non-null update as a progress
            // result.
            postCall = newCall(videoService?.postMoment(videoPostParams, Consumer {
                it?.let {
                    postState.postValue(Result.ofProgress(it))
                }
            }), object : ResultCallback<ResponseWrapper<PostMomentRsp>> {
                override fun onCallback(result: CallResult<ResponseWrapper<PostMomentRsp>>) {
                    // Checks run in order: call error, then null response, then negative code;
                    // only a code of zero or more reaches the success path.
                    val msg = context.getString(R.string.post_video_failed)
                    if (result.error != null) {
                        postState.postValue(Result.ofError(Exception(msg, result.error)))
                        Logger.tag("VideoLookItemViewModel").error(result.error, "postMoment")
                        return
                    }

                    val rsp = result.data
                    if (rsp == null) {
                        Exception("PostMomentRsp is null").run {
                            Logger.tag("VideoLookItemViewModel").error(this, "postMoment")
                            postState.postValue(Result.ofError(this))

                        }
                        return
                    }

                    if (rsp.code < 0) {
                        // Uses the server's sMsg when present, otherwise the not-logged-in
                        // message.
                        val sMsg = rsp.data?.sMsg ?: context.getString(R.string.post_video_failed_no_login)

                        postState.postValue(Result.ofError(Exception(sMsg)))
                        return
                    }

                    Logger.tag("VideoLookItemViewModel").info(rsp.data.toString())
                    postState.postValue(Result.EMPTY)
                }
            })

        } else {
            postState.postValue(postState.value)
        }
    }


    /**
     * The Disposable returned by subscribe is not stored, which is why the unchecked-result
     * warning is suppressed.
     */
    @SuppressLint("CheckResult")
    fun reportVideoStats(videoPath: String, traceId: String?, duration: Long, t: Throwable?) {
        // The media info is read on the Schedulers.io() scheduler. If it is null, the mapper
        // throws, IgnoreErrorConsumer swallows the error, and nothing is reported.
        Observable.just(videoPath)
                .subscribeOn(Schedulers.io())
                .map(VideoInfoMapper(videoPath))
                .subscribe(PostErrorReporter(duration, traceId, t), IgnoreErrorConsumer)
    }


    /**
     * Reports nothing when materialID is null. Duration is divided by 1000 with truncation, so
     * 2500 is sent as "2".
     */
    fun reportPostStatus(postKey: String, materialID: String?, duration: Long) {
        materialID?.let {
            val params = HashMap<String, String>()
            params[MATERIAL_ID] = materialID
            params[DEVICE_MODEL] = DeviceUtil.getPhoneModel()
            params[SPEND_TIME] = (duration / 1000).toString()
            StatsReporter.getInstance().report(postKey, "postStatus", params)
        }
    }

    //<editor-fold desc="Inner class">

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }

    /**
     * Sends elapsed seconds and the size divided by 1024 (3000000 gives 2929) to FeedbackService,
     * then records the throwable in Crashlytics when one was given.
     */
    private class PostErrorReporter(private val duration: Long, private val traceId: String?, private val t: Throwable?) : Consumer<VideoMediaInfo> {
        override fun accept(videoMediaInfo: VideoMediaInfo) {
            val params = HashMap<String, String>()
            params[SPEND_TIME] = "${duration / 1000}"
            params[VIDEO_SIZE] = (videoMediaInfo.size / 1024).toString()
            Axis.getService(FeedbackService::class.java)?.feedbackAppError(params, 1, traceId)
            t?.let {
                FirebaseCrashlytics.getInstance().recordException(it)
            }
        }
    }

    private class VideoInfoMapper(val videoPath: String) : Function<String, VideoMediaInfo> {
        /**
         * The emitted string is ignored; the path passed to the constructor is the one read.
         */
        override fun apply(it: String): VideoMediaInfo {
            return VideoMediaHelper.getVideoInfo(videoPath)
                    ?: throw Exception("videoMediaInfo is null")
        }
    }

    /**
     * Keys shared by the stats and feedback parameter maps.
     */
    companion object {
        private const val MATERIAL_ID = "material_id"
        private const val DEVICE_MODEL = "device_model"
        private const val SPEND_TIME = "spend_time"
        private const val VIDEO_SIZE = "video_size"
    }

    //</editor-fold desc="Inner class">

}

/*
 * Drives the result screen's video post and its fire-and-forget reports. postVideo starts a single
 * call, kept in postCall so cancelPost can stop it. Progress, error and completion all flow
 * through postState, which isPosting and isPostIdle read to decide what is allowed. The share,
 * video-error and post-status reports run independently and don't touch postState.
 */
package com.ai.fly.biz.material.edit

import android.annotation.SuppressLint
import android.app.Application
import app.livedata.Result
import app.livedata.SingleLiveEvent
import app.video.feed.MaterialDetail
import app.core.util.DeviceUtil
import app.cache.call.Call2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import app.stats.StatsReporter
import app.log.Logger
import app.sdk.wup.api.core.ResponseWrapper
import com.ai.fly.R
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.video.VideoService
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

class MaterialEditResultViewModel(private val appContext: Application) : CallViewModel(appContext) {
    val postState = SingleLiveEvent<Result>()
    private val videoService = Axis.getService(VideoService::class.java)!!
    private val loginService: LoginService? = Axis.getService(LoginService::class.java)
    /**
     * Holds the last started post call; it is never cleared, so cancelPost may target a finished
     * call.
     */
    private var postCall: Call2? = null
    val service: MaterialEditService by lazy {
        Axis.getService(MaterialEditService::class.java)!!
    }

    /**
     * It is false before any post, because postState has no value yet.
     */
    fun isPostIdle(): Boolean {
        val currentState = postState.value
        if (currentState != null && currentState.status == 0) {
            return true
        }
        return false
    }

    fun isUserLoggedIn(): Boolean {
        val loginService = loginService
        return loginService != null && loginService.isLogin()
    }

    /**
     * postVideo uses this check to refuse a second concurrent post.
     */
    fun isPosting(): Boolean {
        val currentState = postState.value
        if (currentState != null && currentState.status == 1) {
            return true
        }
        return false
    }

    class PlaceholderHolder

    fun cancelPost() {
        // Mark the current state as cancelled
        postState.value?.status = 4
        postCall?.apply {
            if (!isCanceled()) {
                cancel()
            }
        }
    }

    /**
     * Only failures are printed, and the result is otherwise ignored.
     */
    fun reportShareMaterial(materialId: String, channel: String) {
        newCall(
            service.reportShareMaterialLog(materialId, channel),
            PrintErrorCallback
        )
    }

    fun postVideo(videoPostParams: MaterialDetail) {
        if (!isPosting()) {
            // Progress 0 is set before the call starts, so the isPosting guard holds from the
            // first call onward.
            postState.value = Result.ofProgress(0f)
            postCall = newCall(
                videoService.postMoment(videoPostParams, Consumer<Float> {
                    if (it != null) {
                        // Each non-null progress value from the service replaces the state, and
                        // null reports are dropped.
                        postState.value = Result.ofProgress(it)
                    }
                }),
                object : ResultCallback<ResponseWrapper<PostMomentRsp>> {
                    override fun onCallback(result: CallResult<ResponseWrapper<PostMomentRsp>>) {
                        val errorTip = appContext.getString(R.string.post_video_failed)
                        // A transport error is wrapped in the localized failure message, keeping
                        // the original as the cause.
                        result.error?.let { e ->
                            postState.value = Result.ofError(Exception(errorTip, e))
                            Logger.tag("MaterialEditResultViewModel").error(e, "postMoment")
                            return
                        }
                        val rsp = result.data
                        if (rsp == null) {
                            val e = Exception("PostMomentRsp is null")
                            Logger.tag("MaterialEditResultViewModel").error(e, "postMoment")
                            postState.value = Result.ofError(e)
                            return
                        }
                        // A negative code counts as failure. The message is the response's sMsg
                        // or, without response data, the not-logged-in string.
                        if (rsp.code < 0) {
                            val e = Exception(rsp.data?.sMsg ?: appContext.getString(R.string.post_video_failed_no_login))
                            postState.value = Result.ofError(e)
                            return
                        }
                        Logger.tag("MaterialEditResultViewModel").info(rsp.data.toString())
                        postState.value = Result.EMPTY
                    }
                }
            )
        } else {
            // 通知一次postState，以正确处理Loading
            postState.value = postState.value
        }
    }

    /**
     * Runs off the main thread on the io scheduler. The returned subscription is not kept.
     */
    @SuppressLint("CheckResult")
    fun reportVideoError(videoPath: String, msg: String?, spendTime: Long, throwable: Throwable?) {
        // If the media info can't be read, VideoInfoMapper throws and EmptyErrorConsumer swallows
        // it, so no report is sent.
        Observable.just(videoPath).subscribeOn(Schedulers.io())
            .map(VideoInfoMapper(videoPath))
            .subscribe(ErrorReportConsumer(spendTime, msg, throwable), EmptyErrorConsumer)
    }

    fun reportPostStatus(postKey: String, materialId: String?, spendTime: Long) {
        // With a null materialId, no event is sent. Time is reported in whole seconds, so 2500
        // becomes "2".
        if (materialId != null) {
            val param = hashMapOf<String, String>()
            param["material_id"] = materialId.toString()
            param["device_model"] = DeviceUtil.getPhoneModel()
            param["spend_time"] = (spendTime / 1000).toString()
            StatsReporter.getInstance().onEvent(postKey, "postStatus", param)
        }
    }
}

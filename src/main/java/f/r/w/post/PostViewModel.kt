/*
 * Starts a template post through CustomTmpPostService and publishes progress and the outcome as
 * LiveData. One CustomTmpPostResult instance is updated by both the progress listener and the
 * call's result callback and is re-posted each time, so observers see one shared object with its
 * latest fields, except when an error result is posted. cancelPost acts on the call kept by the
 * last startPost.
 */
package f.r.w.post

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.livedata.SingleLiveEvent
import app.video.model.empty.ShortLinkResponse
import app.cache.call.Call2
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import com.dralavo.velrenix.post.CustomTmpPostService
import com.dralavo.velrenix.post.bean.CustomTmpPostParam
import com.dralavo.velrenix.post.bean.CustomTmpPostResult
import tv.athena.core.axis.Axis

class PostViewModel(application: Application) : CallViewModel(application) {
    /**
     * Null until startPost runs, so cancelPost does nothing before then.
     */
    private var postCall: Call2? = null

    /**
     * Reused across posts, so fields from an earlier post persist until they are overwritten.
     */
    private val postResult: CustomTmpPostResult = CustomTmpPostResult()

    /**
     * 发布结果，由外部观察它的变化
     */
    val postResultLiveData = MutableLiveData<CustomTmpPostResult>()

    /**
     * 短链接数据的事件
     */
    val resultEvent = SingleLiveEvent<ShortLinkResponse.ShortLinkData>()

    /**
     * 取消发布。[postCall] 还没有取消时，调用它的 cancel() 方法
     */
    fun cancelPost() {
        postCall?.run {
            // Skips cancel on an already-canceled call.
            if (!isCanceled) cancel()
        }
    }

    fun startPost(customEffectParam: CustomTmpPostParam) {
        // 调用 CustomTmpPostService 服务，帮我们将模板发布，并通过 progressListener 实时监听发布的进度
        val callProgressListener = object : PostProgressListener {
            override fun onCustomProgress(progress: Float) {
                // Custom-template stage: code 4, with the background video stage shown as complete
                // (1f).
                postResult.resultCode = 4
                postResult.bgVideoPostProgress = 1f
                postResult.customTmpPostProgress = progress
                postResultLiveData.value = postResult
            }

            override fun onBgVideoProgress(progress: Float) {
                // Background video stage: code 3, with custom template progress reset to 0f.
                postResult.resultCode = 3
                postResult.bgVideoPostProgress = progress
                postResult.customTmpPostProgress = 0f
                postResultLiveData.value = postResult
            }

            override fun onPostSuccess(postResultCallback: CustomTmpPostResult) {
                postResult.apply {
                    this.resultCode = postResultCallback.resultCode
                    this.tmpPostServerCode = postResultCallback.tmpPostServerCode
                    this.tmpPostServerMsg = postResultCallback.tmpPostServerMsg
                    this.momentWrap = postResultCallback.momentWrap
                }
                postResultLiveData.value = postResult
            }
        }

        // 开始发布，并监听结果的变化
        val customTmpPostService = Axis.getService(CustomTmpPostService::class.java)
        // The returned call is stored so cancelPost can stop it.
        postCall = newCall(
            customTmpPostService?.postCustomTmp(customEffectParam, callProgressListener),

            // 发布结果的回调；出错时只传递 CustomTmpPostResult 类型的错误
            object : ResultCallback<CustomTmpPostResult> {

                override fun onCallback(callResult: CallResult<CustomTmpPostResult>) {
                    val throwable = callResult.error
                    when {
                        // With no error, the data's fields are merged into postResult. If data is
                        // null, the current postResult is re-posted unchanged.
                        throwable == null -> {
                            if (callResult.data != null) {
                                postResult.apply {
                                    this.resultCode = callResult.data!!.resultCode
                                    this.tmpPostServerCode = callResult.data!!.tmpPostServerCode
                                    this.tmpPostServerMsg = callResult.data!!.tmpPostServerMsg
                                    this.momentWrap = callResult.data!!.momentWrap
                                }
                            }
                            postResultLiveData.value = postResult
                        }
                        // A CustomTmpPostResult thrown as an error is posted directly instead of
                        // postResult. Any other throwable produces no LiveData update.
                        throwable is CustomTmpPostResult -> postResultLiveData.value = throwable
                    }
                }
            })
    }
}

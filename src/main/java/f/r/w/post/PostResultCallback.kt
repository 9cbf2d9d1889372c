/*
 * Forwards a short-link call result into the view model's one-shot event, and uses an empty
 * ShortLinkData when no data arrives.
 */
package f.r.w.post

import app.video.model.empty.ShortLinkResponse
import app.cache.call.CallResult
import app.cache.call.ResultCallback

/**
 * ShortLinkResponse 结果的回调，把数据发送到 [PostViewModel.resultEvent]
 */
class PostResultCallback : ResultCallback<ShortLinkResponse> {
    /**
     * Must be assigned before the first callback.
     */
    lateinit var viewModel: PostViewModel

    override fun onCallback(result: CallResult<ShortLinkResponse>?) {
        viewModel.resultEvent.value = result?.data?.data ?: ShortLinkResponse.ShortLinkData()
    }
}

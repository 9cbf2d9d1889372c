/*
 * Forwards a short-link call result to the view model's shareResult. viewModel must be assigned
 * before the callback fires, and missing data posts an empty ShortLinkData.
 */
package app.material.edit.impl

import app.cache.call.CallResult
import app.cache.call.ResultCallback
import app.video.model.empty.ShortLinkResponse

class ShareStatusCallback<T> : ResultCallback<ShortLinkResponse> {
    lateinit var viewModel: InstagramShareViewModel

    override fun onCallback(result: CallResult<ShortLinkResponse>?) {
        if (result != null && result.data != null && result.data?.data != null) {
            viewModel.shareResult.postValue(result.data?.data)
        } else {
            viewModel.shareResult.postValue(ShortLinkResponse.ShortLinkData())
        }
    }
}

/*
 * Posts a short-link result's data to the view model's shortLinkStatus, or an empty ShortLinkData
 * if the result, its response or that data is null.
 */
package app.net

import app.cache.call.CallResult
import app.cache.call.ResultCallback
import app.video.model.empty.ShortLinkResponse

class VideoInfoCallback<T> : ResultCallback<ShortLinkResponse> {
    lateinit var viewModel: VideoShareViewModel
    override fun onCallback(result: CallResult<ShortLinkResponse>?) {

        viewModel.shortLinkStatus.postValue(
            if (result?.data?.data != null) result.data!!.data else ShortLinkResponse.ShortLinkData())
    }


}

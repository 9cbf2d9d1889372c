/*
 * Receives the goods-config call result and posts its GpGoods payload to the view model's
 * verifyResultLiveData when the reply looks successful, otherwise posts null; viewModel must be
 * set before the callback fires.
 */
package app.pay.subs

import com.ai.fly.pay.inapp.InAppPayViewModel
import app.cache.call.CallResult
import app.cache.call.ResultCallback

internal class GoodsCallback<T> : ResultCallback<GpGoodsResponse> {

    lateinit var viewModel: InAppPayViewModel
    override fun onCallback(result: CallResult<GpGoodsResponse>?) {
        if (result?.data?.code ?: -1 > 0 && result?.data?.data != null) {
            viewModel.verifyResultLiveData.postValue(result.data?.data)
        } else {
            viewModel.verifyResultLiveData.postValue(null)
        }
    }
}

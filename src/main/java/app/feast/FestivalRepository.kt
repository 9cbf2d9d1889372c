/*
 * A ResultCallback that, on a positive response code, stores a copy of the festival list in
 * FestivalManager and logs the outcome. It then forwards the unchanged result to its own callback,
 * if one is set, whatever the code.
 */
package app.feast

import com.ai.bfly.festival.FestivalManager
import app.cache.call.CallResult
import app.cache.call.ResultCallback
import app.log.Logger

internal class FestivalRepository<T> : ResultCallback<FestivalResponse> {

    @JvmField
    var callback: ResultCallback<FestivalResponse>? = null

    override fun onCallback(data: CallResult<FestivalResponse>?) {
        // A missing result or response falls back to -10085, which takes the exception branch.
        val code: Int = data?.data?.code ?: -10085

        if (code > 0) {
            val list = data?.data?.festivals
            if (null != list) {
                // toList() gives FestivalManager its own list, separate from the response's list.
                FestivalManager.setFestivalList(list.toList())
                Logger.info(TAG, "festivalList 2 size:${list?.size}")
            } else {
                Logger.info(TAG, "festivalList 2 null")
            }
        } else {
            Logger.info(TAG, "festivalList 2 exception $code")
        }

        callback?.onCallback(data)
    }

    companion object {
        private const val TAG = "FestivalRepository"
    }
}

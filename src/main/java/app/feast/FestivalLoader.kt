/*
 * Queries calendar events on the thread that runs it, then posts through ThreadUtils a
 * FestivalResponse holding the list, a code and a message, wrapped in a CallResult for the
 * callback.
 */
package app.feast

import app.calendar.CalendarHelper
import com.dralavo.commonutil.system.RuntimeContext
import app.cache.call.CallResult
import app.cache.call.ResultCallback
import app.common.util.thread.ThreadUtils

class FestivalLoader : Runnable {

    @JvmField
    var callback: ResultCallback<FestivalResponse>? = null

    override fun run() {
        val list: List<FeastInfo>? = CalendarHelper.queryEvents(RuntimeContext.getContext())
        ThreadUtils.post {
            val data = FestivalResponse()
            data.festivals = list
            // A null or empty list gives -10086 and "fail", and any other list gives 10086 and
            // "success", so FestivalRepository's code > 0 test passes only for a non-empty list.
            data.code = if (null == list || list.isEmpty()) {
                -10086
            } else {
                10086
            }
            data.msg = if (null == list || list.isEmpty()) "fail" else "success"
            val callResult = CallResult(data, null)
            callback?.onCallback(callResult)
        }
    }
}

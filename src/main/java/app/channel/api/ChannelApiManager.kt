/*
 * Runs channel API requests asynchronously and turns their outcome into ApiCallback calls. Each
 * fetch gets a Call from ChannelManager.service, records it in calls and enqueues it. When
 * Retrofit reports back, the call is removed from the list and the result is routed through
 * notifyResponse or notifyFailure. cancelAll cancels every call still recorded, and failures whose
 * message is "Canceled" are not passed on to the callback.
 */
package app.channel.api

import f.s.channel.ChannelManager
import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import com.obdelia.luluchatchannel.module.exception.ChException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChannelApiManager {

    /**
     * 使用一个集合保存所有调用的 Call
     */
    private val calls: MutableList<Call<*>> = ArrayList()

    /**
     * Read once when the manager is created. If ChannelManager.service is null at that time, every
     * fetch on this instance fails at once.
     */
    private val api: ChannelApi? = ChannelManager.service

    fun fetchVideo(
        version: String,
        agent: String,
        id: Long,
        country: String,
        callback: ApiCallback<ChResult<VideoBean>>
    ) {
        // The error is reported synchronously on the calling thread and nothing is enqueued, so
        // the callback runs before fetchVideo returns.
        if (api == null) {
            callback.onError(ChException(9008, "ChannelApiService is null"))
            return
        }
        val call = api.fetchVideo(version, agent, id, country)
        // 保存调用
        calls.add(call)
        // 发起异步调用并处理回调
        call.enqueue(object : Callback<ChResult<VideoBean>> {
            override fun onResponse(
                c: Call<ChResult<VideoBean>>,
                response: Response<ChResult<VideoBean>>
            ) {
                // 请求完成，从调用列表中移除
                calls.remove(call)
                // 处理请求结果
                notifyResponse(callback, response)
            }

            override fun onFailure(c: Call<ChResult<VideoBean>>, throwable: Throwable) {
                // 请求完成，从调用列表中移除
                calls.remove(call)
                // 处理请求结果
                notifyFailure(throwable, callback)
            }
        })
    }

    fun fetchVideoList(
        version: String,
        agent: String,
        nextId: Int,
        topId: Long,
        country: String,
        callback: ApiCallback<ChResult<VideoListRsp>>
    ) {
        if (api == null) {
            callback.onError(ChException(9008, "ChannelApiService is null"))
            return
        }
        val call = api.fetchVideoList(version, agent, nextId, topId, country)
        // 保存调用
        calls.add(call)
        // 发起异步调用并处理回调
        call.enqueue(object : Callback<ChResult<VideoListRsp>> {
            override fun onResponse(
                c: Call<ChResult<VideoListRsp>>,
                response: Response<ChResult<VideoListRsp>>
            ) {
                // 请求完成，从调用列表中移除
                calls.remove(call)
                // 处理请求结果
                notifyResponse(callback, response)
            }

            override fun onFailure(c: Call<ChResult<VideoListRsp>>, throwable: Throwable) {
                // 请求完成，从调用列表中移除
                calls.remove(call)
                // 处理请求结果
                notifyFailure(throwable, callback)
            }
        })
    }

    /**
     * Drops failures whose message is exactly "Canceled", the message OkHttp uses for canceled
     * calls, so calls stopped by cancelAll produce no callback. A null throwable also produces no
     * callback.
     */
    private fun <T> notifyFailure(
        throwable: Throwable?,
        callback: ApiCallback<T>,
    ) {
        // 忽略主动取消的调用
        if ("Canceled" == throwable?.message) {
            return
        }
        // 请求失败
        if (throwable != null) {
            // A failure that has no message is reported as "Unknown Error" under the same code.
            callback.onError(ChException(44004, throwable.message ?: "Unknown Error"))
        }
    }

    /**
     * The checks run in order: missing response, non-successful HTTP status, missing body, then
     * the body's own code. For example, HTTP 200 with body code 0 reaches onResponse, while body
     * code -1 goes to onError with code -1 and the body's msg.
     */
    private fun <E, T : ChResult<E>> notifyResponse(
        callback: ApiCallback<T>,
        response: Response<T>?
    ) {
        // 请求失败
        if (response == null) {
            callback.onError(ChException(44001, "response is null"))
            return
        }
        // HTTP状态码不正常
        if (!response.isSuccessful) {
            // The HTTP status itself becomes the error code, so a 404 reply reaches onError with
            // code 404.
            callback.onError(ChException(response.code(), "response is not successful"))
            return
        }
        // 请求成功，并且HTTP状态码正常
        val body = response.body()
        if (body == null) {
            callback.onError(ChException(44003, "body is not null"))
            return
        }
        // Zero counts as success, and only negative codes are treated as server errors.
        if (body.code >= 0) {
            callback.onResponse(body)
        } else {
            // 请求返回负数状态码
            callback.onError(ChException(body.code, body.msg ?: "Server Error!"))
        }
    }

    /**
     * 取消所有 Call 方法，如界面销毁时调用
     */
    fun cancelAll() {
        // 遍历所有调用，并且不是*取消中*状态的调用
        for (call in calls) {
            // A call stays in the list until its Retrofit callback fires, so this skips calls that
            // are already canceled but not yet removed.
            if (!call.isCanceled) {
                call.cancel()
            }
        }
    }
}

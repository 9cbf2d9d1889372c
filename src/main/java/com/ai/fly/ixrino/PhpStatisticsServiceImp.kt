/*
 * Sends statistics events to the PHP server. onEvent builds a signed parameter map on an io
 * thread, then posts it through CommonLogApi, which is created from the PHP Retrofit instance.
 * Both the response and any error go to consumers that discard them, so callers get no result.
 */
package com.ai.fly.ixrino

import android.annotation.SuppressLint
import app.ixrino.CommonLogApi
import app.core.net.BaseServiceProxy
import app.common.util.DownloadTagUtil
import com.ai.fly.base.bean.BasicRestResponse
import com.ai.fly.base.repository.ServerApiType
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = PhpStatisticsService::class)
class PhpStatisticsServiceImp : BaseServiceProxy(), PhpStatisticsService {

    /**
     * The API is created lazily, so Retrofit is first used when the first event is sent.
     */
    private val phpStatisticsApi by lazy {
        getRetrofit(ServerApiType.PHP).create(CommonLogApi::class.java)
    }

    private val gson by lazy {
        Gson()
    }

    @SuppressLint("CheckResult")
    override fun onEvent(key: String, map: Map<String, String>) {
        Observable.create<HashMap<String, String>> { emitter ->
            val params = HashMap<String, String>()
            val timestamp = System.currentTimeMillis().toString()
            val str: String = key + timestamp
            val sb = StringBuilder(str)
            var content = "route:" + "index/commonLog"
            content += "&call_from:" + ("adr")
            content += "&content:"
            // The sign hashes the fixed route text followed by the key and timestamp. For key
            // "open" and timestamp "123", the hashed text is
            // "route:index/commonLog&call_from:adr&content:open123".
            val sign = DownloadTagUtil.hash(content + sb)
            params["event"] = key
            params["sign"] = sign
            params["timestamp"] = timestamp
            // The property map is sent as one JSON string, for example {"a":"1"}.
            params["property"] = gson.toJson(map)
            emitter.onNext(params)
            emitter.onComplete()
        }.flatMap {
            // flatMap swaps the built map for the network call's observable, so the request also
            // runs on the io scheduler.
            phpStatisticsApi.postCommonLog(it)
        }.subscribeOn(Schedulers.io()).subscribe(SuccessConsumer, ErrorConsumer)
    }

    object SuccessConsumer : Consumer<BasicRestResponse> {
        override fun accept(t: BasicRestResponse) {
        }
    }

    /**
     * Supplying an error consumer, even an empty one, keeps RxJava from treating a failed post as
     * an unhandled error.
     */
    object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }
}

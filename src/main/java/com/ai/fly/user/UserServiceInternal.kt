/*
 * Fetches notification data through a Retrofit API for the WUP server type. The constructor
 * creates both the API and a WUP cache factory, which the methods then use. getNotificationList
 * builds a request from its arguments and reads a per-source cache before the network, but only
 * for the first page. getUnreadMsg returns the amount call's raw wrapped response, with no cache
 * or FetchResult2 wrapping.
 */
package com.ai.fly.user

import app.arch.result.CacheFactory
import app.arch.result.FetchResult2
import app.core.net.BaseServiceProxy
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.wup.VF.NotificationAmountReq
import com.ai.fly.base.wup.VF.NotificationAmountRsp
import com.ai.fly.base.wup.VF.NotificationListReq
import com.ai.fly.base.wup.VF.NotificationListRsp
import com.ai.fly.user.message.MessageRetrofitApi
import com.dralavo.arch.repository.FetchPolicy
import app.sdk.wup.api.core.ResponseWrapper
import io.reactivex.Observable
import tv.athena.annotation.ProguardKeepClass
import tv.athena.annotation.ServiceRegister

@ProguardKeepClass
@ServiceRegister(serviceInterface = UserServiceInternal::class)
class UserServiceInternal : BaseServiceProxy() {
    private val mWupCacheFactory: CacheFactory

    private val mMessageApi: MessageRetrofitApi

    init {
        mMessageApi = getRetrofit(ServerApiType.WUP).create(MessageRetrofitApi::class.java)
        mWupCacheFactory = getCacheFactory(CacheType.WUP)
    }

    fun getNotificationList(iSrc: Int, iOnlyUnread: Int, lNextId: Long): Observable<FetchResult2<NotificationListRsp>> {
        val req = NotificationListReq().apply {
            this.iOnlyUnread = iOnlyUnread
            this.iSrc = iSrc
            this.lNextId = lNextId
        }

        // A next id of 0 marks the first page; e.g. iSrc 2 uses the cache key
        // getNotificationList_2. Later pages go to the network with no cache.
        return if (lNextId == 0L) {
            val cacheKey = String.format("getNotificationList_%d", iSrc)
            val cache = mWupCacheFactory.create(NotificationListRsp::class.java, cacheKey)
            fetch(FetchPolicy.CACHE_NET, cache, mMessageApi.getNotificationList(req))
        } else {
            fetch(FetchPolicy.ONLY_NET, null, mMessageApi.getNotificationList(req))
        }

    }

    fun getUnreadMsg() : Observable<ResponseWrapper<NotificationAmountRsp>> {
        val req = NotificationAmountReq().apply {
            // The source is fixed at 6, independent of the iSrc passed to getNotificationList.
            this.iSrc = 6
        }
        return mMessageApi.getNotificationAmount(req)
    }


}

/*
 * Declares one call that fetches a ResponseWrapper of CompositeMomRsp, paged by lastMid and
 * pageSize, as an RxJava Observable.
 */
package com.dralavo.velrenix.collection

import com.ai.fly.base.wup.VF.CompositeMomRsp

import app.sdk.wup.api.core.ResponseWrapper

import io.reactivex.Observable

import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface ISydeZoCollectionRepository {

    fun getCompositeMom(lastMid: Long, pageSize: Long): Observable<ResponseWrapper<CompositeMomRsp>>
}

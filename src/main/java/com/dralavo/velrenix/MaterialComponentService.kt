/*
 * Declares a material component service that fetches a CompositeMomRsp for a CompositeMomReq as a
 * wrapped Observable and launches a category activity from a context.
 */
package com.dralavo.velrenix

import android.content.Context
import androidx.annotation.Keep
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.CompositeMomRsp
import io.reactivex.Observable
import app.sdk.wup.api.core.ResponseWrapper

@Keep
interface MaterialComponentService {
    fun getCompositeMom(compositeMomReq: CompositeMomReq): Observable<ResponseWrapper<CompositeMomRsp>>

    fun launchSydeZoCategoryActivity(context: Context)
}

/*
 * Declares a Retrofit POST to path "/" that sends a StorageTokenReq and emits a StorageTokenRsp,
 * tagged with the getStorageToken action and commui service.
 */
package com.dralavo.storage.upload.gcs.api

import androidx.annotation.Keep
import com.dralavo.common.ZCOMM.StorageTokenReq
import com.dralavo.common.ZCOMM.StorageTokenRsp
import io.reactivex.Observable
import app.sdk.wup.api.core.ApiAction
import app.sdk.wup.api.core.ServiceName
import retrofit2.http.Body
import retrofit2.http.POST

@Keep
interface GcsTokenApi {

    @ApiAction("getStorageToken")
    @ServiceName("commui")
    @POST("/")
    fun getGcsToken(@Body request: StorageTokenReq): Observable<StorageTokenRsp>
}

/*
 * Declares a Retrofit POST to "/" tagged with service "commui" and action "getSTS". It sends an
 * STSReq body and emits the wrapped STSRsp through an RxJava Observable.
 */
package app.upload.aliyun

import app.sdk.wup.api.core.ApiAction
import app.sdk.wup.api.core.ResponseWrapper
import app.sdk.wup.api.core.ServiceName
import com.dralavo.common.ZCOMM.STSReq
import com.dralavo.common.ZCOMM.STSRsp
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface StsApi {

    @ServiceName("commui")
    @ApiAction("getSTS")
    @POST("/")
    fun requestSts(@Body reqBody: STSReq): Observable<ResponseWrapper<STSRsp>>
}

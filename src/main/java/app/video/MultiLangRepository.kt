/*
 * Fetches the multi-language list through the WUP server's Retrofit API, sending a
 * default-constructed MultiLangReq; the service is created once per repository instance.
 */
package app.video

import app.core.net.BaseServiceProxy
import app.sdk.wup.api.core.ResponseWrapper
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.wup.VF.MultiLangReq
import com.ai.fly.base.wup.VF.MultiLangRsp
import com.ai.fly.video.VideoRetrofitApi
import io.reactivex.Observable

class MultiLangRepository: BaseServiceProxy() {

    private val api = getRetrofit(ServerApiType.WUP).create(VideoRetrofitApi::class.java)

    fun fetchMultiLangs(): Observable<ResponseWrapper<MultiLangRsp>> {
        return api.getMultiLangList(MultiLangReq())
    }

}

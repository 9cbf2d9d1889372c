/*
 * Fetches composite template data over the WUP Retrofit client: getCompositeMom packs both ids
 * into a CompositeMomReq and returns the API's Observable unchanged, so subscription and threading
 * are left to the caller.
 */
package app.sydezo

import app.core.net.BaseServiceProxy
import app.sdk.wup.api.core.ResponseWrapper
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.velrenix.collection.ISydeZoCollectionApi
import com.dralavo.velrenix.collection.ISydeZoCollectionRepository
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister

/**
 * Registered under ISydeZoCollectionRepository, the interface the view model looks up through
 * Axis.getService.
 */
@ServiceRegister(serviceInterface = ISydeZoCollectionRepository::class)
class SydeZoCollectionRepositoryImpl : BaseServiceProxy(), ISydeZoCollectionRepository {

    /**
     * The API proxy is built once when the repository is constructed and reused for every request.
     */
    private val api = getRetrofit(ServerApiType.WUP).create(ISydeZoCollectionApi::class.java)

    override fun getCompositeMom(lId: Long, lNextId: Long): Observable<ResponseWrapper<CompositeMomRsp>> {
        return api.getCompositeMom(CompositeMomReq().apply {
            this.lId = lId
            this.lNextId = lNextId
        })
    }
}

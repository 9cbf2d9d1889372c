/*
 * Serves ShortLinkService by making a client from getRetrofit for the PHP server type and passing
 * the type and afDp arguments straight to ShortLinkApi, returning its Single.
 */
package app.net

import app.core.net.BaseServiceProxy
import app.video.model.empty.ShortLinkResponse
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.video.ShortLinkService
import io.reactivex.Single
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = ShortLinkService::class)
class ShortLinkServiceImpl : BaseServiceProxy(), ShortLinkService {
    override fun getShortLink(type: Int, afDp: String?): Single<ShortLinkResponse> {
        return getRetrofit(ServerApiType.PHP).create(ShortLinkApi::class.java)
            .getShortLink(type, afDp)

    }
}

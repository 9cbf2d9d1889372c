/*
 * Fetches the online gallery's category list and paged image lists from the PHP server through
 * Retrofit. The nested interface declares the two GET endpoints, and the api field creates it once
 * per instance from the PHP server's Retrofit. Both public methods hand the endpoint's Single to
 * the base proxy's fetch with a network-only policy.
 */
package com.dralavo.misavik

import app.arch.result.FetchResult2
import app.core.net.BaseServiceProxy
import com.ai.fly.base.repository.ServerApiType
import com.dralavo.arch.repository.FetchPolicy
import gallery.online.response.OnlineImageCateResponse
import gallery.online.response.OnlineImageListResponse
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = MisaVikInternal::class)
class MisaVikInternalImpl : BaseServiceProxy(), MisaVikInternal {

    interface GalleryServerApi {
        @GET("/index.php?r=vfly/getImgLibraryCate")
        fun getGalleryCate(): Single<OnlineImageCateResponse>

        @GET("/index.php?r=vfly/getImgLibraryList")
        fun getGalleryList(@Query("type") type: String?, @Query("page") page: Int,
                           @Query("num") pageSize: Int): Single<OnlineImageListResponse>
    }

    private val api = getRetrofit(ServerApiType.PHP).create(GalleryServerApi::class.java)

    override fun getGalleryCate(): Observable<FetchResult2<OnlineImageCateResponse>> {
        return fetch(FetchPolicy.ONLY_NET, null, api.getGalleryCate())
    }

    override fun getGalleryList(type: String?, page: Int, pageSize: Int): Observable<FetchResult2<OnlineImageListResponse>> {
        return fetch(FetchPolicy.ONLY_NET, null, api.getGalleryList(type, page, pageSize))
    }
}

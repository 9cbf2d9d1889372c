package com.dralavo.misavik

import app.arch.result.FetchResult2
import gallery.online.response.OnlineImageCateResponse
import gallery.online.response.OnlineImageListResponse
import io.reactivex.Observable

/**
 * The online gallery's calls on the app's server: the image categories, and the images of one
 * category by page.
 */
interface MisaVikInternal {

    fun getGalleryCate(): Observable<FetchResult2<OnlineImageCateResponse>>

    fun getGalleryList(type: String?, page: Int, pageSize: Int): Observable<FetchResult2<OnlineImageListResponse>>
}

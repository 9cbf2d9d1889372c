/*
 * Declares the Retrofit endpoints for the effect category list, paged effects within a category,
 * and font lookup by name. Each method returns an unexecuted Call, and the caller decides when and
 * on which thread to run it.
 */
package app.server.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface EffectApi {

    @GET("/index.php?r=umake/getProEditCate")
    fun fetchAllEffectCategory(): Call<EffectCategoryRsp>

    /**
     * Retrofit leaves a null type out of the query string, so only page and num are sent.
     */
    @GET("/index.php?r=umake/ProEditEffectsByCate")
    fun fetchEffectListByCategory(
            @Query("type")
            type: String?,
            @Query("page")
            page: Int,
            @Query("num")
            num: Int): Call<EffectListRsp>

    @retrofit2.http.GET("/index.php?r=vfly/getFontByName")
    fun getFontByNamesList(
            @retrofit2.http.Query("font_names") fontNamesList: String?): Call<com.ai.fly.base.bean.RestResponse<List<com.ai.fly.base.bean.GetFontByNameResult>>>

}

/*
 * Implements TextService by forwarding each call to a Retrofit proxy built from the shared
 * defaultRetrofit instance. The nested interface fixes the endpoint paths and query strings.
 * Callers receive unexecuted Call objects and choose whether to run them synchronously or enqueue
 * them.
 */
package app.editor2

import text.network.TextService
import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

class CustomApiClient : TextService {
    /**
     * Reading defaultRetrofit here forces its one-time initialization, so the base URL follows
     * whatever option DavinciProvider holds at that moment.
     */
    private val api = defaultRetrofit.create(TheService::class.java)

    override fun getCategories(): Call<Result<CategoryResult>> {
        return api.getCategories()
    }

    override fun getStickers(cateType: String, page: Int): Call<Result<StickerResult>> {
        return api.getStickers(cateType, page)
    }

    override fun getBackgrounds(cateType: String, page: Int): Call<Result<BgResult>> {
        return api.getBackgrounds(cateType, page)
    }

    interface TheService {
        @GET("commom/apiCustom.php?funcName=getCustomCate")
        fun getCategories(): Call<Result<CategoryResult>>

        /**
         * The page size is fixed at 20 in the path, so only type and page change per request.
         */
        @GET("commom/apiCustom.php?funcName=getStickerByType&num=20")
        fun getStickers(@Query("type") category: String, @Query("page") page: Int): Call<Result<StickerResult>>

        @GET("commom/apiCustom.php?funcName=getCustomPicByType&num=20")
        fun getBackgrounds(@Query("type") category: String, @Query("page") page: Int): Call<Result<BgResult>>
    }
}

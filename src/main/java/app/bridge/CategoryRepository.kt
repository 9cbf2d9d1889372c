/*
 * Serves the editor's category, background and sticker lists by forwarding each TextService call
 * to one Retrofit interface built from the shared RetrofitProvider instance. Each method returns
 * the Call without running it, so the caller decides whether to execute or enqueue it and receives
 * the Result wrapper.
 */
package app.bridge

import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import text.network.TextService

class CategoryRepository : TextService {
    private val api: ApiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

    override fun getCategories(): Call<Result<CategoryResult>> {
        return api.listCategories()
    }

    override fun getBackgrounds(type: String, page: Int): Call<Result<BgResult>> {
        return api.listBackgrounds(type, page)
    }

    override fun getStickers(type: String, page: Int): Call<Result<StickerResult>> {
        return api.listStickers(type, page)
    }

    interface ApiService {
        @GET("index.php?r=umake/getUmakePicCates")
        fun listCategories(): Call<Result<CategoryResult>>

        /**
         * The route fixes the data type and 20 items per page, and type and page are appended as
         * query parameters after the fixed ones.
         */
        @GET("index.php?r=umake/UmakePicSource&data_type=bg_pic&num=20")
        fun listBackgrounds(
            @Query("type") type: String,
            @Query("page") page: Int
        ): Call<Result<BgResult>>

        @GET("index.php?r=umake/UmakePicSource&data_type=sticker&num=20")
        fun listStickers(
            @Query("type") type: String,
            @Query("page") page: Int
        ): Call<Result<StickerResult>>
    }
}

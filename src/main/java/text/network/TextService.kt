/*
 * Declares Retrofit calls for categories and for paged backgrounds and stickers, with type and
 * page sent as query parameters.
 */
package text.network

import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import retrofit2.Call
import retrofit2.http.Query

interface TextService {

    fun getCategories(): Call<Result<CategoryResult>>

    /**
     * type and page become the query string, for example type=x&page=2.
     */
    fun getBackgrounds(
        @Query("type") type: String,
        @Query("page") page: Int
    ): Call<Result<BgResult>>

    fun getStickers(
        @Query("type") type: String,
        @Query("page") page: Int
    ): Call<Result<StickerResult>>
}

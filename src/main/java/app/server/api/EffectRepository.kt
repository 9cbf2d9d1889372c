/*
 * Implements the pro editor's server interface on top of the PHP Retrofit client. Each method runs
 * its request synchronously and turns the HTTP outcome into a FetchResult. A success whose body
 * data is non-null gives code 0 and "success". A missing body or missing data gives -83 and
 * "empty". An unsuccessful HTTP status gives that status and its message. Before each request, the
 * category and list methods also ask the JSON cache factory for an entry keyed by a method string.
 */
package app.server.api

import com.ai.fly.base.bean.GetFontByNameResult
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.ui.panel.download.FontInfo
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi

import app.core.net.BaseServiceProxy

class EffectRepository : BaseServiceProxy(), IProEditorServerApi {

    /**
     * The API proxy is built from the base class's Retrofit instance for the PHP server type.
     */
    private val api = getRetrofit(ServerApiType.PHP).create(EffectApi::class.java)

    private val cacheFactory = getCacheFactory(CacheType.JSON)

    /**
     * Maps each font record one to one into a FontInfo, using fontPath as the URL.
     */
    fun toFontInfos(it: List<GetFontByNameResult>) =
        it.map { FontInfo(fontName = it.fontName, fontUrl = it.fontPath) }

    override fun fetchAllEffectCategory(): FetchResult<List<EffectCategory>> {
        val method = "fetchAllEffectCategory"
        cacheFactory.create(EffectCategoryRsp::class.java,
                method)
        // execute blocks the calling thread, and a network failure is thrown from here instead of
        // being returned as a FetchResult.
        val response = api.fetchAllEffectCategory().execute()
        return if (response.isSuccessful) {
            response.body()?.data?.let {
                FetchResult(0, "success", true, 0, 0, it)
            }
                    ?: FetchResult(-83, "empty", true, 0, 0, null)
        } else {
            FetchResult(response.code(), response.message(), true, 0, 0, null)
        }
    }

    override fun fetchEffectListByCategory(type: String?, page: Int, pageNum: Int): FetchResult<List<EffectItem>> {
        // For type "a" and page 2 the key is "getEffectListByCategorya_2"; a null type gives
        // "getEffectListByCategorynull_2".
        val method = "getEffectListByCategory$type" + "_${page}"
        cacheFactory.create(EffectListRsp::class.java, method)
        val response = api.fetchEffectListByCategory(type, page, pageNum).execute()
        return if (response.isSuccessful) {
            response.body()?.data?.let {
                // Only this method passes the server's page and totalPageCount on to the result;
                // the other two methods pass zeros.
                FetchResult(0, "success", true, it.page, it.totalPageCount, it.list)
            }
                    ?: FetchResult(-83, "empty", true, 0, 0, null)
        } else {
            FetchResult(response.code(), response.message(), true, 0, 0, null)
        }
    }

    override fun getFontByNamesList(fontNameStr: String): FetchResult<List<FontInfo>> {
        val response = api.getFontByNamesList(fontNameStr).execute()
        return if (response.isSuccessful) {
            response.body()?.data?.let {
                FetchResult(0, "success", true, 0, 0, toFontInfos(it))
            } ?: FetchResult(-83, "empty", true, 0, 0, null)
        } else {
            FetchResult(response.code(), response.message(), true, 0, 0, null)
        }
    }

}

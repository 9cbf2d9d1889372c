/*
 * Provides the material home service by building a Retrofit API for the PHP server and wrapping
 * some of its calls with cache rules. Banner categories, search hot words and first pages of
 * material lists go through fetch with the CACHE_NET policy and a JSON cache entry. Later list
 * pages and uncached banner calls use ONLY_NET with a null cache. Search and top-ad calls hand
 * back the raw Retrofit stream. It also supplies the home fragment and opens the category screen
 * for a given type and name.
 */
package app.material.home;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ai.fly.base.bean.RestResponse;
import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.material.home.MaterialHomeService;
import com.ai.fly.material.home.bean.GetBannerCateRsp;
import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.ai.fly.material.home.bean.GetSearchHotWordsRsp;
import com.ai.fly.material.home.bean.MaterialCategory;
import com.ai.fly.material.home.bean.SearchMaterialRsp;
import com.ai.fly.material.home.category.MaterialCategoryActivity;
import com.bi.basesdk.pojo.MaterialItem;
import com.dralavo.arch.repository.FetchPolicy;

import app.arch.result.CacheFactory;
import app.arch.result.DataCache;
import app.arch.result.FetchResult2;

import app.core.net.BaseServiceProxy;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = MaterialHomeService.class)
public class MaterialHomeServiceImpl extends BaseServiceProxy implements MaterialHomeService {
    /**
     * Built once per service instance; every request method below goes through this API object.
     */
    public MaterialApi api = getRetrofit(ServerApiType.PHP).create(MaterialApi.class);
    /**
     * Every create call below gives this factory a key, so different requests are stored in
     * separate entries.
     */
    public CacheFactory cache = getCacheFactory(CacheType.JSON);

    public interface MaterialApi {
        // 获取Banner分类列表
        @GET("/index.php?r=Vfly/GetBannerCate")
        Single<GetBannerCateRsp> getBannerCategories();

        // 获取搜索热词
        @GET("/index.php?r=vfly/getSearchHotWords")
        Single<GetSearchHotWordsRsp> getSearchHotWords();

        // 搜索
        @GET("/index.php?r=vfly/searchMaterial")
        Observable<RestResponse<SearchMaterialRsp>> searchMaterial(@Query("keyword") String keyword, @Query("page") int page, @Query("num") int num);

        // 返回置顶广告
        @GET("/index.php?r=vfly/getTopAdMaterials")
        Observable<RestResponse<List<MaterialItem>>> getTopAdMaterials(@Query("channel") String channel);

        //获取素材列表
        @GET("/index.php?r=vfly/materialList")
        Single<GetMaterialListRsp> getMaterialList(@Query("page") int page, @Query("num") int num,
                                                   @Query("type") String biCateType, @Query("small_type") String smallType);
    }


    public Observable<FetchResult2<GetBannerCateRsp>> getBannerCategories(boolean useCache) {
        if (useCache) {
            // The key is fixed, so all cached banner-category calls share one entry.
            DataCache<GetBannerCateRsp> cache = this.cache.create(GetBannerCateRsp.class, "home_banner_cate");
            return fetch(FetchPolicy.CACHE_NET, cache, api.getBannerCategories());
        } else {
            // ONLY_NET is paired with a null cache, so nothing is read from or written to the
            // cache.
            return fetch(FetchPolicy.ONLY_NET, null, api.getBannerCategories());
        }
    }

    public Observable<FetchResult2<GetSearchHotWordsRsp>> getSearchHotWords() {
        DataCache<GetSearchHotWordsRsp> cache = this.cache.create(GetSearchHotWordsRsp.class, "search_hot_words");
        return fetch(FetchPolicy.CACHE_NET, cache, api.getSearchHotWords());
    }

    /**
     * Returns the API stream directly, with no fetch wrapper or cache.
     */
    public Observable<RestResponse<SearchMaterialRsp>> searchMaterial(String keyword, int page, int num) {
        return api.searchMaterial(keyword, page, num);
    }

    public Observable<RestResponse<List<MaterialItem>>> getTopAdMaterials(String bannerCate) {
        return api.getTopAdMaterials(bannerCate);
    }

    @Override
    public Fragment getMaterialHomeFragment() {
        return MaterialHomeFragment.newInstance();
    }

    @Override
    public Observable<FetchResult2<GetMaterialListRsp>> getMaterialList(int page, int num, String type, String smallType) {
        // Only the first page is cached. The key holds every argument, so each page size and type
        // pair gets its own entry. For example, page 1, num 10, type "hot" and smallType null give
        // "material_list_1_10_hot_null".
        if (page == 1) {
            String key = String.format("material_list_%d_%d_%s_%s",
                    page, num, type, smallType);
            DataCache<GetMaterialListRsp> cache = this.cache.create(GetMaterialListRsp.class, key);
            return fetch(FetchPolicy.CACHE_NET, cache, api.getMaterialList(page, num, type, smallType));
        } else {
            // Later pages skip the cache, so an old cached page cannot be appended to fresh data.
            return fetch(FetchPolicy.ONLY_NET, null, api.getMaterialList(page, num, type, smallType));
        }
    }

    @Override
    public void startCategoryActivity(Context context, String type, String name) {
        // The category screen takes a MaterialCategory bean, so the type and name are wrapped in
        // one before launch.
        MaterialCategory bean = new MaterialCategory();
        bean.type = type;
        bean.name = name;
        MaterialCategoryActivity.launch(context, bean);
    }
}

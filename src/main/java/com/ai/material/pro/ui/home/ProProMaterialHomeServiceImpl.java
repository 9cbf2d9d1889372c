/*
 * Loads the paged material list from the PHP server API and caches only the first page as JSON.
 * The constructor builds the Retrofit interface and the JSON cache factory from the base proxy.
 * getMaterialList then picks a fetch policy from the page number: page 1 is read from the cache
 * and the network, and every other page is read from the network only.
 */
package com.ai.material.pro.ui.home;

import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.material.home.bean.GetMaterialListRsp;
import com.dralavo.arch.repository.FetchPolicy;

import app.core.net.BaseServiceProxy;
import app.arch.result.DataCache;
import app.arch.result.CacheFactory;
import app.arch.result.FetchResult2;

import io.reactivex.Single;
import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.athena.annotation.ServiceRegister;

/**
 * ProMaterialHomeService实现类--pro版
 */
@ServiceRegister(serviceInterface = ProMaterialHomeService.class)
public class ProProMaterialHomeServiceImpl extends BaseServiceProxy implements ProMaterialHomeService {

    public interface MaterialServerApi {
        /**
         * Query path on the PHP server; the page number is sent as the page query parameter.
         */
        @GET("/index.php?r=vfly/getUserSkyMediaList")
        Single<GetMaterialListRsp> getMaterialList(@Query("page") int page);
    }

    private MaterialServerApi mMaterialServerApi;

    private CacheFactory mJsonCacheFactory;

    public ProProMaterialHomeServiceImpl() {
        mMaterialServerApi = getRetrofit(ServerApiType.PHP).create(MaterialServerApi.class);
        mJsonCacheFactory = getCacheFactory(CacheType.JSON);
    }

    @Override
    public Observable<FetchResult2<GetMaterialListRsp>> getMaterialList(int page) {
        //只缓存第一页
        if (page == 1) {
            // Page 1 gives the key "pro_material_list_1", so there is only one cached list entry.
            String cacheKey = String.format("pro_material_list_%d", page);
            DataCache<GetMaterialListRsp> cache = mJsonCacheFactory.create(GetMaterialListRsp.class, cacheKey);
            // CACHE_NET is given the cache and the request, so the cached first page can be
            // emitted along with the network result.
            return fetch(FetchPolicy.CACHE_NET, cache, mMaterialServerApi.getMaterialList(page));
        } else {
            // Later pages pass a null cache with ONLY_NET, so each call always goes to the
            // network.
            return fetch(FetchPolicy.ONLY_NET, null, mMaterialServerApi.getMaterialList(page));
        }
    }
}

/*
 * Gives subclasses shared cache factories and Retrofit clients by asking the CommonService
 * registered in Axis on every call, with no local caching.
 */
package app.core.net;

import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.service.CommonService;

import app.arch.result.CacheFactory;
import app.arch.result.DataFetcher2;

import retrofit2.RetrofitEx;

import tv.athena.core.axis.Axis;

public class BaseServiceProxy extends DataFetcher2 {

    public CacheFactory getCacheFactory(CacheType type) {
        // CommonServiceImpl overrides both methods, so it answers these lookups itself.
        return Axis.Companion.getService(CommonService.class).getCacheFactory(type);
    }

    public RetrofitEx getRetrofit(ServerApiType type) {
        return Axis.Companion.getService(CommonService.class).getRetrofit(type);
    }
}

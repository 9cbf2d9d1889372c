/*
 * Retrofit interface with two GET calls that each emit one goods response; the config call sends
 * type and id queries.
 */
package app.pay.subs;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoodsApi {

    @GET("/index.php?r=vfly/getGpGoodsInfo")
    Single<GpGoodsResponse> fetchGoodsInfo();

    @GET("/index.php?r=vfly/getGpConfById")
    Single<GpGoodsResponse> fetchGoodsConfig(@Query("type") int typeId, @Query("id") int tabId);
}

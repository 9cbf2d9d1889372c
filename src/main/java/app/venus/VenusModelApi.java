/*
 * Declares the Retrofit call that fetches the Venus model list as an RxJava Single.
 */
package app.venus;

import app.venus.model.VenusDataResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VenusModelApi {


    @GET("/index.php?r=umake/getVenusModelList")
    Single<VenusDataResponse> getModelList(@Query("venus_version") String venusVersion, @Query("when_to_call") String callFlag);

}

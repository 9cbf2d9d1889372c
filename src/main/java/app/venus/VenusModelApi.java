package app.venus;

import app.venus.model.VenusDataResponse;

import h.b.i0;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VenusModelApi {


    /**
     * Fetches the Venus model list for a Venus version and call flag.
     */
    @GET("/index.php?r=umake/getVenusModelList")
    i0<VenusDataResponse> getModelList(@Query("venus_version") String venusVersion, @Query("when_to_call") String callFlag);

}

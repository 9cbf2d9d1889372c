/*
 * Retrofit endpoint that requests a short link, passing type and af_dp as query parameters and
 * emitting one ShortLinkResponse.
 */
package app.net;

import io.reactivex.Single;

import app.video.model.empty.ShortLinkResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShortLinkApi {
    @GET("/index.php?r=web/createShortLink")
    Single<ShortLinkResponse> getShortLink(@Query("type") int type,
                                       @Query("af_dp") String videoId
    );
}

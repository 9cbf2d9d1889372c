/*
 * Retrofit endpoint fetching the festival alarm configuration as one RxJava Single.
 */
package app.feast;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface FeastApi {

    //开口节日配置
    @GET("/index.php?r=vfly/getFeastAlarmConf")
    Single<FestivalResponse> fetchConfig();
}

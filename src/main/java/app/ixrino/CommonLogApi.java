/*
 * Retrofit interface that posts params as form fields to the common log endpoint and returns the
 * response as an RxJava Observable.
 */
package app.ixrino;

import com.ai.fly.base.bean.BasicRestResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommonLogApi {

    @POST("/index.php?r=index/commonLog")
    @FormUrlEncoded
    Observable<BasicRestResponse> postCommonLog(@FieldMap Map<String, String> params);

}

/*
 * Retrofit service interface for the background-video category endpoints. It has a paged GET that
 * returns a Single list response, and two form-encoded POSTs whose map entries become form fields,
 * each returning an Observable response.
 */
package app.bgcategory;

import app.bgcategory.bean.BgVideoResponse;
import app.bgcategory.bean.MomentResponse;
import app.bgcategory.bean.VideoListResponse;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VideoApi {


    /**
     * 按分类获取背景视频列表
     */
    @GET("/index.php?r=umake/getBgVideoListByCate")
    Single<VideoListResponse> getBgVideoList(@Query("type") String type,@Query("page") int page,@Query("num") int num);


    /**
     * 上报用户生成的特效
     */
    @FormUrlEncoded
    @POST("/index.php?r=umake/logUserMakeEffect")
    Observable<MomentResponse> postUserMakeEffect(@FieldMap Map<String, String> params);

    /**
     * 上报用户选择的背景视频
     */
    @FormUrlEncoded
    @POST("/index.php?r=umake/logUserBgVideo")
    Observable<BgVideoResponse> logUserBgVideo(@FieldMap Map<String, String> params);

}

package app.network.upload;

import com.bi.minivideo.upload.data.OssInfoBean;
import com.bi.minivideo.upload.data.PublishVideoParams;
import com.bi.minivideo.upload.data.VideoInfoUploadRespBean;

import app.http.DefaultRepository;
import app.livedata2.SingletonHolder;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The recorded-video upload API of the app's server: the upload params (STS credentials of the
 * storage bucket and the object names and URLs of the cover and the video) and the publish of the
 * uploaded video's info.
 */
public class UploadRepository extends DefaultRepository<UploadRepository.UploadApi> {

    public interface UploadApi {
        @GET("index.php?r=upload/getOssInfo")
        Observable<OssInfoBean> getOssInfo(@Query("type") Integer type);

        @FormUrlEncoded
        @POST("index.php?r=upload/publishVideoInfo")
        Observable<VideoInfoUploadRespBean> publishVideoInfo(@Field("data") String params);
    }

    public static SingletonHolder<UploadRepository> factory = new SingletonHolder<UploadRepository>() {
        @Override
        public UploadRepository create() {
            return new UploadRepository();
        }
    };

    public static UploadRepository getInstance() {
        return factory.get();
    }

    @Override
    public Class<UploadApi> getType() {
        return UploadApi.class;
    }

    /** The default upload params (the type parameter is left out). */
    public Observable<OssInfoBean.DataBean> getOssInfo() {
        return api.getOssInfo(null).map(bean -> bean.data);
    }

    public Observable<OssInfoBean.DataBean> getOssInfoByType(int type) {
        return api.getOssInfo(type).map(bean -> bean.data);
    }

    /** Publishes the uploaded video's info (the params as JSON in the form field "data"). */
    public Observable<VideoInfoUploadRespBean.DataBean> publishVideoInfo(PublishVideoParams params) {
        return api.publishVideoInfo(params.toJson()).map(bean -> bean.data);
    }
}

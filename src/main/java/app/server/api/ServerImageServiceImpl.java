/*
 * Implements the editor's server image service. It uploads a local picture, asks the server to
 * restyle an uploaded image URL, and queries the state of the resulting task. Each operation
 * builds a Retrofit call through the nested ServerImageApi and picks its target with getImageUrl
 * or getApiUrl. The public blocking wrappers run the call, accept only bodies with a positive
 * code, log anything else and return null. The constructor also registers phpInterceptor with
 * CommonService so that upload requests get longer timeouts.
 */
package app.server.api;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ai.fly.R;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.service.CommonService;
import com.bi.basesdk.AppService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import app.api.exchange.ExchangeMakeResponse;
import app.api.exchange.ExchangeTokenResponse;
import app.api.exchange.ExchangeUrlResponse;
import app.core.net.BaseServiceProxy;
import app.core.service.PhpInterceptor;
import app.filecache.VideoFileUtils;
import app.jalvevan.JalveVan;

import app.common.util.DownloadTagUtil;
import app.basic.util.EnvUtil;
import app.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

@ServiceRegister(serviceInterface = ServerImageService.class)
public class ServerImageServiceImpl extends BaseServiceProxy implements ServerImageService {

    public interface ServerImageApi {
        /**
         * 发起生成请求
         */
        @POST
        Call<ExchangeTokenResponse> startUgatit(@Url String url,
                                                @Query("r") String route,
                                                @Query("data") String data,
                                                @Query("style") String style,
                                                @Query("timestamp") String timestamp,
                                                @Query("sign") String sign
        );

        /**
         * 查询生成状态
         */
        @POST
        Call<ExchangeMakeResponse> queryUgatitTask(@Url String url,
                                                   @Query("r") String route,
                                                   @Query("token") String token
        );

        /**
         * For uploads, the query map carries r, timestamp and sign, and the single multipart part
         * carries the image file.
         */
        @Multipart
        @POST
        Call<ExchangeUrlResponse> uploadImageTask(@Url String url,
                                                  @QueryMap Map<String, String> map,
                                                  @Part MultipartBody.Part file);
    }


    /**
     * Source retention means the compiler discards this annotation, so it never exists at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServerImageTag {

    }

    /**
     * Built once per instance in the constructor from the PHP Retrofit client, and used by all
     * three request builders.
     */
    public ServerImageApi serverApi;

    public ServerImageServiceImpl() {
        serverApi = getRetrofit(ServerApiType.PHP).create(ServerImageApi.class);
        CommonService commonService = Axis.Companion.getService(CommonService.class);
        // phpInterceptor is already set at this point because Java runs field initializers before
        // the constructor body, even though the field is declared below. Without a CommonService
        // this instance does not register it, and uploads do not get the 80-second timeouts.
        if (commonService != null) {
            commonService.addPhpHttpClientInterceptor(phpInterceptor);
        }
    }

    //图片服务接口拦截器
    public PhpInterceptor phpInterceptor = chain -> {
        // The route is read from the r query parameter of the outgoing URL. uploadImageCall puts
        // index/uploadImg there, so only upload requests match.
        Uri uri = Uri.parse(chain.request().url().toString());
        String router = uri.getQueryParameter("r");
        // A null or empty r counts as not an upload. For example, r=vfly/ugatit returns the chain
        // unchanged.
        boolean isUpload = !TextUtils.isEmpty(router) && router.equals("index/uploadImg") ? true : false;
        if (isUpload) {
            Logger2.debug("ServerImageRepository", "动漫图片上传超时时间设置成80");
            // Connect, read and write timeouts all become 80 seconds, and the adjusted chain is
            // returned so they apply to this request.
            return chain
                    .withConnectTimeout(80, TimeUnit.SECONDS)
                    .withReadTimeout(80, TimeUnit.SECONDS)
                    .withWriteTimeout(80, TimeUnit.SECONDS);
        }
        return chain;
    };

    /**
     * Chooses the image host from the package flags. Every branch except isNoizzPkg, including the
     * case with no AppService, yields the same address.
     */
    public static String getImageBaseUrl() {
        String url = "";
        AppService appService = Axis.Companion.getService(AppService.class);
        if (appService != null) {
            if (appService.isIFlyPkg()) {
                url = "http://img-web.photoapp.example/index.php";
            } else if (appService.isVFlyPkg()) {
                url = "http://img-web.photoapp.example/index.php";
            } else if (appService.isNoizzPkg()) {
                url = "https://img.clipstudio.example/index.php";
            } else {
                url = "http://img-web.photoapp.example/index.php";
            }
        } else {
            url = "http://img-web.photoapp.example/index.php";
        }
        return url;
    }

    /**
     * Uses the same package selection as getImageBaseUrl, but returns the API host used by the
     * restyle and status calls.
     */
    public static String getApiBaseUrl() {
        String url = "";
        AppService appService = Axis.Companion.getService(AppService.class);
        if (appService != null) {
            if (appService.isIFlyPkg()) {
                url = "http://api-web.photoapp.example/index.php";
            } else if (appService.isVFlyPkg()) {
                url = "http://api-web.photoapp.example/index.php";
            } else if (appService.isNoizzPkg()) {
                url = "https://api.clipstudio.example/index.php";
            } else {
                url = "http://api-web.photoapp.example/index.php";
            }
        } else {
            url = "http://api-web.photoapp.example/index.php";
        }
        return url;
    }

    /**
     * Resolution order: a non-empty vfly.server.url system property wins, then the
     * test-environment host, then the package-based image host.
     */
    public final String getImageUrl() {
        // The setting "vfly.server.url" (the local stand-in server of tests and the start command).
        String serverUrl = System.getProperty("vfly.server.url");
        if (serverUrl != null && !serverUrl.isEmpty()) {
            // /index.php is appended to the property value, so the property must hold a base URL
            // without the script path.
            return serverUrl + "/index.php";
        }
        if (EnvUtil.isTest()) {
            return "http://test-api-web.photoapp.example/index.php";
        }
        return getImageBaseUrl();
    }

    /**
     * Same precedence as getImageUrl, ending in getApiBaseUrl. In the test environment both
     * methods return the same host.
     */
    public final String getApiUrl() {
        // The setting "vfly.server.url" (the local stand-in server of tests and the start command).
        String serverUrl = System.getProperty("vfly.server.url");
        if (serverUrl != null && !serverUrl.isEmpty()) {
            return serverUrl + "/index.php";
        }
        if (EnvUtil.isTest()) {
            return "http://test-api-web.photoapp.example/index.php";
        }
        return getApiBaseUrl();
    }

    /**
     * 风格转换
     */
    public final Call<ExchangeTokenResponse> requestUgatit(@NotNull String postUrl, String style) {
        // Seconds since the epoch. This one string is sent as the timestamp parameter and also
        // placed in the signed text, so the two must match.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The source image URL is wrapped by concatenation into a one-field JSON object, which is
        // sent as the data query parameter.
        String data = "{\"url\":\"" + postUrl + "\"}";

        CommonService commonService = Axis.Companion.getService(CommonService.class);
        String os = commonService.getHeaderDwOs();
        // The text to sign has the form route:vfly/ugatit&call_from:<lower-case
        // os>&content:<timestamp>. For example, os AND and timestamp 1234 give
        // route:vfly/ugatit&call_from:and&content:1234.
        String access_token = "route:vfly/ugatit&call_from:" + os.toLowerCase() + "&content:" + timestamp.replace(" ", "");
        access_token = (DownloadTagUtil.sign(access_token));
        // This only builds the call. Nothing is sent until makeImageByServer executes it.
        return serverApi.startUgatit(getApiUrl(), "vfly/ugatit", data, style, timestamp, access_token);
    }

    @NotNull
    public final Call<ExchangeMakeResponse> queryUgatit(@NotNull String token) {
        // Takes the token returned by makeImageByServer. The status call carries no signature.
        return serverApi.queryUgatitTask(getApiUrl(), "vfly/queryUgatit", token);
    }

    /**
     * 上传图片
     */
    public final Call<ExchangeUrlResponse> uploadImageCall(File file) {

        // Signed the same way as requestUgatit, but with route index/uploadImg.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String route = "route:index/uploadImg";
        CommonService commonService = Axis.Companion.getService(CommonService.class);
        String os = commonService.getHeaderDwOs();
        String access_token = route + "&call_from:" + os.toLowerCase() + "&content:" + timestamp.replace(" ", "");
        access_token = (DownloadTagUtil.sign(access_token));

        Map<String, String> mapInfo = new HashMap<>();
        // r must stay exactly index/uploadImg, because phpInterceptor keys the longer timeouts on
        // this value.
        mapInfo.put("r", "index/uploadImg");
        mapInfo.put("timestamp", timestamp);
        mapInfo.put("sign", access_token);

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("upload", file.getName(), requestBody);
        // Uploads go to the image host. The restyle and status calls use the API host.
        return serverApi.uploadImageTask(getImageUrl(), mapInfo, filePart);
    }

    @Override
    public String getMsgByCode(int errorCode) {
        // Known codes map to their string resources. Any other code, such as 0 or -103, falls back
        // to the network error message.
        switch (errorCode) {
            case 1:
                return getApplication().getString(R.string.video_editor_server_image_success);
            case -101:
                return getApplication().getString(R.string.video_editor_server_image_101);
            case -102:
                return getApplication().getString(R.string.video_editor_server_image_102);
            case 110:
                return getApplication().getString(R.string.video_editor_server_image_error_110);
            case 111:
                return getApplication().getString(R.string.video_editor_image_server_error_111);
            case 112:
                return getApplication().getString(R.string.video_editor_image_server_error_112);
            case 113:
                return getApplication().getString(R.string.video_editor_image_server_error_113);
            default:
                return getApplication().getString(R.string.network_error);
        }
    }

    @Override
    public @Nullable
    String makeImageByServer(@NotNull String postUrl, @NotNull String style) {
        try {
            // execute() blocks the calling thread until the response arrives or fails.
            Response<ExchangeTokenResponse> response = requestUgatit(postUrl, style).execute();
            if (response.isSuccessful()) {
                ExchangeTokenResponse body = response.body();
                if (body != null) {
                    // A token counts only when code is positive and the token is non-empty. Code 0
                    // or a missing data object falls through to logging and a null result.
                    if (body.code > 0 && body.data != null && !TextUtils.isEmpty(body.data.token)) {
                        Logger2.info("ServerImageRepository", "makeImageByServer success " + body.data.token);
                        return body.data.token;
                    } else {
                        Logger2.error("ServerImageRepository", "makeImageByServer body code=" + body.code + ", msg=" + body.message + ", token=" + (body.data != null ? body.data.token : null));
                    }
                } else {
                    Logger2.error("ServerImageRepository", "makeImageByServer result is null");
                }
            } else {
                Logger2.error("ServerImageRepository", "makeImageByServer is not Successful, " + response.code());
            }
        } catch (Exception e) {
            // Any exception, IO or runtime, is printed, recorded to Crashlytics and turned into a
            // null result.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Override
    public ExchangeMakeResponse.ExchangeMakeData queryServerImageState(@NotNull String token) {
        try {
            Response<ExchangeMakeResponse> response = queryUgatit(token).execute();
            if (response.isSuccessful()) {
                ExchangeMakeResponse body = response.body();
                if (body != null) {
                    // Unlike upload, a positive code with data is enough here. The url inside data
                    // is not checked, so callers must inspect the returned state.
                    if (body.code > 0 && body.data != null) {
                        Logger2.info("ServerImageRepository", "queryServerImageState success " + body.data.url);
                        return body.data;
                    } else {
                        String error = "queryServerImageState body code=" + body.code + ", msg=" + body.message;
                        // makeCode is added to the log only when data is present alongside a
                        // failing code.
                        if (body.data != null) {
                            error += ", makeCode=" + body.data.makeCode;
                        }
                        Logger2.error("ServerImageRepository", error);
                    }
                } else {
                    Logger2.error("ServerImageRepository", "queryServerImageState result is null");
                }
            } else {
                Logger2.error("ServerImageRepository", "queryServerImageState is not Successful, " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Override
    public @Nullable
    String uploadImage(@NotNull File file) {
        // result holds the outcome label for statistics, and url holds the value returned. url
        // stays null on every failure path.
        String result = null;
        String url = null;
        long statTime = System.currentTimeMillis();
        try {
            try {
                Response<ExchangeUrlResponse> response = uploadImageCall(file).execute();
                if (response.isSuccessful()) {
                    Logger2.info("ServerImageRepository", "uploadImage is Successful");

                    ExchangeUrlResponse body = response.body();
                    if (body != null) {
                        // isNetworkUrl accepts only http or https URLs, so a positive code with an
                        // empty or local url still counts as a failure.
                        if (body.code > 0 && body.data != null && URLUtil.isNetworkUrl(body.data.url)) {
                            Logger2.info("ServerImageRepository", "uploadImage success " + body.data.url);
                            url = body.data.url;
                            result = "成功";
                        } else {
                            Logger2.error("ServerImageRepository", "uploadImage failed body code=" + body.code + ", msg=" + body.message + ", url=" + (body.data != null ? body.data.url : null));
                            // The label embeds the server code and message. For example, code -1
                            // with message bad gives 失败(-1),bad.
                            result = "失败(" + body.code + ")," + body.message;
                        }
                    } else {
                        Logger2.error("ServerImageRepository", "uploadImage result is null");
                        result = "失败(result is null)";
                    }
                } else {
                    Logger2.error("ServerImageRepository", "uploadImage is not Successful, " + response.code());
                    result = "失败(httpcode=" + response.code() + ")";
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = "未知错误";
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } finally {
            // Runs on every exit path, so each upload attempt reports exactly one result label and
            // one duration value. A null result is reported as 未知错误.
            JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerUploadResult", result != null ? result : "未知错误");
            // The elapsed milliseconds since statTime go through getDurationRange instead of being
            // recorded raw.
            JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerUploadSpendTime", VideoFileUtils.getDurationRange(System.currentTimeMillis() - statTime));
        }
        return url;
    }
}

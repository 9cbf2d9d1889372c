/*
 * Implements the video editor's server API service over Retrofit: it uploads a file and submits
 * and looks up AI jobs against a PHP endpoint. Caught exceptions are turned into coded response
 * objects rather than thrown. The constructor builds the Retrofit proxy and hands CommonService an
 * interceptor that lengthens timeouts for the upload route only. The blocking methods query,
 * requestApi and upload each build a Call through a helper that adds the route and, for uploads
 * and AI requests, a timestamp in seconds and a signature. They run it synchronously and map HTTP
 * failures and exceptions to response objects. Base URLs are chosen in order: a system property,
 * then the test-server flag, then the package checks.
 */
package app.server.api;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.service.CommonService;
import com.bi.basesdk.AppService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;

import app.core.service.PhpInterceptor;
import app.core.net.BaseServiceProxy;
import app.gson.GsonUtil;
import app.filecache.VideoFileUtils;
import app.api.check.CheckResponse;
import app.api.check.TokenResponse;
import app.api.check.UrlResponse;
import app.jalvevan.JalveVan;
import app.common.util.DownloadTagUtil;
import app.basic.util.EnvUtil;
import app.log.Logger2;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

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
import tv.athena.util.RuntimeInfo;

/**
 * Registered under ServerAPIService, so callers reach it through that interface; getRetrofit comes
 * from BaseServiceProxy.
 */
@ServiceRegister(serviceInterface = ServerAPIService.class)
public class ServerApiRepositoryImpl extends BaseServiceProxy implements ServerAPIService {

    /**
     * Created once in the constructor from the PHP-typed Retrofit instance; every call method goes
     * through it.
     */
    public ServerApi api;
    // 上传图片接口的三个超时时间都延长到 80 秒
    public PhpInterceptor uploadTimeoutInterceptor = (chain -> {
        // The route travels as the r query parameter, so requests are matched by that value rather
        // than by path; index/uploadFile is the value uploadFileCall sets.
        String r = Uri.parse(chain.request().url().toString()).getQueryParameter("r");
        // TextUtils.isEmpty covers the null that getQueryParameter returns when r is absent,
        // before equals is called on it.
        if (!TextUtils.isEmpty(r) && r.equals("index/uploadFile")){
            Logger2.debug("ServerAPIRepositoryImpl", "通用服务端接口的上传超时时间设置成80");
            return chain.withConnectTimeout(80, TimeUnit.SECONDS)
                    .withReadTimeout(80, TimeUnit.SECONDS)
                    .withWriteTimeout(80, TimeUnit.SECONDS);
        }
        // Any other route keeps the chain's timeouts unchanged.
        return chain;
    });

    public ServerApiRepositoryImpl() {
        api = getRetrofit(ServerApiType.PHP).create(ServerApi.class);

        // The interceptor is handed over only when CommonService is available; if the service is
        // missing it is never registered.
        CommonService commonService = Axis.Companion.getService(CommonService.class);
        if (commonService != null) {
            commonService.addPhpHttpClientInterceptor(uploadTimeoutInterceptor);
        }
    }

    /**
     * Derives a MIME type from the extension of a path or URL, e.g. /sdcard/a.jpg gives extension
     * jpg and then image/jpeg; returns null when no known type matches, which uploadFileCall
     * treats as a cue for its next fallback.
     */
    public static String getMimeTypeFromUrl(String url) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Only the MvBit package gets the second host; every other package, and a missing AppService,
     * falls back to the first.
     */
    public static String getImgHost() {
        AppService appService = Axis.Companion.getService(AppService.class);
        if (appService != null) {
            if (appService.isIFlyPkg()) {
                return "http://img.first.example/index.php";
            } else if(appService.isNoizzPkg()){
                return "http://img.first.example/index.php";
            } else if(appService.isVFlyPkg()){
                return "http://img.first.example/index.php";
            } else if (appService.isMvBitPkg()) {
                return "http://img.second.example/index.php";
            } else {
                return "http://img.first.example/index.php";
            }
        } else {
            return "http://img.first.example/index.php";
        }
    }

    /**
     * Same package rules as getImgHost, applied to the API hosts.
     */
    public static String getApiHost() {
        AppService appService = Axis.Companion.getService(AppService.class);
        if (appService != null) {
            if (appService.isIFlyPkg()) {
                return "http://api.first.example/index.php";
            } else if(appService.isNoizzPkg()){
                return "http://api.first.example/index.php";
            } else if(appService.isVFlyPkg()){
                return "http://api.first.example/index.php";
            } else if (appService.isMvBitPkg()) {
                return "http://api.second.example/index.php";
            } else {
                return "http://api.first.example/index.php";
            }
        } else {
            return "http://api.first.example/index.php";
        }
    }

    /**
     * Both debug constants hold the same test host and are used only when EnvUtil reports a test
     * server.
     */
    private static final String DEBUG_IMG_HOST = "http://test-api-web.third.example/index.php";
    private static final String DEBUG_API_HOST = "http://test-api-web.third.example/index.php";

    public final String getImgBaseUrl() {
        // The setting "vfly.server.url" (the local stand-in server of tests and the start command)
        // points both hosts at one server.
        String serverUrl = System.getProperty("vfly.server.url");
        if (serverUrl != null && !serverUrl.isEmpty()) {
            return serverUrl + "/index.php";
        }
        if (EnvUtil.isTestServer()) {
            return DEBUG_IMG_HOST;
        } else {
            return getImgHost();
        }
    }

    /**
     * Same order as getImgBaseUrl but ends at the API host; query and requestApi send here, while
     * uploads go to the image host.
     */
    public final String getApiBaseUrl() {
        String serverUrl = System.getProperty("vfly.server.url");
        if (serverUrl != null && !serverUrl.isEmpty()) {
            return serverUrl + "/index.php";
        }
        if (EnvUtil.isTestServer()) {
            return DEBUG_API_HOST;
        } else {
            return getApiHost();
        }
    }

    /**
     * content: URIs get their type from the content resolver; other schemes, such as the file:
     * URIs built in uploadFileCall, go by the extension, lowercased before lookup. A null result
     * means the type is unknown and callers must fall back.
     */
    public String getUriMimeType(@NotNull Uri uri) {
        String mimeType;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            mimeType = RuntimeInfo.getAppContext().getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    public interface ServerApi {
        @Multipart
        @POST
        Call<UrlResponse> uploadFile(
                @Url String url,
                @QueryMap Map<String, String> options,
                @Part MultipartBody.Part file
        );

        /**
         * Data, timestamp and signature are sent as query parameters of a POST with no body.
         */
        @POST
        Call<TokenResponse> requestAi(@Url String baseUrl, @Query("r") String aiRoute, @Query("data") String jsonData, @Query("timestamp") String timestamp, @Query("sign") String sign);

        @POST
        Call<CheckResponse> queryByToken(@Url String baseUrl, @Query("r") String aiRoute, @Query("token") String token);
    }

    /**
     * The route is fixed to ai/query; query passes getApiBaseUrl as baseUrl.
     */
    public final Call<CheckResponse> queryAiCall(@NotNull String baseUrl, String token) {
        return api.queryByToken(baseUrl, "ai/query", token);
    }

    public final Call<UrlResponse> uploadFileCall(File file) {
        // 当前时间戳，单位秒
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The signed text is route:index/uploadFile&call_from:<lowercased OS
        // header>&content:<timestamp>, so it must agree with the r and timestamp sent below; e.g.
        // timestamp 12345 is signed as content:12345.
        String sign = DownloadTagUtil.sign("route:index/uploadFile&call_from:" + Axis.Companion.getService(CommonService.class).getHeaderDwOs().toLowerCase() + "&content:" + timestamp.replace(" ", ""));

        // These entries become query parameters through @QueryMap; mime_type is added once
        // resolved.
        HashMap<String, String> params = new HashMap();
        params.put("r", "index/uploadFile");
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        Uri uri = Uri.fromFile(file);
        String mimeType = getUriMimeType(uri);
        if (mimeType == null) {
            mimeType = getMimeTypeFromUrl(file.getAbsolutePath());
            if (mimeType == null) {
                mimeType = "application/*";
            }
        }
        params.put("mime_type", mimeType);

        // The file goes as form field upload under its own name, with the same MIME type that is
        // sent as mime_type.
        RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", file.getName(), requestBody);

        return api.uploadFile(getImgBaseUrl(), params, body);
    }

    /**
     * Builds, but does not run, the signed AI request; jsonData is passed unchanged as the data
     * parameter.
     */
    public final Call<TokenResponse> requestAiCall(@NotNull String baseUrl, String aiRoute, String jsonData) {
        // 当前时间戳，单位秒
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // sign 由 route:请求的路由&call_from:客户端类型&content:当前时间戳 计算得出
        String sign = DownloadTagUtil.sign("route:ai/" + aiRoute + "&call_from:" + Axis.Companion.getService(CommonService.class).getHeaderDwOs().toLowerCase() + "&content:" + timestamp.replace(" ", ""));

        // The route sent as r is ai/ plus aiRoute, the same text signed above; e.g. aiRoute x
        // gives r=ai/x.
        return api.requestAi(baseUrl, "ai/" + aiRoute, jsonData, timestamp, sign);
    }

    /**
     * Runs on the calling thread. A 2xx reply returns the parsed body as is, so it may be null;
     * any other status becomes a CheckResponse carrying the HTTP code and message; an exception is
     * reported to Crashlytics and becomes code -75.
     */
    @Override
    public CheckResponse query(String token) {
        try{
            Response<CheckResponse> res = queryAiCall(getApiBaseUrl(), token)
                    .execute();
            if (res.isSuccessful()) {
                return res.body();
            } else {
                CheckResponse checkResponse = new CheckResponse();
                checkResponse.code = res.code();
                checkResponse.message = res.message();
                return checkResponse;
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            CheckResponse checkResponse = new CheckResponse();
            checkResponse.code = -75;
            checkResponse.message = "Network error.";
            return checkResponse;
        }
    }

    /**
     * Serializes cfg with GsonUtil into the data parameter and runs the signed request
     * synchronously; error mapping matches query, except that exceptions give code -76.
     */
    @Override
    public TokenResponse requestApi(String aiRoute, InputBean.ServerInputCfg cfg) {
        try{
            String json = GsonUtil.toJson(cfg);

            Response<TokenResponse> res = requestAiCall(getApiBaseUrl(), aiRoute, json)
                    .execute();

            if (res.isSuccessful()) {
                return res.body();
            } else {
                TokenResponse tokenResponse = new TokenResponse();
                tokenResponse.code = res.code();
                tokenResponse.message = res.message();
                return tokenResponse;
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            TokenResponse tokenResponse = new TokenResponse();
            tokenResponse.code = -76;
            tokenResponse.message =  "Network error.";
            return tokenResponse;
        }
    }

    /**
     * Blocking upload whose finally block records two statistics on every path: an outcome text
     * and a bucketed duration.
     */
    @Override
    public UrlResponse upload(File file) {
        long startTime = System.currentTimeMillis();
        // Each branch below sets this; it stays null only when a caught exception has no message,
        // and the finally block then records a default text.
        String result = null;
        try{
            Response<UrlResponse> res = uploadFileCall(file)
                    .execute();
            if (res.isSuccessful()) {
                Logger2.info("ServerAPIRepositoryImpl", "uploadFile is Successful");
                UrlResponse body = res.body();
                if (body != null) {
                    // Success needs the body's own success flag, a data object and an http or
                    // https url; a 2xx reply failing any of these is copied into a new UrlResponse
                    // holding only code and message, so no data reaches the caller.
                    if (body.isSuccess() && body.data != null && URLUtil.isNetworkUrl(body.data.url)) {
                        Logger2.info("ServerAPIRepositoryImpl", "uploadFile success " + body.data.url);
                        result = "成功";
                        return body;
                    } else {
                        Logger2.error("ServerAPIRepositoryImpl", "uploadFile failed. code=" + body.code + ", msg=" + body.message);
                        UrlResponse errorRes = new UrlResponse();
                        errorRes.code = body.code;
                        errorRes.message = body.message;
                        result = "失败(" + errorRes.code + "),"+errorRes.message;
                        return errorRes;
                    }
                } else {
                    // A 2xx reply without a body becomes code -63.
                    Logger2.error("ServerAPIRepositoryImpl", "uploadFile result is null");
                    UrlResponse errorRes = new UrlResponse();
                    errorRes.code = -63;
                    errorRes.message = "Network error.";
                    result = "失败(result is null)";
                    return errorRes;
                }
            } else {
                // Non-2xx replies keep the HTTP status as the code but get a generic message,
                // unlike query, which passes res.message().
                Logger2.error("ServerAPIRepositoryImpl", "uploadFile is not Successful, " + res.code());
                UrlResponse errorRes = new UrlResponse();
                errorRes.code = res.code();
                errorRes.message = "Network error.";
                result = "失败(httpcode="+res.code()+")";
                return errorRes;
            }
        }
        catch(SocketTimeoutException e)
        {
            // Timeouts get code -55 and the message Timeout; this catch must stay above the
            // general one, since Java rejects a subclass catch placed after its superclass.
            Logger2.logException("ServerAPIRepositoryImpl", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            UrlResponse errorRes = new UrlResponse();
            errorRes.code = -55;
            errorRes.message = "Timeout";
            result = e.getMessage();
            return errorRes;
        }
        catch (Exception e) {
            // Any other exception maps to code -58.
            Logger2.logException("ServerAPIRepositoryImpl", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            UrlResponse errorRes = new UrlResponse();
            errorRes.code = -58;
            errorRes.message = "Network error.";
            result = e.getMessage();
            return errorRes;
        }finally {
            // Runs after whichever branch has returned and set result.
            JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerUploadResult", result != null ? result : "未知错误");
            // The elapsed time covers building, sending and mapping the request, and is bucketed
            // by VideoFileUtils.getDurationRange before recording.
            JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerUploadSpendTime", VideoFileUtils.getDurationRange(System.currentTimeMillis()-startTime));
        }
    }
}

/*
 * Sends user feedback to a form-encoded server endpoint and uploads an optional image first.
 * feedback turns the image path into one UploadResult through prepareImage: an empty path skips
 * the upload, a cached path reuses its url, and any other path is uploaded, with
 * UploadResultMapper calling cacheResult to store the url. submitWithUpload then either fails
 * locally, when an upload was tried but is not complete, or posts the fields built by buildParams.
 * The feedbackAppError overloads all reach a delayed background feedback call with from 4 and no
 * phone or image. The map overloads first serialize their entries to JSON text.
 */
package app.cleanup;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ai.fly.base.bean.BasicRestResponse;
import com.ai.fly.base.bean.FeedbackRequestParams;
import com.ai.fly.base.bean.FeedbackResult;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.service.FileUploadService;
import com.ai.fly.base.wup.VF.UserBase;
import com.ai.fly.base.wup.VF.UserProfile;
import com.ai.fly.login.LoginService;
import com.ai.fly.settings.FeedbackService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.net.BaseServiceProxy;
import app.filecache.DeviceInfo;
import app.log.Logger;
import app.upload.log.UploadResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

@ServiceRegister(
        serviceInterface = FeedbackService.class
)
public class FeedbackServiceImpl extends BaseServiceProxy implements FeedbackService {
    /**
     * Maps a local image path to its uploaded url for the life of this instance. As a
     * ConcurrentHashMap it rejects null values, so a null url makes cacheResult throw, and
     * prepareImage's onErrorReturn then turns that into a failed upload result.
     */
    public Map<String, String> cache;
    /**
     * Retrofit proxy for the feedback endpoint, built on the PHP-type server's Retrofit instance
     * from the base proxy.
     */
    public FeedbackServiceImpl.FeedbackApi api;
    /**
     * Upload service looked up through Axis; prepareImage uses it only for a non-empty path that
     * is not cached.
     */
    public FileUploadService uploader;

    public FeedbackServiceImpl() {
        this.cache = new ConcurrentHashMap<>();
        this.uploader = Axis.Companion.getService(FileUploadService.class);
        this.api = this.getRetrofit(ServerApiType.PHP).create(FeedbackServiceImpl.FeedbackApi.class);
    }


    /**
     * Null and empty image paths both become "", so prepareImage takes its no-upload branch. The
     * final onErrorReturn turns an error from any stage into a FeedbackResult built from the
     * throwable.
     */
    @Override
    public Observable<FeedbackResult> feedback(int from, @NonNull String content, int problemType, @Nullable String phone, @Nullable String materialId, @Nullable String imagePath) {
        String path = TextUtils.isEmpty(imagePath) ? "" : imagePath;
        return prepareImage(path)
                .flatMap(r -> submitWithUpload(from, content, problemType, phone, materialId, r))
                .onErrorReturn(FeedbackResult::new);
    }


    /**
     * Fire-and-forget: runs on the Schedulers.io() scheduler after 200 ms. Both the result and any
     * error are discarded.
     */
    @Override
    @SuppressLint("CheckResult")
    public void feedbackAppError(@NonNull String content, int problemType, @Nullable final String materialId) {
        // The tag string only starts the chain; reportAppError calls feedback with from 4. The
        // empty error consumer keeps RxJava from sending a failure to its global error handler.
        Observable.just("feedbackAppError")
                .subscribeOn(Schedulers.io())
                .delay(200, TimeUnit.MILLISECONDS)
                .flatMap(errorTag -> reportAppError(content, problemType, materialId, errorTag))
                .subscribe(feedbackResult -> {
                }, throwable -> {
                });
    }


    /**
     * Always emits exactly one UploadResult, so feedback's flatMap always goes on to
     * submitWithUpload; the three branches differ only in the url and the flag passed.
     */
    public final Observable<UploadResult> prepareImage(String imagePath) {
        File file = new File(imagePath);
        long size = file.length();

        // An empty path gives a null url and false flag, but submitWithUpload checks the path as
        // well, so this case is not treated as a failed upload.
        if (TextUtils.isEmpty(imagePath)) {
            // no upload
            return Observable.just(new UploadResult(imagePath, null, false, 0, size));
        }

        // A path uploaded earlier by this instance reuses its url and is marked complete, so no
        // second upload happens.
        String url = cache.get(imagePath);
        if (!TextUtils.isEmpty(url)) {
            return Observable.just(new UploadResult(imagePath, url, true, size, size));
        }

        // An upload error is logged and replaced by a result with the path kept, a null url and a
        // false flag. Example: "/sdcard/a.jpg" failing to upload makes submitWithUpload return
        // code -11111 without calling the server.
        return uploader.uploadFile(imagePath)
                .map(new UploadResultMapper(this, imagePath))
                .onErrorReturn(throwable -> {
                    Logger.tag("Feedback").error(throwable, "uploadFile error");
                    return new UploadResult(imagePath, null, false, 0, size);
                });
    }

    /**
     * Remembers the uploaded url for the given file path.
     */
    public UploadResult cacheResult(String filePath, UploadResult result) {
        // Lets the mapper call cacheUpload, which declares a checked Exception, with no throws
        // clause; a thrown exception leaves unchanged.
        try {
            cacheUpload(filePath, result);
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter has no runtime effect, so the original throwable is
        // thrown as is; the RuntimeException return type only lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }

    private UploadResult cacheUpload(String filePath, UploadResult result) throws Exception {
        // This runs only after a successful upload, so later feedback with the same path hits the
        // cache in prepareImage.
        cache.put(filePath, result.getUrl());
        return result;
    }

    private ObservableSource<FeedbackResult> submitWithUpload(int from, String content, int problemType,
                                                              String phone, String materialId, UploadResult result) throws Exception {
        // -11111 is set only when a path was given and the upload did not complete; an empty path
        // or a cache hit passes through to the request.
        int error = 0;
        if (!result.getComplete() && !TextUtils.isEmpty(result.getFilePath())) {
            error = -11111;
        }

        if (error == -11111) {
            return Observable.just(new FeedbackResult(error, "upload image fail"));
        }


        // The image url is null when no image was given; the log url is always empty on this path.
        Map<String, String> params = buildParams(from, content, problemType, phone, materialId, result.getUrl(),
                "");
        // The server's code and msg are copied into the result unchanged.
        return api.postFeedback(params)
                .map(rsp -> new FeedbackResult(rsp.code, rsp.msg));
    }


    /**
     * Fixes from at 4 and passes empty phone and image, so the report never uploads a file.
     */
    private ObservableSource<FeedbackResult> reportAppError(String content, int problemType, String materialId, String errorTag) throws Exception {
        return feedback(4, content, problemType, "", materialId, "");
    }

    /**
     * Gathers fixed app fields, the caller's values, login identity and device details into
     * FeedbackRequestParams, then converts them to the form map through getParams.
     */
    public final Map<String, String> buildParams(int from, @NonNull String content, int problemType,
                                            @Nullable String phone, @Nullable String materialId, @Nullable String imageUrl, @Nullable String logUrl) {
        FeedbackRequestParams params = new FeedbackRequestParams();
        params.appId = 77;
        params.appName = "VFly";
        params.appVer = DeviceInfo.getAppVersion();
        params.from = from;
        params.problemType = problemType;
        params.content = content;
        params.materialId = materialId;

        // The uid is always sent as text; userName is set only when the profile, its base and the
        // nickname are all non-null.
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        params.userId = String.valueOf(loginService.getUid());
        UserProfile profile = loginService.getUserProfile();
        if (profile != null) {
            UserBase base = profile.tBase;
            if (base != null && base.sNickname != null) {
                params.userName = base.sNickname;
            }
        }

        params.deviceId = DeviceInfo.getDeviceId();
        params.phone = phone;
        params.osVer = DeviceInfo.getOsVersion();
        params.deviceModel = DeviceInfo.getDeviceModel();
        params.screen = DeviceInfo.getScreenResolution();
        params.language = DeviceInfo.getLanguage();
        params.image = imageUrl;
        params.logUrl = logUrl;
        return params.getParams();
    }

    @Override
    public void feedbackAppError(@NonNull String content, int problemType) {
        feedbackAppError(content, problemType, "");
    }

    @Override
    public void feedbackAppError(Map<String, String> content, int problemType, @Nullable String materialId) {
        // A null map sends "{}". An entry that JSONObject rejects is logged and skipped, and the
        // rest are still sent.
        JSONObject jsonObject = new JSONObject();
        if (content != null) {
            for (Map.Entry<String, String> entry : content.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        feedbackAppError(jsonObject.toString(), problemType, materialId);
    }

    @Override
    public void feedbackAppError(Map<String, String> content, int problemType) {
        feedbackAppError(content, problemType, "");
    }


    /**
     * Each map entry becomes one form field of the POST body.
     */
    public interface FeedbackApi {
        @POST("/index.php?r=Index/feedBack")
        @FormUrlEncoded
        Observable<BasicRestResponse> postFeedback(@FieldMap Map<String, String> params);
    }
}

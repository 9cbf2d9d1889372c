/*
 * Backs a video list screen by loading the status-video list, a page of moments (from the home
 * feed or from one category) and the multi-language options. Each load goes through newCall with a
 * handler that writes the outcome into one LiveData holder. The services are looked up once from
 * Axis in the constructor and kept in public fields. Alongside the loaders are small helpers that
 * need no call: an installed-app check and launch, a language-code to icon mapping, a country
 * test, and pass-through calls to the login and status-video services.
 */
package app.video.list;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ai.fly.base.service.CommonService;
import com.ai.fly.base.wup.VF.MultiLangBase;
import com.ai.fly.base.wup.VF.MultiLangRsp;
import com.ai.fly.login.LoginService;
import com.ai.fly.video.R;
import com.ai.fly.video.StatusVideoService;
import com.ai.fly.video.VideoService;
import com.ai.fly.video.VideoServiceImpl;

import androidx.lifecycle.MutableLiveData;

import app.video.MultiLangRepository;
import app.video.feed.MomentItem;
import app.video.feed.MomentPage;
import app.arch.result.FetchResult2;
import app.cache.call.CallResult;
import app.cache.call.CallViewModelLite;
import app.log.Logger2;
import app.sdk.wup.api.core.ResponseWrapper;

import java.util.Collections;
import java.util.List;

import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;

/**
 * Holds screen state in MutableLiveData holders that observers read; every service call goes through newCall,
 * and the result handlers below write into these holders.
 */
public class VideoListViewModel extends CallViewModelLite {

    public VideoServiceImpl videoService;
    public StatusVideoService statusVideoService;
    public LoginService loginService;
    public MultiLangRepository langRepository;

    public final MutableLiveData<FetchResult2<MomentPage>> videoDataResult = new MutableLiveData<>();

    public final MutableLiveData<List<MomentItem>> videoList = new MutableLiveData<>();
    public final MutableLiveData<MultiLangRsp> multiLangData = new MutableLiveData<>();

    public VideoListViewModel() {
        // The cast ties this class to VideoServiceImpl; if Axis returns another VideoService
        // implementation, construction fails with ClassCastException.
        videoService = (VideoServiceImpl) Axis.Companion.getService(VideoService.class);
        statusVideoService = Axis.Companion.getService(StatusVideoService.class);
        loginService = Axis.Companion.getService(LoginService.class);
        langRepository = new MultiLangRepository();
    }

    public void clearNewFlags() {
        // A null handler means the result of clearing the new flags is never read here.
        newCall(statusVideoService.clearAllNewFlag(), null);
    }

    /**
     * A missing result or payload publishes null, so observers see an empty state instead of the
     * previous language list. Otherwise the payload is unwrapped from its ResponseWrapper and only
     * the inner response is published.
     */
    private void onMultiLangResult(CallResult result){
        if (result != null && result.data != null){
            ResponseWrapper<MultiLangRsp> response = (ResponseWrapper<MultiLangRsp>) result.data;
            multiLangData.setValue(response.data);
        }else {
            multiLangData.setValue(null);
        }
    }
    /**
     * Null data becomes an empty list, so observers of videoList get a list rather than null; the
     * result object itself is read without a null check.
     */
    private void onVideoListResult(CallResult result) {
        Object data = result.data;
        if (data == null) {
            videoList.setValue(Collections.emptyList());
        } else {
            List<MomentItem> items = (List<MomentItem>) data;
            videoList.setValue(items);
        }
    }

    public void loadLanguages() {
        newCall(langRepository.fetchMultiLangs(), result -> onMultiLangResult(result));
    }

    public void loadVideoList() {
        newCall(statusVideoService.getVideoList(), result -> onVideoListResult(result));
    }

    /**
     * This and onPreviewResult publish the same way. A null payload leaves videoDataResult at its
     * previous value, so a call that returns nothing produces no update.
     */
    private void onDetailResult(CallResult result){
        FetchResult2<MomentPage> res = (FetchResult2<MomentPage>) result.data;
        if (res != null){
            videoDataResult.setValue(res);
        }
    }

    private void onPreviewResult(CallResult result) {
        FetchResult2<MomentPage> res = (FetchResult2<MomentPage>) result.data;
        if (res != null){
            videoDataResult.setValue(res);
        }
    }

    /**
     * A negative categoryId selects the home moment list and zero or above selects that category;
     * for example, -1 loads the home list and 0 loads category 0. Both routes end in
     * videoDataResult.
     */
    public void loadVideoDetail(long videoId, int categoryId, boolean isPreloadLoad) {
        if (categoryId < 0) {
            newCall(videoService.getHomeMomentList(videoId, isPreloadLoad), result -> onDetailResult(result));
        } else {
            newCall(videoService.getMomentListByCate(videoId, categoryId, isPreloadLoad), result -> onPreviewResult(result));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package; that is caught, so the
     * method reports false instead of throwing.
     */
    public final boolean isPackageInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = RuntimeInfo.getAppContext().getPackageManager();
            packageInfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    public void openWhatsapp(Activity activity) {
        PackageManager packageManager = RuntimeInfo.getAppContext().getPackageManager();
        String whatsappPackage = "com.whatsapp";
        // The launch intent must be present, carry an action and resolve to an activity before it
        // is started. Any failed check shows the same not-installed toast as a missing package,
        // and an exception from startActivity is only logged.
        if (isPackageInstalled(whatsappPackage)) {
            Intent intent = packageManager.getLaunchIntentForPackage(whatsappPackage);
            if (intent == null || intent.getAction() == null || intent.resolveActivity(packageManager) == null) {
                Toast.makeText(RuntimeInfo.getAppContext(), R.string.str_whatsapp_is_not_installed, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger2.log("VideoListViewModel", "open whatsapp error");
                }
            }
        } else {
            Toast.makeText(RuntimeInfo.getAppContext(), R.string.str_whatsapp_is_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches the lowercased code, so "HI" and "hi" both give the Hindi icon; null, empty and any
     * unlisted code fall back to the English icon.
     */
    public int getLanguageIcon(String language) {
        int resId = R.drawable.language_icon_english;
        if (!TextUtils.isEmpty(language)) {
            String lang = language.toLowerCase();
            switch (lang) {
                case "bn":
                    resId = R.drawable.language_icon_bengali;
                    break;
                case "kn":
                    resId = R.drawable.language_icon_kannada;
                    break;
                case "gu":
                    resId = R.drawable.language_icon_gujarati;
                    break;
                case "hi":
                    resId = R.drawable.language_icon_hindi;
                    break;
                case "ml":
                    resId = R.drawable.language_icon_malayalam;
                    break;
                case "mr":
                    resId = R.drawable.language_icon_marathi;
                    break;
                case "pa":
                    resId = R.drawable.language_icon_punjabi;
                    break;
                case "ta":
                    resId = R.drawable.language_icon_tamil;
                    break;
                case "te":
                    resId = R.drawable.language_icon_telugu;
                    break;
            }
        }
        return resId;
    }

    /**
     * Compares the country reported by CommonService with "in", ignoring case; a null country
     * gives false.
     */
    public boolean isIndia() {
        String country = Axis.Companion.getService(CommonService.class).getCountry();
        return country != null && country.equalsIgnoreCase("in");
    }

    public void setLangBase(MultiLangBase langBase) {
        loginService.setLangBase(langBase);
    }

    public void syncStatusVideo() {
        Axis.Companion.getService(StatusVideoService.class).synchronize();
    }
}

/*
 * Implements MaterialEditService: it starts the material edit screens, builds dialogs and
 * fragments, and forwards data queries to a Retrofit API on the PHP server. The four report
 * methods share one recipe. Each takes the current time in whole seconds and builds a content
 * string from a route, the lowercased OS header from CommonService, and the concatenated
 * parameters with spaces removed. It hashes that string with MD5 through DownloadTagUtil and sends
 * the timestamp and the hash, as sign, beside the parameters. The source download report also
 * posts a more detailed statistics event when that service is present.
 */
package app.material.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ai.fly.base.bean.GetFontByNameResult;
import com.ai.fly.base.bean.RestResponse;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.service.CommonService;
import com.ai.fly.biz.material.edit.MaterialEditActivity;
import com.ai.fly.biz.material.edit.MaterialEditResultActivity;
import com.ai.fly.biz.material.edit.MaterialLocalVideoResultFragment;
import com.ai.fly.biz.widget.DownloadProgressDialog;
import com.ai.fly.ixrino.PhpStatisticsService;
import com.ai.fly.material.edit.MaterialEditService;
import com.bi.basesdk.pojo.MaterialItem;

import app.base.ui.data.OkHttpEventListener;
import app.bridge.DavinciLauncher;
import app.common.util.DownloadTagUtil;
import app.core.net.BaseServiceProxy;
import app.material.edit.impl.MaterialTmpImageCacheKt;

import io.reactivex.Observable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

@ServiceRegister(serviceInterface = MaterialEditService.class)
public class MaterialEditServiceImpl extends BaseServiceProxy implements MaterialEditService {
    /**
     * Built once per instance when the field initializes, from the PHP Retrofit instance that
     * BaseServiceProxy supplies. Every network method goes through it.
     */
    public MaterialEditApi api = getRetrofit(ServerApiType.PHP).create(MaterialEditApi.class);

    @Override
    public Observable<RestResponse<List<MaterialItem>>> getMaterialById(String biId) {
        return api.getMaterialById(biId);
    }

    @Override
    public Observable<RestResponse<List<MaterialItem>>> getRecommendedMaterialList(String biId) {
        return api.getRecommendedMaterialList(biId);
    }

    @Override
    public Observable<RestResponse<Object>> getAiExtConf() {
        return api.getAiExtConf();
    }

    @Override
    public void start(Context context, MaterialItem selectedMaterialItem) {
        MaterialEditActivity.startWithMaterialItem(context, selectedMaterialItem);
    }

    @Override
    public void start(Context context, String selectedMaterialId) {
        MaterialEditActivity.startWithMaterialId(context, selectedMaterialId);
    }

    @Override
    public Dialog createDownloadProgressDialog(Context context, String tips) {
        return new DownloadProgressDialog(context, tips);
    }

    @Override
    public void jumpToMagicPic(Context context) {
        // The target screen comes from getImageEditorResultActivityCls, so both methods change
        // together. DavinciLauncher starts the intent, not the context itself.
        Intent intent = new Intent(context, getImageEditorResultActivityCls());
        DavinciLauncher.start(context, intent);
    }

    @Override
    public Fragment getMaterialLocalVideoResultFragment(MaterialItem item, String videoPath) {
        return MaterialLocalVideoResultFragment.newInstance(item, videoPath);
    }

    @Override
    public Class<?> getImageEditorResultActivityCls() {
        return MaterialEditResultActivity.class;
    }

    @Override
    public List<File> getMaterialEditImg() {
        return MaterialTmpImageCacheKt.getCachedFiles();
    }

    @Override
    public Observable<RestResponse<List<GetFontByNameResult>>> getFontByNamesList(String fontNames) {
        return api.getFontByNamesList(fontNames);
    }

    @Override
    public Observable<RestResponse<Void>> reportMakeMaterialLog(String biId, int isSuccess) {
        // Milliseconds are divided by 1000 with integer division, so 12345678 ms becomes "12345".
        // The same string is both signed and sent.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Only biId and timestamp are signed; isSuccess is sent but is not part of the content.
        // For biId "a b" and timestamp "12345", the content part becomes "ab12345", because spaces
        // are removed after concatenation.
        String content = "route:index/LogMakeMaterial&call_from:" + Axis.Companion.getService(CommonService.class).getHeaderDwOs().toLowerCase()
                + "&content:" + (biId + timestamp).replace(" ", "");
        // The MD5 of the whole content string, as DownloadTagUtil returns it, becomes the sign
        // query value.
        String sign = DownloadTagUtil.getMd5(content);
        return api.logMakeMaterial(biId, timestamp, sign, isSuccess);
    }

    @Override
    public Observable<RestResponse<Void>> reportShareMaterialLog(String biId, String channel) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Same recipe with a different route. Channel is appended after the timestamp, so the sign
        // covers it.
        String content = "route:index/ReportShareMaterial&call_from:" + Axis.Companion.getService(CommonService.class).getHeaderDwOs().toLowerCase()
                + "&content:" + (biId + timestamp + channel).replace(" ", "");
        String sign = DownloadTagUtil.getMd5(content);
        return api.reportShareMaterial(biId, timestamp, sign, channel);
    }

    @Override
    public Observable<RestResponse<Void>> reportSourceDownload(String biId, int type, int duration, long durationMs, String url,
            String resultMsg) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Signs biId, timestamp and the int duration; type, url, durationMs and resultMsg travel
        // unsigned.
        String content = "route:index/sourceDownload&call_from:" + Axis.Companion.getService(CommonService.class).getHeaderDwOs().toLowerCase()
                + "&content:" + (biId + timestamp + duration).replace(" ", "");
        String sign = DownloadTagUtil.getMd5(content);
        // Stays empty if encoding throws, and then both the event and the request carry an empty
        // url. UTF-8 is a standard charset that every Java platform supports, so the catch is not
        // expected to run.
        String encodeURL = "";
        try {
            encodeURL = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The statistics event is posted only when that service is registered; the API request at
        // the end is made either way.
        PhpStatisticsService phpStatisticsService = Axis.Companion.getService(PhpStatisticsService.class);
        if (phpStatisticsService != null) {
            HashMap<String, String> reportMap = new HashMap<>();
            reportMap.put("bi_id", biId);
            reportMap.put("timestamp", timestamp);
            reportMap.put("sign", sign);
            reportMap.put("duration", String.valueOf(duration));
            reportMap.put("durationMs", String.valueOf(durationMs));
            // The server IP is looked up from the raw url, not the encoded one.
            reportMap.put("ip", OkHttpEventListener.INSTANCE.lookupServerIp(url));
            reportMap.put("url", encodeURL);
            reportMap.put("type", String.valueOf(type));
            // A null message is recorded as the text "null" instead of as a null value.
            reportMap.put("result_msg", resultMsg != null ? resultMsg : "null");
            phpStatisticsService.onEvent("SourceDownload", reportMap);
        }
        // The request carries the encoded url and type, but not durationMs or resultMsg.
        return api.sourceDownload(biId, timestamp, sign, duration, encodeURL, type);
    }

    @Override
    public Observable<RestResponse<Void>> reportMaterialMakeDetail(String biId, int duration, int type) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Signed like the source download report: biId, timestamp and duration are signed, and
        // type is left out.
        String content = "route:index/materialMakeDetail&call_from:" + Axis.Companion.getService(CommonService.class).getHeaderDwOs().toLowerCase()
                + "&content:" + (biId + timestamp + duration).replace(" ", "");
        String sign = DownloadTagUtil.getMd5(content);
        return api.reportMaterialMakeDetail3(biId, timestamp, sign, duration, type);
    }

    /**
     * Retrofit endpoints on the PHP server. Each call is a GET whose route is chosen by the r
     * parameter, with the arguments sent as query parameters.
     */
    public interface MaterialEditApi {
        /**
         * Takes one bi_id yet returns a list wrapped in RestResponse, as the recommended list
         * endpoint does.
         */
        @GET("/index.php?r=vfly/GetMaterialConf")
        Observable<RestResponse<List<MaterialItem>>> getMaterialById(
                @Query("bi_id") String biId
        );

        @GET("/index.php?r=vfly/RecommendMaterial")
        Observable<RestResponse<List<MaterialItem>>> getRecommendedMaterialList(
                @Query("bi_id") String biId
        );

        /**
         * The response data is an untyped Object, so callers must interpret it themselves.
         */
        @GET("/index.php?r=ai/getAiExtConf")
        Observable<RestResponse<Object>> getAiExtConf();

        // 批量获取字体
        @GET("/index.php?r=vfly/getFontByName")
        Observable<RestResponse<List<GetFontByNameResult>>> getFontByNamesList(
                @Query("font_names") String joinFontNames
        );

        // 上报素材制作结果
        @GET("/index.php?r=index/LogMakeMaterial")
        Observable<RestResponse<Void>> logMakeMaterial(@Query("bi_id") String biId,@Query("timestamp") String timestamp,@Query("sign") String sign,
                                         @Query("is_success") int isSuccess);

        //上报素材分享
        @GET("/index.php?r=index/ReportShareMaterial")
        Observable<RestResponse<Void>> reportShareMaterial(@Query("bi_id") String biId, @Query("timestamp") String timestamp
                , @Query("sign") String sign
                , @Query("channel") String channel
        );

        //上报源文件下载结果
        @GET("/index.php?r=index/sourceDownload")
        Observable<RestResponse<Void>> sourceDownload(@Query("bi_id") String biId,@Query("timestamp") String timestamp, @Query("sign") String sign,
                                         @Query("duration") int duration, @Query("url") String url, @Query("type") int type);

        //上报素材制作详情
        @GET("/index.php?r=index/materialMakeDetail")
        Observable<RestResponse<Void>> reportMaterialMakeDetail3(@Query("bi_id") String biId, @Query("timestamp") String timestamp
                , @Query("sign") String sign, @Query("duration") int duration, @Query("type") int type);
    }
}

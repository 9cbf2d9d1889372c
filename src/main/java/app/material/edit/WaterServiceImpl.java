/*
 * Keeps the current watermark config in memory and in preferences, and refreshes it from the PHP
 * server. checkWaterUpdate fetches the server config, and buildWaterResult decides whether the zip
 * must be downloaded to the cache folder ".waterUpdate" as <md5>.zip. The chosen config is then
 * saved on the main thread, and every other file in that folder is deleted on an io thread. The
 * stored config changes only after buildWaterResult emits, so a failed fetch or download leaves
 * the old one in place.
 */
package app.material.edit;

import android.text.TextUtils;

import com.ai.fly.R;
import com.ai.fly.base.bean.RestResponse;
import com.ai.fly.base.bean.WaterResult;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.material.edit.WaterService;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import app.common.util.PrefsUtil;

import app.common.util.DownloadTagUtil;
import app.gson.GsonUtil;
import app.core.net.BaseServiceProxy;
import app.download.DownloadApi;
import app.download.DownloadResult2;
import app.log.Logger2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import retrofit2.http.GET;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = WaterService.class)
public class WaterServiceImpl extends BaseServiceProxy implements WaterService {

    public WaterApi api = getRetrofit(ServerApiType.PHP).create(WaterApi.class);
    /**
     * Null until the constructor loads a config or saveWaterResult saves one. While it is null,
     * buildWaterResult takes the first-download branch.
     */
    public WaterResult curWaterResult;

    public WaterServiceImpl() {
        // The empty default means nothing was saved, which leaves the field null.
        String iconWaterResult = PrefsUtil.getString(R.string.pre_key_cur_water_result, "");
        if (!TextUtils.isEmpty(iconWaterResult)) {
            curWaterResult = GsonUtil.fromJson(iconWaterResult, WaterResult.class);
        }
    }

    private ObservableSource convertResponse(RestResponse response) throws Exception {
        return buildWaterResult(response);
    }

    private String saveWaterResult(WaterResult waterResult) throws Exception {
        // Memory and preferences are both updated before the md5 is returned, so the cleanup step
        // that follows sees the new config already stored.
        curWaterResult = waterResult;
        PrefsUtil.put(R.string.pre_key_cur_water_result, GsonUtil.toJson(waterResult));
        return waterResult.md5;
    }

    @Override
    public void checkWaterUpdate() {
        /**
         * 每次获取一个水印判断是否需要下载最新水印
         */
        api
                .getWaterFile()
                .flatMap((Function<RestResponse<WaterResult>, ObservableSource<WaterResult>>) response -> convertResponse(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(waterResult -> {
                    // Runs on the main thread because of the preceding observeOn. The next
                    // observeOn moves the file cleanup back to an io thread.
                    return saveWaterResult(waterResult);
                })
                .observeOn(Schedulers.io())
                .doOnNext(md5 -> {
                    // Keeps only <md5>.zip in the folder: with md5 "abc", "abc.zip" stays and any
                    // other file, such as an older zip, is deleted. An empty md5 skips the cleanup
                    // entirely.
                    if (!TextUtils.isEmpty(md5)) {
                        File dir = AppCacheFileUtil.getCacheDir(".waterUpdate");
                        File target = new File(dir, md5 + ".zip");
                        File[] files = dir.listFiles();
                        if (null != files) {
                            for (File file : files) {
                                if (!file.getName().equals(target.getName())) {
                                    file.delete();
                                }
                            }
                        }
                    }
                })
                .subscribe(md5 -> {}, throwable -> {
                    // Failures from the fetch, the download or the cleanup are only logged;
                    // nothing retries until the next call.
                    Logger2.error("WaterServiceImpl", throwable);
                });
    }

    public final ObservableSource<WaterResult> buildWaterResult(RestResponse<WaterResult> resp) {
        // A negative code or missing data ends the stream empty, so nothing is saved or deleted.
        if (resp.code < 0 || resp.data == null) {
            Logger2.warn("WaterServiceImpl", "\u83b7\u53d6php\u670d\u52a1\u7aef\u6570\u636e\u4e3a\u7a7a");
            return Observable.empty();
        }
        WaterResult serverWaterResult = resp.data;
        // The branches compare MD5s. Four cases download the server url to <server md5>.zip: no
        // saved config, the same MD5 with the file missing, the same MD5 with a file whose
        // computed MD5 differs, and a different MD5. Otherwise the server config is emitted
        // without a download and is still saved.
        File dir = AppCacheFileUtil.getCacheDir(".waterUpdate");
        // 没有水印配置
        if (curWaterResult == null) {
            // 下载第一个水印
            final String targetFilePath = new File(dir, serverWaterResult.md5 + ".zip").getAbsolutePath();
            return DownloadApi
                    .downloadLatest(serverWaterResult.url,
                            targetFilePath)
                    .map(new WaterResultMapM(serverWaterResult));
        } else {
            // 当前配置文件
            File curWaterFile = new File(dir, curWaterResult.md5 + ".zip");
            // 和当前配置一样但文件不存在
            if (curWaterResult.md5.equals(serverWaterResult.md5) && !curWaterFile.exists()) {
                // 重新下载
                final String targetFilePath = new File(dir, serverWaterResult.md5 + ".zip").getAbsolutePath();
                return DownloadApi
                        .downloadLatest(serverWaterResult.url,
                                targetFilePath)
                        .map(new WaterResultMapN(serverWaterResult));
            }
            // zip 文件被修改
            else if (curWaterResult.md5.equals(serverWaterResult.md5) && curWaterFile.exists() &&
                    !DownloadTagUtil.getFileMd5(new File(dir, curWaterResult.md5 + ".zip")).equals(curWaterResult.md5)) {
                // The damaged file is overwritten at the same path, because the server and saved
                // MD5s are equal here.
                final String targetFilePath = new File(dir, serverWaterResult.md5 + ".zip").getAbsolutePath();
                return DownloadApi
                        .downloadLatest(serverWaterResult.url,
                                targetFilePath)
                        .map(new WaterResultMapO(serverWaterResult));
            }
            // 配置有变化
            else if (!curWaterResult.md5.equals(serverWaterResult.md5)) {
                // 下载新的水印
                final String targetFilePath = new File(dir, serverWaterResult.md5 + ".zip").getAbsolutePath();
                return DownloadApi
                        .downloadLatest(serverWaterResult.url,
                                targetFilePath)
                        .map(new WaterResultMapP(serverWaterResult));
            }
            // 其他情况, 都视为不需要进一步操作
            return Observable.just(serverWaterResult);
        }
    }

    @Override
    public synchronized WaterResult getCurWaterResult() {
        return curWaterResult;
    }

    /**
     * These four helpers each ignore the download result and return the server config unchanged.
     * The download matters only as the point after which the config is saved.
     */
    public static WaterResult afterDownloadNew(WaterResult newResult, DownloadResult2 downloadResult) throws Exception {
        return newResult;
    }

    public static WaterResult afterDownloadRetry(WaterResult newResult, DownloadResult2 downloadResult) throws Exception {
        return newResult;
    }

    public static WaterResult afterDownloadMd5Changed(WaterResult newResult, DownloadResult2 downloadResult) throws Exception {
        return newResult;
    }

    public static WaterResult afterDownloadFirst(WaterResult newResult, DownloadResult2 downloadResult) throws Exception {
        return newResult;
    }

    public interface WaterApi {
        /**
         * Returns the latest watermark config, whose md5 and url drive buildWaterResult.
         */
        @GET("/index.php?r=vfly/getWaterFile")
        Observable<RestResponse<WaterResult>> getWaterFile();
    }
}

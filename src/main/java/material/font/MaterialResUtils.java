/*
 * Static helpers for material resources. One path downloads a zip, reports progress, and unzips it
 * into a directory. Others fetch font metadata from MaterialEditService, rewrite URL hosts from a
 * remote-config mapping, and parse a font size from a name. The download pipeline reports progress
 * on the main thread and keeps only the final download result. It then unzips on the io scheduler
 * through ResourceLoadMapper and ResultPacker, emitting {url, localFilePath, unzipDir}.
 * unzipAndMapWithFlag emits the same triple for a file already on disk.
 */
package material.font;

import android.text.TextUtils;

import com.ai.fly.base.bean.GetFontByNameResult;
import com.ai.fly.biz.material.edit.bean.ResDomain;
import com.ai.fly.biz.material.edit.localvideoedit.UnZipException;
import com.ai.fly.material.edit.MaterialEditService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.common.util.DownloadTagUtil;
import app.media.util.FileUtils;
import app.download2.ZipUtils;
import app.remoteconfig.RemoteConfigCenter;
import app.download.DownloadApi;
import app.download.DownloadResult2;
import app.material.edit.WaterObserverBase;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import app.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.athena.core.axis.Axis;

public class MaterialResUtils {


    /**
     * Always clears the unzip directory before extracting.
     */
    public static Observable<Object[]> loadMaterialResource(String url, String localFilePath, String unzipDir, WaterObserverBase<DownloadResult2> baseWaterObserver) {
        return fetchMaterialResource(url, localFilePath, unzipDir, true, baseWaterObserver);
    }

    /**
     * Progress goes to the observer on the main thread. Only the last download result is unzipped,
     * on Schedulers.io(). The result is emitted as {url, localFilePath, unzipDir}.
     */
    public static Observable<Object[]> fetchMaterialResource(String url, String localFilePath, String unzipDir, boolean needRmDir, WaterObserverBase<DownloadResult2> baseWaterObserver) {
        //从远程下载资源
        return DownloadApi.downloadObservable(url, localFilePath)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> {
                    // Only results with status 0 are passed to the observer; all results still
                    // flow on to takeLast.
                    if (baseWaterObserver != null && result.status == 0) {
                        baseWaterObserver.onLoading(null, result);
                    }
                })
                .observeOn(Schedulers.io())
                .takeLast(1)
                .flatMap(new ResourceLoadMapper(unzipDir, needRmDir, url, localFilePath));
    }


    /**
     * Joins the names with '|' into one query, asks MaterialEditService for them, and maps each
     * returned entry to a FontItem paired by position with the requested names.
     */
    public static Observable<ArrayList<FontItem>> fetchFontList(String dir, List<String> fontNames) {
        // A null list becomes empty, which produces an empty query string.
        return Observable.just(fontNames == null ? new ArrayList<String>() : fontNames)
                .observeOn(Schedulers.io())
                .flatMap((Function<List<String>, ObservableSource<ArrayList<FontItem>>>) names -> {
                    StringBuilder builder = new StringBuilder();
                    // For ["A","B","C"] the builder yields "A|B|C"; the separator is skipped only
                    // after the last index.
                    if (fontNames != null && fontNames.size() > 0) {
                        int i = 0;
                        for (String name : fontNames) {
                            builder.append(name);
                            if (i != fontNames.size() - 1) {
                                builder.append("|");
                            }
                            i++;
                        }
                    }
                    String fonts = builder.toString();
                    return Axis.Companion.getService(MaterialEditService.class).getFontByNamesList(fonts)
                            .map(result -> {
                                ArrayList<FontItem> fontItems = new ArrayList<>();
                                // A null data list yields an empty result; otherwise entry i is
                                // matched with names.get(i).
                                if (result.data != null) {
                                    for (int i = 0; i < result.data.size(); i++) {
                                        GetFontByNameResult item = result.data.get(i);
                                        FontItem fontItem = new FontItem();

                                        // A null entry or code -1 gets no fontPath and is marked
                                        // downloaded without checking the file.
                                        if (item == null || item.code == -1) {
                                            //本地
                                            fontItem.fontName = names.get(i);

                                            // With dir "/fonts" and name "Sans", localPath becomes
                                            // "/fonts/Sans.ttf".
                                            fontItem.localPath = dir + File.separator + fontItem.fontName + ".ttf";
                                            fontItem.downloaded = true;
                                            fontItems.add(fontItem);

                                        } else {
                                            //下载
                                            fontItem.fontName = names.get(i);
                                            fontItem.fontPath = item.fontPath;
                                            fontItem.localPath = dir + File.separator + fontItem.fontName + ".ttf";
                                            // downloaded reflects whether that .ttf file is
                                            // already on disk.
                                            fontItem.downloaded = new File(fontItem.localPath).exists();

                                            fontItems.add(fontItem);
                                        }
                                    }
                                }
                                return fontItems;
                            });
                });
    }

    /**
     * Parses the remote-config value under material_res_domain as a JSON array of ResDomain
     * entries. It replaces every occurrence of the first matching domain in the url with that
     * entry's ip.
     */
    public static String replaceDomain(String url) {
        String materialRes = RemoteConfigCenter.INSTANCE.getString("material_res_domain", "");
        // An empty or missing config value leaves the url unchanged.
        if (TextUtils.isEmpty(materialRes)) {
            return url;
        }

        // Malformed JSON, or a value that is not an array, throws from the parser; this method
        // does not catch it.
        JsonArray jsonArray = new JsonParser().parse(materialRes).getAsJsonArray();
        Gson gson = new Gson();
        List<ResDomain> resDomainList = new ArrayList<>();
        for (JsonElement jsonElement : jsonArray) {
            resDomainList.add(gson.fromJson(jsonElement, ResDomain.class));
        }

        if (resDomainList.isEmpty()) {
            return url;
        }
        // List order sets precedence: the first entry whose domain occurs in the url wins, and
        // entries without a domain or ip are skipped.
        for (ResDomain resDomain : resDomainList) {
            if (resDomain == null) {
                continue;
            }

            String domain = resDomain.getDomain();
            String ip = resDomain.getIp();
            if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(ip)) {
                continue;
            }

            if (url.contains(domain)) {
                return url.replace(domain, ip);
            }
        }

        return url;
    }

    /**
     * 更新及处理模板Url
     */
    public static String resolveMaterialUrl(String url) {
        // replaceDomain returns the input when nothing matches. Any non-empty url is therefore
        // recorded as a non-fatal MaterialIp exception, with both values as custom keys, whether
        // it changed or not.
        String newUrl = replaceDomain(url);
        if (!TextUtils.isEmpty(newUrl)) {
            FirebaseCrashlytics.getInstance().setCustomKey("originUrl", url);
            FirebaseCrashlytics.getInstance().setCustomKey("resultUrl", newUrl);
            FirebaseCrashlytics.getInstance().recordException(new Exception("MaterialIp"));
        }

        Logger.info("MaterialUtils", "originUrl:" + url);
        Logger.info("MaterialUtils", "resultUrl:" + newUrl);
        return newUrl;
    }


    /**
     * Emits one placeholder object after extraction and subscribes on the io scheduler.
     */
    public static Observable<?> unzipResource(String filePath, String unzipDir, boolean needRmDir) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // Removes the directory's existing entries first, except paths ending in .nomedia;
                // a plain file at unzipDir is deleted instead. Cleanup errors are swallowed so
                // extraction still runs.
                if (needRmDir) {
                    //先删了再说
                    try {
                        File dirFile = new File(unzipDir);
                        if (dirFile.exists()) {
                            if (dirFile.isDirectory()) {
                                File[] files = dirFile.listFiles();
                                if (files != null) {
                                    for (File file : files) {
                                        if (!file.getAbsolutePath().endsWith(".nomedia")) {
                                            FileUtils.deleteFile(file);
                                        }
                                    }
                                }
                            } else {
                                dirFile.delete();
                            }
                        }

                    } catch (Exception ignore) {
                    }
                }

                try {
                    // Any unzip failure is rethrown as UnZipException and reaches subscribers
                    // through onError.
                    ZipUtils.unzip(filePath, unzipDir);
                } catch (Exception e1) {
                    throw new UnZipException("Failed to unzip resources", e1);
                }
                e.onNext(new Object());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same as unzipAndMapWithFlag with directory clearing turned on.
     */
    public static Observable<?> unzipAndMap(String url, String filePath, String unzipDir) {
        return unzipAndMapWithFlag(url, filePath, unzipDir, true);
    }

    /**
     * Unzips a local file, then emits {url, filePath, unzipDir} in the order fetchMaterialResource
     * uses.
     */
    public static Observable<?> unzipAndMapWithFlag(String url, String filePath, String unzipDir, boolean needRmDir) {
        return unzipResource(filePath, unzipDir, needRmDir).map(new Function<Object, Object[]>() {
            @Override
            public Object[] apply(Object o) throws Exception {
                return new Object[]{url, filePath, unzipDir};
            }
        });
    }

    /**
     * Null or empty input returns an empty string without calling DownloadTagUtil.decode.
     */
    public static String decodeUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return DownloadTagUtil.decode(url);
        }
        return "";
    }

    /**
     * Returns 20 unless the name holds a number between its last "size=" and a later last "kb".
     */
    public static float parseFontSize(String name) {
        float fontSize = 20;
        if (!TextUtils.isEmpty(name)) {
            String size = "size=";
            String kb = "kb";
            // For "a_size=32kb.ttf", start is 2 and end is 9. start becomes 7, substring(7, 9) is
            // "32", and the result is 32.0.
            int start = name.lastIndexOf(size);
            int end = name.lastIndexOf(kb);
            if (start >= 0
                    && end >= 0
                    && end < name.length() - 1
                    && start < end) {
                start += size.length();
                String fontSizeStr = name.substring(start, end);
                try {
                    fontSize = Float.parseFloat(fontSizeStr);
                } catch (NumberFormatException exception) {
                    // Text that does not parse, such as an empty middle part, keeps the default
                    // 20.
                    exception.printStackTrace();
                }
            }
        }
        return fontSize;
    }
}

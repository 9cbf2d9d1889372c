/*
 * Implements the template service over a Retrofit API on the PHP server. The config lookups pass
 * the API streams straight through. The effect category and list calls go through the inherited
 * fetch with a FetchPolicy, and for category and first-page lists they also pass a JSON cache
 * under a fixed or type-based key. launchVelreNixWithSame turns a make-info response and already
 * downloaded tasks into a TemplateSessionConfig and starts the launcher with it. It walks the
 * config entries in order and takes the caller's resInfos from the front whenever an entry needs
 * user media, so that list must be ordered to match the entries.
 */
package app.velrenix;

import android.content.Context;

import app.arch.result.CacheFactory;
import app.arch.result.DataCache;
import app.arch.result.FetchResult2;
import app.core.net.BaseServiceProxy;
import app.log.Logger2;
import app.template.download.BaseDownloadTask2;
import app.template.download.EffectDownloadTask2;
import app.template.download.SydeZoVideoDownloadTask;

import com.ai.fly.base.bean.RestResponse;
import com.ai.fly.base.repository.CacheType;
import com.ai.fly.base.repository.ServerApiType;
import com.bi.basesdk.pojo.MaterialItem;
import com.dralavo.arch.repository.FetchPolicy;
import com.dralavo.velrenix.TemplateService;
import com.dralavo.velrenix.bean.EffectConfig;
import com.dralavo.velrenix.bean.EffectItem;
import com.dralavo.velrenix.bean.ExportConfigEntity;
import com.dralavo.velrenix.bean.GetConfBymakeIdRsp;
import com.dralavo.velrenix.bean.GetEffectCateRsp;
import com.dralavo.velrenix.bean.GetEffectListByCateRsp;
import com.dralavo.velrenix.bean.TemplateSessionConfig;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = TemplateService.class)
public class TemplateServiceImpl extends BaseServiceProxy implements TemplateService {

    /**
     * Built from the PHP-type Retrofit instance; every network call in this class goes through
     * this proxy.
     */
    public TemplateApi api = getRetrofit(ServerApiType.PHP).create(TemplateApi.class);

    /**
     * Creates the JSON-type DataCache objects that are handed to fetch for category lists and
     * first-page lists.
     */
    public CacheFactory cacheFactory = getCacheFactory(CacheType.JSON);

    @Override
    public Observable<RestResponse<MaterialItem>> getConfBySkyMediaUmakeId(String skyMediaId) {
        // No cache or FetchPolicy applies here; the API Observable is returned as it is.
        return api.getConfBySkyMediaUmakeId(skyMediaId);
    }


    @Override
    public Observable<GetConfBymakeIdRsp> getConfByUmakeId(String umakeId) {
        // The API answers a Single, turned into this method's Observable.
        return api.getConfByUmakeId(umakeId).toObservable();
    }

    @Override
    public Observable<FetchResult2<GetEffectCateRsp>> getEffectCate(boolean post) {
        // The fixed key gives one shared cache entry for the category list, whatever the argument.
        DataCache<GetEffectCateRsp> dataCache = cacheFactory.create(GetEffectCateRsp.class, "tm_get_effect_cate");
        return fetch(FetchPolicy.CACHE_NET, dataCache, api.getEffectCate2());
    }

    @Override
    public Observable<FetchResult2<GetEffectListByCateRsp>> getEffectListByCate(String type, int page, int size) {
        // Only page 1 is cached, under a key made from the type and the page; for example, type
        // "x" and page 1 give "tm_effect_list_x_1". Locale.US keeps the %d digits ASCII on any
        // device locale.
        if (page == 1) {
            String key = String.format(Locale.US, "tm_effect_list_%s_%d", type, page);
            DataCache<GetEffectListByCateRsp> dataCache = cacheFactory.create(GetEffectListByCateRsp.class, key);
            return fetch(FetchPolicy.CACHE_NET, dataCache, api.getEffectListByCate(type, page, size));
        }

        // Later pages pass a null cache with ONLY_NET, so paged results are never given a cache to
        // use.
        return fetch(FetchPolicy.ONLY_NET, null, api.getEffectListByCate(type, page, size));
    }

 @Override
    public Observable<FetchResult2<GetEffectCateRsp>> getProEditEffectCate(boolean post) {
        // The "pro_edit" key prefix keeps these caches apart from the "tm_" ones used for the same
        // response types.
        DataCache<GetEffectCateRsp> dataCache = cacheFactory.create(GetEffectCateRsp.class, "pro_edit_get_effect_cate");
        return fetch(FetchPolicy.CACHE_NET, dataCache, api.getProEditCate());
    }

    @Override
    public Observable<FetchResult2<GetEffectListByCateRsp>> getProEditEffectListByCate(String type, int page, int size) {
        if (page == 1) {
            // Same page-1-only caching as getEffectListByCate, under a "pro_edit_effect_list_"
            // key, such as "pro_edit_effect_list_x_1".
            String key = String.format(Locale.US, "pro_edit_effect_list_%s_%d", type, page);
            DataCache<GetEffectListByCateRsp> dataCache = cacheFactory.create(GetEffectListByCateRsp.class, key);
            return fetch(FetchPolicy.CACHE_NET, dataCache, api.getProEditEffectListByCate(type, page, size));
        }

        return fetch(FetchPolicy.ONLY_NET, null, api.getProEditEffectListByCate(type, page, size));
    }

    /**
     * Returns without launching if the task list has no SydeZoVideoDownloadTask or the make info
     * has no config entries. Otherwise it builds one EffectConfig per entry and launches the
     * session. resInfos is mutated: pairs are removed from index 0 as entries consume them.
     */
    @Override
    public void launchVelreNixWithSame(Context context, GetConfBymakeIdRsp.Data data, List<BaseDownloadTask2> effectDownloadTaskList, List<Pair<String, Integer>> resInfos) {
        BaseDownloadTask2 sydeZoVideoDownloadTask = findFirstTemplateItem(effectDownloadTaskList);
        if (sydeZoVideoDownloadTask == null) {
            return;
        }

        if (data == null || data.getMakeInfo() == null || data.getMakeInfo().getConfig() == null || data.getMakeInfo().getConfig().size() == 0) {
            return;
        }

        // The session is based on the make info's bgVid and the local path of the first template
        // video task.
        TemplateSessionConfig.Builder templateSessionConfigBuilder = new TemplateSessionConfig.Builder(data.getMakeInfo().getBgVid(), sydeZoVideoDownloadTask.getPath());

        for (ExportConfigEntity exportConfigEntity : data.getMakeInfo().getConfig()) {
            // Each entry has its own try. A failure, such as an IndexOutOfBoundsException from
            // remove(0) when resInfos has run out, is logged and drops only that entry, and the
            // launch still goes ahead.
            try {
                EffectConfig.Builder effectConfigBuilder = new EffectConfig.Builder();

                // An effId of 0 takes the next user resource with no effect item. A negative effId
                // matches neither branch and adds a config with nothing set.
                if (exportConfigEntity.effId == 0) {
                    Pair<String, Integer> pair = resInfos.remove(0);
                    String path = pair.getFirst();

                    effectConfigBuilder.setInputPath(path);
                    // A pair's second value of 2 gives input type 2 and any other value gives 1;
                    // for example, ("a.mp4", 2) gives 2 and ("a.jpg", 0) gives 1.
                    effectConfigBuilder.setInputType(pair.getSecond() == 2 ? 2 : 1);

                    effectConfigBuilder.setInnerTransformInfo(exportConfigEntity.in);
                    effectConfigBuilder.setOuterTransformInfo(exportConfigEntity.out);


                } else if (exportConfigEntity.effId > 0) {
                    // This is null when the response carries no effect items; a missing item or
                    // download sends the entry to the fallback branch below.
                    EffectItem temp = data.getEffectItems() != null ? data.getEffectItems().get(exportConfigEntity.effId) : null;
                    BaseDownloadTask2 effectDloadTask = findEffectById(effectDownloadTaskList, exportConfigEntity.effId);

                    if (temp != null && effectDloadTask != null) {
                        Pair<String, Integer> pair = null;
                        // Only the first input's type decides. The four media types consume a
                        // resource pair, "string" sets input type 3 without consuming one, and any
                        // other type consumes nothing and leaves the input unset.
                        if (temp.getInputList() != null && temp.getInputList().size() > 0) {
                            String type = temp.getInputList().get(0).type;
                            if ("image".equals(type) || "segmentimage".equals(type) || "headsegmentimage".equals(type) || "video".equals(type)) {
                                pair = resInfos.remove(0);
                            } else if ("string".equals(type)) {
                                effectConfigBuilder.setInputType(3);
                            }

                            if (pair != null) {
                                String path = pair.getFirst();
                                effectConfigBuilder.setInputPath(path);
                                effectConfigBuilder.setInputType(pair.getSecond() == 2 ? 2 : 1);
                            }

                        }
                        // The copy takes its effect type from the config entry and its path from
                        // the matching download task, with 1 passed in the status position.
                        EffectItem effectItem = temp.copy(temp.getId(), temp.getEffId(), temp.getName(),
                                temp.getEffImg(), temp.getVideoSource(), temp.getInputList(), temp.getVideoInput(),
                                temp.getVideoOutput(), temp.getType(), exportConfigEntity.effType, 1, effectDloadTask.getPath(),
                                temp.getFontStatus(), temp.getFontPath(), temp.getFontUrl(), temp.getSupportVideo(), temp.getActionType());

                        // The status and the zip path are set again on the copy before it goes
                        // into the effect config.
                        effectItem.setStatus(1);
                        effectItem.setEffectZipPath(effectDloadTask.getPath());
                        effectConfigBuilder.setEffectItem(effectItem);
                        effectConfigBuilder.setInnerTransformInfo(exportConfigEntity.in);
                        effectConfigBuilder.setOuterTransformInfo(exportConfigEntity.out);
                    } else {
                        // If the effect item or its download is missing, the entry is treated like
                        // an effId 0 entry and still consumes the next pair.
                        Pair<String, Integer> pair = resInfos.remove(0);
                        String path = pair.getFirst();

                        effectConfigBuilder.setInputPath(path);
                        effectConfigBuilder.setInputType(pair.getSecond() == 2 ? 2 : 1);

                        effectConfigBuilder.setInnerTransformInfo(exportConfigEntity.in);
                        effectConfigBuilder.setOuterTransformInfo(exportConfigEntity.out);
                    }
                }
                templateSessionConfigBuilder.addEffectConfig(effectConfigBuilder.build());

            } catch (Exception e) {
                Logger2.error("TemplateServiceImpl", "init cofig for same error", e);
            }

        }

        // The pattern id and minimum version are set after the loop, straight from the make info.
        templateSessionConfigBuilder.patternId(data.getMakeInfo().getId());
        templateSessionConfigBuilder.minVersion(data.getMakeInfo().getMinVersion());

        // This launches even if some entries failed or none were added.
        VelreNixLauncher.launch(context, templateSessionConfigBuilder.build());
    }

    /**
     * Scans in list order and returns the first EffectDownloadTask2 whose getId2 equals effectId.
     * It returns null for a null or empty list or when nothing matches.
     */
    public final EffectDownloadTask2 findEffectById(List<BaseDownloadTask2> baseDownloadTasks, int effectId) {
        if (baseDownloadTasks != null && baseDownloadTasks.size() > 0) {
            for (BaseDownloadTask2 baseDownloadTask : baseDownloadTasks) {
                if (baseDownloadTask instanceof EffectDownloadTask2) {
                    if (((EffectDownloadTask2) baseDownloadTask).getId2() == effectId) {
                        return (EffectDownloadTask2) baseDownloadTask;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first SydeZoVideoDownloadTask in list order, or null if there is none.
     */
    public final SydeZoVideoDownloadTask findFirstTemplateItem(List<BaseDownloadTask2> baseDownloadTasks) {
        if (baseDownloadTasks != null && baseDownloadTasks.size() > 0) {
            for (BaseDownloadTask2 baseDownloadTask : baseDownloadTasks) {
                if (baseDownloadTask instanceof SydeZoVideoDownloadTask) {
                    return (SydeZoVideoDownloadTask) baseDownloadTask;
                }
            }
        }
        return null;
    }


    /**
     * GET routes on index.php, chosen by the r query parameter. Paging is sent as "page" and
     * "num", and the Single results are either converted or passed to fetch.
     */
    public interface TemplateApi {

        @GET("/index.php?r=umake/getConfBySkyMediaUmakeId")
        Observable<RestResponse<MaterialItem>> getConfBySkyMediaUmakeId(@Query("id") String skyMediaId);

        @GET("/index.php?r=umake/getConfByUmakeId")
        Single<GetConfBymakeIdRsp> getConfByUmakeId(@Query("umake_id") String umakeId);

        @GET("/index.php?r=umake/getEffectCate")
        Single<GetEffectCateRsp> getEffectCate2();

        @GET("/index.php?r=umake/getEffectListByCate")
        Single<GetEffectListByCateRsp> getEffectListByCate(@Query("type") String type, @Query("page") int page, @Query("num") int size);

        @GET("/index.php?r=umake/getProEditCate")
        Single<GetEffectCateRsp> getProEditCate();

        @GET("/index.php?r=umake/ProEditEffectsByCate")
        Single<GetEffectListByCateRsp> getProEditEffectListByCate(@Query("type") String type, @Query("page") int page, @Query("num") int size);
    }
}

/*
 * Operations on templates: fetching effect categories and paged effect lists, each in a plain and
 * a pro-edit variant; fetching a configuration by an umake id or a sky-media umake id; and
 * launching with a configuration's data, download tasks and custom resource pairs. All but the
 * launch method return RxJava Observables, and four of them wrap their results in FetchResult2.
 */
package com.dralavo.velrenix;

import android.content.Context;

import com.ai.fly.base.bean.RestResponse;
import com.bi.basesdk.pojo.MaterialItem;
import com.dralavo.velrenix.bean.GetConfBymakeIdRsp;
import com.dralavo.velrenix.bean.GetEffectCateRsp;
import com.dralavo.velrenix.bean.GetEffectListByCateRsp;

import app.arch.result.FetchResult2;
import app.template.download.BaseDownloadTask2;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Pair;

import tv.athena.annotation.ProguardKeepClass;

@ProguardKeepClass
public interface TemplateService {

    Observable<FetchResult2<GetEffectCateRsp>> getEffectCate(boolean pullFromRemote);

    Observable<FetchResult2<GetEffectListByCateRsp>> getEffectListByCate(String cateId, int page, int pageSize);

    Observable<GetConfBymakeIdRsp> getConfByUmakeId(String umakeId);

    Observable<RestResponse<MaterialItem>> getConfBySkyMediaUmakeId(String skyMediaUmakeId);

    void launchVelreNixWithSame(Context context, GetConfBymakeIdRsp.Data data,
                                     List<BaseDownloadTask2> tasks, List<Pair<String, Integer>> customResList);

    Observable<FetchResult2<GetEffectCateRsp>> getProEditEffectCate(boolean pullFromRemote);

    Observable<FetchResult2<GetEffectListByCateRsp>> getProEditEffectListByCate(String cateId, int page, int pageSize);
}

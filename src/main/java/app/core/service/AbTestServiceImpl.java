/*
 * Keeps the current A/B test assignment, starting from the copy persisted in preferences and
 * replacing it when a fetch from the PHP server returns data. The constructor restores the saved
 * JSON. checkAbInfoUpdate fetches in the background, and saveAbInfo updates both memory and
 * preferences.
 */
package app.core.service;

import android.text.TextUtils;

import com.ai.fly.base.R;
import com.ai.fly.base.bean.ABTestData;
import com.ai.fly.base.bean.ABTestDataRsp;
import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.service.ABTestService;
import app.common.util.PrefsUtil;

import app.gson.GsonUtil;

import app.log.Logger2;

import app.core.net.BaseServiceProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.http.GET;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = ABTestService.class)
public class AbTestServiceImpl extends BaseServiceProxy implements ABTestService {

    public ABTestData abInfo;

    /**
     * Field initializers run before the constructor body, so the PHP Retrofit is fetched through
     * Axis as soon as the service is created.
     */
    public AbTestApi api = getRetrofit(ServerApiType.PHP).create(AbTestApi.class);

    public AbTestServiceImpl() {
        String abInfoStr = PrefsUtil.getString(R.string.pre_key_cur_ab_info_result, "");
        if (!TextUtils.isEmpty(abInfoStr)) {
            abInfo = GsonUtil.fromJson(abInfoStr, ABTestData.class);
        } else {
            // With nothing saved yet, callers get an empty ABTestData instead of null.
            abInfo = new ABTestData();
        }
    }

    @Override
    public ABTestData getCurAbInfo() {
        return abInfo;
    }

    @Override
    public void checkAbInfoUpdate() {
        api.fetchAbInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(rsp -> saveAbInfo(rsp))
            .subscribe(rsp -> {}, e -> Logger2.error("ABTestServiceImpl", e));
    }

    private void saveAbInfo(ABTestDataRsp rsp) throws Exception {
        if (rsp.getData() != null) {
            abInfo = rsp.getData();
            String json = GsonUtil.toJson(abInfo);
            PrefsUtil.put(R.string.pre_key_cur_ab_info_result, json);
        }
    }

    public interface AbTestApi {
        @GET("/index.php?r=vfly/ckAbInfo")
        Single<ABTestDataRsp> fetchAbInfo();
    }
}

/*
 * Implements ReportService by copying each call's arguments into a request struct and returning
 * the Observable of the matching Retrofit proxy method unchanged. Video, push and share reports go
 * through the nested ReportServiceApi on service mvui, while generic events go through
 * CommonServerApi on commui, whose @ProviderClass is UserIdProvider. Both proxies and the
 * LoginService are resolved once in the constructor; the report methods only read these fields.
 */
package com.ai.fly.base.service;

import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.wup.VF.PushStatusReq;
import com.ai.fly.base.wup.VF.ReportVideoBrowseReq;
import com.ai.fly.base.wup.VF.ReportVideoDownloadReq;
import com.ai.fly.base.wup.VF.ReportVideoPlayReq;
import com.ai.fly.base.wup.VF.ShareVideoReq;
import com.ai.fly.base.wup.VF.VideoBrowseInfo;
import com.ai.fly.base.wup.ZCOMM.ReportEventReq;
import com.ai.fly.base.wup.VF.UserId;
import com.ai.fly.login.LoginService;

import app.sdk.wup.api.core.ApiAction;
import app.arch.wup.retrofit.annotation.ProviderClass;
import app.sdk.wup.api.core.ServiceName;
import app.core.net.BaseServiceProxy;
import app.core.net.WupRequest;
import app.core.base.module.proto.type.PushReportType;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.RetrofitService;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

@ServiceRegister(serviceInterface = ReportService.class)
public class ReportServiceImpl extends BaseServiceProxy implements ReportService {

    public ReportServiceApi reportServiceApi;
    public CommonServerApi commonServerApi;
    public LoginService loginService;

    /**
     * Five mvui actions, one for each ReportService method except reportEvent; reportVideoShare
     * reaches the action named reportShareVideo.
     */
    @RetrofitService
    @ServiceName("mvui")
    public interface ReportServiceApi {

        @ApiAction("reportVideoPlay")
        Observable<Integer> reportVideoPlay(ReportVideoPlayReq param0);

        @ApiAction("reportVideoBrowse")
        Observable<Integer> reportVideoBrowse(ReportVideoBrowseReq param0);

        @ApiAction("reportVideoDownload")
        Observable<Integer> reportVideoDownload(ReportVideoDownloadReq param0);

        @ApiAction("reportShareVideo")
        Observable<Integer> reportShareVideo(ShareVideoReq param0);

        @ApiAction("reportPushStatus")
        Observable<Integer> reportPushStatus(PushStatusReq param0);
    }

    @RetrofitService
    @ProviderClass(UserIdProvider.class)
    @ServiceName("commui")
    public interface CommonServerApi {
        @ApiAction("reportEvent")
        Observable<Integer> reportEvent(ReportEventReq param0);
    }


    public ReportServiceImpl() {
        super();
        // Both proxies are built from the Retrofit that getRetrofit returns for ServerApiType.WUP.
        reportServiceApi = getRetrofit(ServerApiType.WUP).create(ReportServiceApi.class);
        commonServerApi = getRetrofit(ServerApiType.WUP).create(CommonServerApi.class);
        // LoginService is looked up once here and kept for reportVideoShare, whereas
        // UserIdProvider looks it up again on each build.
        loginService = Axis.Companion.getService(LoginService.class);
    }


    @Override
    public Observable<Integer> reportEvent(String sType, String sContent) {
        ReportEventReq req = new ReportEventReq();
        req.sType = sType;
        req.sContent = sContent;
        return commonServerApi.reportEvent(req);
    }

    @Override
    public Observable<Integer> reportPushStatus(long lMessageId, int iPlatform, PushReportType eType) {
        PushStatusReq req = new PushStatusReq();
        // The enum is sent as its int value; tId is left null, so PushStatusReq.writeTo skips tag
        // 0 for this request.
        req.eType = eType.getValue();
        req.iPlatform = iPlatform;
        req.lMessageId = lMessageId;
        return reportServiceApi.reportPushStatus(req);
    }

    @Override
    public Observable<Integer> reportVideoBrowse(List<Long> lMomId) {
        // A null or empty list sends nothing; otherwise each id becomes one VideoBrowseInfo in
        // list order, e.g. [5, 9] gives two entries with lMomId 5 then 9 in a single request.
        if (lMomId != null && !lMomId.isEmpty()) {
            ReportVideoBrowseReq req = new ReportVideoBrowseReq();
            ArrayList<VideoBrowseInfo> videoBrowseInfos = new ArrayList<>();
            for (Long v : lMomId) {
                VideoBrowseInfo item = new VideoBrowseInfo();
                item.lMomId = v;
                videoBrowseInfos.add(item);
            }
            req.vBrowseInfo = videoBrowseInfos;
            return reportServiceApi.reportVideoBrowse(req);
        }
        // The caller gets -1 at once, with no network call.
        return Observable.just(-1);
    }

    @Override
    public Observable<Integer> reportVideoDownload(long lMomId, String sMaterialId, String sMaterialType) {
        ReportVideoDownloadReq req = new ReportVideoDownloadReq();
        req.lMomId = lMomId;
        req.sMaterialId = sMaterialId;
        req.sMaterialType = sMaterialType;
        return reportServiceApi.reportVideoDownload(req);
    }

    @Override
    public Observable<Integer> reportVideoPlay(int iDuration, long lMomId, String sMaterialId, String sMaterialType) {
        ReportVideoPlayReq req = new ReportVideoPlayReq();
        req.lMomId = lMomId;
        req.iDuration = iDuration;
        req.sMaterialId = sMaterialId;
        req.sMaterialType = sMaterialType;
        return reportServiceApi.reportVideoPlay(req);
    }

    @Override
    public Observable<Integer> reportVideoShare(long lMomId, String sMaterialId, String sMaterialType, String sChannel) {
        ShareVideoReq req = new ShareVideoReq();
        req.lMomId = lMomId;
        req.sMaterialId = sMaterialId;
        req.sMaterialType = sMaterialType;
        req.sChannel = sChannel;
        // Among these report methods only the share report fills tId, taken from the LoginService
        // resolved in the constructor.
        req.tId = loginService.getUserId();
        return reportServiceApi.reportShareVideo(req);
    }

    public static class UserIdProvider extends WupRequest<UserId> { // 补充CommonServerApi 里面一些不变的参数

        @Override
        public UserId buildResult() {
            LoginService loginService = Axis.Companion.getService(LoginService.class);
            CommonService commonService = Axis.Companion.getService(CommonService.class);
            UserId tId = new UserId();
            // iAppId is 12 in every result, even when the services are unavailable.
            tId.iAppId = 12;
            // If either service cannot be found, only iAppId is set and the other fields keep
            // whatever a new UserId starts with.
            if (loginService != null && commonService != null) {
                tId.lUid = loginService.getUid();
                tId.sGuid = commonService.getGuid();
                tId.sVersion = commonService.getUA();
                tId.sCountry = commonService.getCountry();
            }
            return tId;
        }
    }


}

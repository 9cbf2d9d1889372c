/*
 * Registered service that sends report requests through a Retrofit proxy built for the WUP API
 * type. The constructor creates the ReportService proxy once, and reportEvil fills a ReportEvilReq
 * and returns the proxy's Observable.
 */
package com.ai.fly.video.report;

import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.wup.VF.ReportEvilReq;
import com.ai.fly.base.wup.VF.ReportEvilRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;
import app.core.net.BaseServiceProxy;

import io.reactivex.Observable;

import retrofit2.RetrofitService;

import tv.athena.annotation.ProguardKeepClass;
import tv.athena.annotation.ServiceRegister;

@ProguardKeepClass
@ServiceRegister(serviceInterface = ReportEvilService.class)
public class ReportEvilService extends BaseServiceProxy {
    private ReportService mReportService;

    public ReportEvilService(){
        super();
        mReportService = getRetrofit(ServerApiType.WUP).create(ReportService.class);
    }

    /**
     * Maps momId to lId, loginUid to lExId, reason to iReason and fromType to iType.
     */
    public Observable<ResponseWrapper<ReportEvilRsp>> reportEvil(long momId, long loginUid, int reason, int fromType){
        ReportEvilReq req = new ReportEvilReq();
        req.iReason = reason;
        req.iType = fromType;
        req.lId = momId;
        req.lExId = loginUid;

        return mReportService.reportEvil(req);
    }

    /**
     * Calls are routed by the ApiAction name reportEvil.
     */
    @RetrofitService
    public interface ReportService {
        @ApiAction("reportEvil")
        Observable<ResponseWrapper<ReportEvilRsp>> reportEvil(ReportEvilReq req);

    }
}

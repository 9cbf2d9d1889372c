/*
 * Builds a Retrofit proxy on the WUP server type and exposes one call that fetches a pop message
 * by sending an empty PopMsgReq to the getPopMsg action of mvui.
 */
package com.ai.fly.ixrino;

import com.ai.fly.base.repository.ServerApiType;
import com.ai.fly.base.wup.VF.PopMsgReq;
import com.ai.fly.base.wup.VF.PopMsgRsp;

import app.core.net.BaseServiceProxy;
import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ResponseWrapper;
import app.sdk.wup.api.core.ServiceName;

import io.reactivex.Observable;

import retrofit2.RetrofitService;

import tv.athena.annotation.ProguardKeepClass;
import tv.athena.annotation.ServiceRegister;

@ProguardKeepClass
@ServiceRegister(serviceInterface = IxriNoServiceInternal.class)
public class IxriNoServiceInternal extends BaseServiceProxy {

    private VflyWupService mVflyWupService;

    public IxriNoServiceInternal() {
        // The proxy is created once per instance and reused by every getAppShadowWup call.
        mVflyWupService = getRetrofit(ServerApiType.WUP).create(VflyWupService.class);
    }

    @RetrofitService
    @ServiceName("mvui")
    public interface VflyWupService {
        /**
         * The method name differs from the action name; the action annotation decides what the
         * server receives.
         */
        @ApiAction("getPopMsg")
        Observable<ResponseWrapper<PopMsgRsp>> getAppShadow(final PopMsgReq request);
    }

    public Observable<ResponseWrapper<PopMsgRsp>> getAppShadowWup() {
        // The request carries no fields set here.
        PopMsgReq req = new PopMsgReq();
        return mVflyWupService.getAppShadow(req);
    }
}

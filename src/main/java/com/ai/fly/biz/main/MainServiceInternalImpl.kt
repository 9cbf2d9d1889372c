package com.ai.fly.biz.main

import app.core.net.BaseServiceProxy
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.wup.VF.LaunchReq
import com.ai.fly.base.wup.VF.LaunchRsp
import com.ai.fly.login.LoginService
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * Sends the launch report over the app's WUP client; the caller's user id comes from
 * LoginService (left for the WUP converter to fill when that service is missing).
 */
@ServiceRegister(serviceInterface = MainServiceInternal::class)
class MainServiceInternalImpl : BaseServiceProxy(), MainServiceInternal {

    override fun doLaunch(simOperator: String?): Observable<LaunchRsp> {
        val req = LaunchReq()
        req.tId = Axis.getService(LoginService::class.java)?.getUserId()
        req.sSimOperator = simOperator ?: ""
        return getRetrofit(ServerApiType.WUP).create(LaunchApi::class.java).launch(req)
    }
}

package com.ai.fly.biz.main

import com.ai.fly.base.wup.VF.LaunchRsp
import io.reactivex.Observable

/**
 * The main screen's own server calls (MainServiceInternal$$AxisBinder builds
 * MainServiceInternalImpl): the launch report made once per start.
 */
interface MainServiceInternal {

    /** Reports the launch with the SIM operator code; the answer carries the server's country. */
    fun doLaunch(simOperator: String?): Observable<LaunchRsp>
}

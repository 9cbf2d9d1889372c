/*
 * Supplies the iSodaApi client for capture configuration. It reports the default environment host
 * and the API interface class to AltClientRepository, and isCaptureMaxTimeExtended sends a query
 * carrying the current login session id.
 */
package com.bi.minivideo.data.http.repository

import app.http.AltClientRepository
import app.http.EnvConfig
import app.http.EnvHost
import app.framework.base.login.LoginSessionUtil
import com.bi.minivideo.data.bean.capturetimeextend.CaptureTimeExtendResult
import com.bi.minivideo.data.http.api.iSodaApi
import io.reactivex.Observable

object IsodaConfigRepository : AltClientRepository<iSodaApi>() {

    val CAPTURE_TIME_EXTEND_CONFIG_HOST_UID: String = "CAPTURE_TIME_EXTEND_CONFIG_HOST_UID"
    val CAPTURE_TIME_EXTEND_CONFIG: String = "CAPTURE_TIME_EXTEND_CONFIG"

    override fun getEnvHost(): EnvHost {
        return EnvConfig.getDefaultHost()
    }

    override fun getType(): Class<iSodaApi> {
        return iSodaApi::class.java
    }

    /**
     * 查询是否有录制时间延长
     */
    fun isCaptureMaxTimeExtended(): Observable<CaptureTimeExtendResult> {
        // The session id is read on every call rather than cached, so each request carries
        // whichever session is current at that moment.
        return api.isCaptureMaxTimeExtended(LoginSessionUtil.getLoginSessionId())
    }

}

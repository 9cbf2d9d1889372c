/*
 * Sends a pay-likelihood report to the backend whenever the remote config flag "spend_possibility"
 * reads true, both when observation starts and each time that key changes. startObserving
 * registers this view model as a config listener and runs one check at once. keyChanged runs the
 * same check again, and onCleared removes the listener. The API proxy is built lazily from the WUP
 * Retrofit instance and reused for every report.
 */
package com.ai.fly.biz.main.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.cache.call.CallViewModel
import app.log.Logger
import app.remoteconfig.RemoteConfigCenter
import app.sdk.wup.api.core.ApiAction
import app.sdk.wup.api.core.ServiceName
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.PayLikelihoodReq
import com.ai.fly.login.LoginService
import com.dralavo.config.callback.ConfigChangeCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.RetrofitService
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.core.axis.Axis

class PredicationViewModel(app: Application) : CallViewModel(app),
    ConfigChangeCallback {

    /**
     * Stays null when CommonService or its WUP Retrofit is unavailable, and reportIfPossible then
     * sends nothing.
     */
    val reportApi: ReportPayLikelihoodApi? by lazy {
        Axis.getService(CommonService::class.java)
            ?.getRetrofit(ServerApiType.WUP)
            ?.create(ReportPayLikelihoodApi::class.java)
    }

    fun startObserving() {
        // Removing before adding keeps this instance from being registered twice when
        // startObserving is called more than once.
        RemoteConfigCenter
            .removeListener(KEY_SPEND_POSSIBILITY, this)
        RemoteConfigCenter
            .addListener(KEY_SPEND_POSSIBILITY, this)
        reportIfPossible()
    }

    // Reports the pay likelihood only while the remote config flag is on
    fun reportIfPossible() {
        // A missing key reads as false, so nothing is reported until the flag exists and is true.
        val payPossible = RemoteConfigCenter
            .getBoolean(KEY_SPEND_POSSIBILITY, false)
        Logger.info(TAG, "payPossible:$payPossible")
        if (payPossible) {
            reportApi?.let { reportApi ->
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        val req = PayLikelihoodReq()
                        // tId is null when LoginService is unavailable, and the request is still
                        // sent.
                        req.tId =
                            Axis.getService(LoginService::class.java)?.getUserId()
                        req.iProb = 1
                        val result = reportApi.reportPayLikelihood(req)
                        Logger.info(TAG, "result:$result")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.error(TAG, "reportPayLikelihood error")
                    }
                }
            }
        }
    }

    /**
     * Every change rechecks the flag, so each change that leaves it true sends another report.
     */
    override fun keyChanged(valuse: String) {
        Logger.info(TAG, "value:$valuse")
        reportIfPossible()
    }

    companion object {
        private const val TAG = "PredicationViewModel"
        private const val KEY_SPEND_POSSIBILITY = "spend_possibility"
    }

    override fun onCleared() {
        super.onCleared()
        RemoteConfigCenter.removeListener(
            KEY_SPEND_POSSIBILITY,
            this
        )
    }

    @ServiceName("vfui")
    @RetrofitService
    interface ReportPayLikelihoodApi {

        @POST("/")
        @ApiAction("reportPayLikelihood")
        suspend fun reportPayLikelihood(@Body req: PayLikelihoodReq): Int
    }
}

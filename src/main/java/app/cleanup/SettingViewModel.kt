/*
 * Wraps the login service for the settings screen. The service is looked up once per view model,
 * and a missing service reads as logged out.
 */
package app.cleanup

import android.app.Application
import android.util.Log
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import com.ai.fly.base.wup.VF.LogoutRsp
import com.ai.fly.login.LoginService
import tv.athena.core.axis.Axis

class SettingViewModel(application: Application?) : CallViewModel(application) {
    private val loginService = Axis.getService(LoginService::class.java)

    fun isLoggedIn(): Boolean {
        return loginService?.isLogin() ?: false
    }

    fun logout() {
        // The logout result is only logged by the callback; the screen does not wait for it.
        newCall(loginService?.logout(), LogoutCallback)
    }

    /**
     * A single shared callback object, so it holds no reference to any view model instance.
     */
    object LogoutCallback : ResultCallback<LogoutRsp> {
        override fun onCallback(result: CallResult<LogoutRsp?>?) {
            Log.d("Setting", "Logout result: ${result?.data?.sMsg}")
        }
    }
}

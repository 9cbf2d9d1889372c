/*
 * Sends a login request through LoginService and publishes the outcome on loginState: a
 * LoginResult with loggedIn set on success, or null on any failure. A forceUpdate answer takes a
 * second step. That step sends initial user info, and the login counts as done only if that call
 * returns true. The direct path reports each success or failure to StatsReporter, with a provider
 * label and a reason. The forceUpdate path publishes its result without reporting any event.
 */
package app.login

import android.app.Application
import app.core.model.LoginResult
import app.stats.StatsReporter
import app.cache.call.CallResult
import app.cache.call.CallViewModel
import app.cache.call.ResultCallback
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.login.LoginService
import com.dralavo.overseaaccount.entity.AccountLoginResult
import androidx.lifecycle.MutableLiveData
import tv.athena.core.axis.Axis

class LoginViewModel(application: Application?) : CallViewModel(application) {

    val loginState = MutableLiveData<LoginResult>()

    /**
     * Resolved once when the view model is built and may be null, so both calls below use safe
     * calls on it.
     */
    private val loginService: LoginService? = Axis.getService(LoginService::class.java)

    private fun updateUserInfo(loginType: Int, result: AccountLoginResult, loginResult: LoginResult, rsp: LoginRsp?) {
        // Sends the account's nickname and userInfo identifier, the constant 1 and the server's
        // LoginRsp.
        newCall(loginService?.setInitUserInfo(result.nickname, result.userInfo?.identifier, 1, rsp), object : ResultCallback<Boolean> {
            override fun onCallback(result: CallResult<Boolean>) {
                val data = result.data
                // Only a non-null true result marks the login as done. A false result or a null
                // result falls through and publishes null.
                if(data != null) {

                    if(data) {
                        loginResult.loggedIn = true
                        loginState.setValue(loginResult)
                        return
                    }
                }

                loginState.setValue(null)
            }
        })
    }

    private fun trackLoginEvent(success: Boolean, type: Int, msg: String?) {
        // type 1 is Facebook login, anything else is reported as Google
        val result = if(type == 1) {
            // For example, a type 2 failure with msg "data null" is reported as "GOOGLE-data null"
            // under LoginFailed.
            if(success) "FACEBOOK" else "FACEBOOK-$msg"
        } else {
            if(success) "GOOGLE" else "GOOGLE-$msg"
        }
        StatsReporter.getInstance().report(if(success) "LoginSuccess" else "LoginFailed", result)
    }

    fun login(type: Int, account: String?, nickName: String?, pictureUrl: String?, accountLoginResult: AccountLoginResult) {
        val call = loginService?.login(type, account, nickName, pictureUrl)
        newCall(call, object : ResultCallback<LoginResult> {
            override fun onCallback(result: CallResult<LoginResult>) {
                val data = result.data
                if (data != null) {
                    // forceUpdate is checked before loggedIn, so a result with both flags set
                    // always goes through updateUserInfo and is never published directly.
                    if(data.forceUpdate) {
                        updateUserInfo(type, accountLoginResult, data, data.rsp)
                    } else if(data.loggedIn) {
                        loginState.setValue(result.data)
                        trackLoginEvent(true, type, "")
                    } else {
                        loginState.setValue(null)
                        // The failure label carries the uid that came back, for example
                        // "result=0".
                        trackLoginEvent(false, type, "result=${data.uid}")
                    }
                } else {
                    loginState.setValue(null)

                    trackLoginEvent(false, type, "data null")
                }
            }
        })
    }
}

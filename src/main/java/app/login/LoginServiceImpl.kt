/*
 * Keeps the signed-in user's session (uid, token, profile) in memory and in one cached LoginRsp,
 * and talks to the login server through a Retrofit API. login() sends a request built from
 * getUserId() and stores uid and token for any positive uid, but it only saves the response, posts
 * LoginEvent and reports success for an account that is not new and has an icon or nickname;
 * otherwise it flags the register flow, which setInitUserInfo() completes. At start,
 * initUserInfoFromCache() restores state, then tryAutoLogin() re-sends the stored open id and
 * method. resetSession() clears memory, cache and prefs and posts LogoutEvent.
 */
package app.login

import android.app.Activity
import android.text.TextUtils
import app.core.model.LoginResult
import app.core.net.BaseServiceProxy
import app.core.net.JceCacheFactory
import app.event.LoginEvent
import app.event.LogoutEvent
import app.filecache.DeviceInfo
import app.arch.result.FetchResult2
import base.session.SessionManager
import app.common.util.PrefsUtil
import app.stats.StatsReporter
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.LoginReq
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.LogoutReq
import com.ai.fly.base.wup.VF.LogoutRsp
import com.ai.fly.base.wup.VF.MultiLangBase
import com.ai.fly.base.wup.VF.SetUserInfoReq
import com.ai.fly.base.wup.VF.UserBase
import com.ai.fly.base.wup.VF.UserId
import com.ai.fly.base.wup.VF.UserInfoReq
import com.ai.fly.base.wup.VF.UserInfoRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.login.LoginRetrofitApi
import com.ai.fly.login.LoginService
import com.ai.fly.login.R
import com.bi.baseapi.service.login.ILoginService
import com.android.billingclient.api.Purchase
import com.dralavo.arch.repository.FetchPolicy
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = LoginService::class)
class LoginServiceImpl : BaseServiceProxy(), LoginService, ILoginService {

    /**
     * Zero means signed out; isLogin() needs a positive uid and a profile together.
     */
    private var uid: Long = 0L

    /**
     * Empty when signed out; written by login() and saveLoginRsp(), cleared by resetSession().
     */
    private var token: String = ""

    /**
     * Set only through saveLoginRsp(), so a login that enters the register flow leaves it null and
     * isLogin() false until setInitUserInfo() succeeds.
     */
    private var userProfile: UserProfile? = null

    /**
     * 用户ID
     */
    private val userId = UserId()

    private val loginApi = getRetrofit(ServerApiType.WUP).create(LoginRetrofitApi::class.java)
    /**
     * This cast requires the WUP cache factory to be a JceCacheFactory; any other type throws
     * ClassCastException at construction.
     */
    private val cache = getCacheFactory(CacheType.WUP) as JceCacheFactory

    /**
     * Holds the last list given to setSubsPurchase(); isMember() reads it.
     */
    private val subsPurchases = mutableListOf<Purchase>()

    init {
        // Country comes from CommonService if it exists and returns a value, else from DeviceInfo.
        userId.sCountry = Axis.getService(CommonService::class.java)?.getCountry()
            ?: DeviceInfo.getCountry()
        userId.sVersion = DeviceInfo.getUserAgent()
        userId.sGuid = getDeviceGuid()
    }

    override fun getToken(): String {
        return token
    }

    override fun getUid(): Long {
        return uid
    }

    /**
     * Returns the same UserId instance on each call, updated in place with the current guid,
     * token, uid and language.
     */
    override fun getUserId(): UserId {
        if (userId.sGuid != getDeviceGuid()) {
            userId.sGuid = getDeviceGuid()
        }
        userId.sToken = token
        userId.lUid = uid
        // Empty when no language was stored; setLangBase() writes this key.
        userId.sLang = PrefsUtil.getString(R.string.pre_key_language_code, "")
        return userId
    }

    override fun getUserInfo(lUid: Long): Observable<FetchResult2<UserInfoRsp>> {
        val req = UserInfoReq().apply {
            this.lUid = lUid
        }
        // Gives each uid its own cache entry, e.g. uid 42 gives "getUserInfo_42".
        val key = String.format("getUserInfo_%d", lUid)
        val dataCache = cache.create(UserInfoRsp::class.java, key)
        return fetch(
                FetchPolicy.CACHE_NET,
                dataCache,
                loginApi.getUserInfo(req))
    }

    override fun getUserProfile(): UserProfile? = userProfile

    // LoginActivity (sign-in UI) is named by class so that the service does not need it to build.
    override fun gotoLogin(activity: Activity?, sBusinessToken: String?) {
        // A null activity starts nothing; the business token goes in the "ext_from" extra.
        activity?.startActivity(android.content.Intent().setClassName(activity, "com.ai.fly.login.LoginActivity")
            .putExtra("ext_from", sBusinessToken))
    }

    // The base layer's sign-in calls (publish, login failures) go to the app's login screen.
    override fun showLoginDialog(activity: Activity, from: Int) = gotoLogin(activity, from.toString())

    override fun doLoginFail(activity: Activity, message: String?, code: Int) {
        // A null message shows an empty toast; the code is not used.
        android.widget.Toast.makeText(activity, message ?: "", android.widget.Toast.LENGTH_SHORT).show()
    }


    override fun initUserInfoFromCache() {
        // Nothing changes if no response is cached, or if the cached one lacks a positive uid, as
        // with the empty LoginRsp that resetSession() stores.
        cache.create(LoginRsp::class.java, getLoginRspKey()).load()?.let { loginRsp ->
            saveLoginRsp(loginRsp)
        }
    }

    override fun isLogin(): Boolean {
        return userProfile != null && uid > 0
    }

    /**
     * Membership holds if a signed-in profile has rank above zero, or else if any stored
     * subscription purchase is PURCHASED; pending purchases do not count.
     */
    override fun isMember(): Boolean {
        val userProfile = getUserProfile()
        val isShortVideoMember =
            isLogin() && userProfile != null && userProfile.iRank > 0
        if (isShortVideoMember) return true
        if (subsPurchases.isEmpty()) {
            return false
        }
        // Only a completed subscription purchase counts as membership
        return subsPurchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
    }

    /**
     * Re-sends a login on the IO scheduler; the result is only checked for -2, and errors go to
     * LoginErrorConsumer, which drops them.
     */
    private fun loginWithToken(loginMethod: Int, openId: String?) {
        login(loginMethod, openId, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer {
                    // A -2 in the result's uid clears the whole local session; any other result
                    // leaves it as it is.
                    if (it != null && it.uid == -2) {
                        resetSession()
                    }
                }, LoginErrorConsumer)
    }

    private fun resetSession() {
        // SessionManager is cleared only for methods 1 and 2 (an unset method reads as 2); any
        // other stored value skips it, but the rest of the reset still runs.
        when (PrefsUtil.getInt(R.string.pre_key_login_method, 2)) {
            1 ->
                SessionManager.getInstance().clear()
            2 ->
                SessionManager.getInstance().clear()
        }

        uid = 0L
        token = ""
        userProfile = null

        // Writes an empty LoginRsp instead of removing the entry, and saveLoginRsp() later rejects
        // it because it has no positive uid.
        cache.create(LoginRsp::class.java, getLoginRspKey()).save(LoginRsp())
        PrefsUtil.putString(R.string.pre_key_login_open_id, "")
        EventBus.getDefault().post(LogoutEvent())
    }

    override fun login(loginMethod: Int, openId: String?, sIdToken: String?, sBusinessToken: String?): Observable<LoginResult> {
        val req = LoginReq().apply {
            tId = getUserId()
            iLoginMethod = loginMethod
            this.sBusinessToken = sBusinessToken
            this.sIdToken = sIdToken
            this.sOpenId = openId
        }

        return loginApi
            .login(req)
            .map {
                val loginRsp = it.data
                var success = false
                val code = it.code
                val nuid = loginRsp?.tProfile?.tBase?.lUid
                var msg = ""
                var isAuthRegisterFlow = false
                // Fails on a missing or non-positive uid or a negative code; code -1 gives "Check
                // token failed" even when the response has its own message.
                if (nuid == null || nuid <= 0 || code < 0) {
                    msg = when {
                        code == -1 -> "Check token failed"
                        loginRsp != null -> loginRsp.sMsg
                        else -> ""
                    }
                } else {

                    msg = loginRsp.sMsg
                    // Open id, method, uid and token are stored for any valid uid, even in the
                    // register flow, so a later setInitUserInfo() request carries the new token.
                    PrefsUtil.putString(R.string.pre_key_login_open_id, openId)
                    PrefsUtil.putInt(R.string.pre_key_login_method, loginMethod)
                    uid = nuid
                    token = loginRsp.sToken ?: ""
                    val oriUserProfile = loginRsp.tProfile
                    val base = oriUserProfile?.tBase
                    // Since && binds tighter than ||, this means new account OR (icon and nickname
                    // both empty); e.g. iNew 0, no icon, nickname "A" takes the normal path.
                    if (loginRsp.iNew > 0 || TextUtils.isEmpty(base?.sIcon) && TextUtils.isEmpty(base?.sNickname)) {
                        isAuthRegisterFlow = true
                    } else {
                        saveLoginRsp(loginRsp)
                        EventBus.getDefault().post(LoginEvent(loginRsp.tProfile))
                        success = true
                    }
                }

                // LoginResult carries the result code in its uid field (LoginViewModel logs it on failure).
                LoginResult(success, code, token, isAuthRegisterFlow, loginRsp)
            }
    }



    override fun logout(): Observable<LogoutRsp> {
        val req = LogoutReq().apply {
            tId = getUserId()
        }
        // The request is built first, so it still holds the old token and uid; local state is then
        // cleared at once, before anyone subscribes and whatever the server answers.
        resetSession()
        return loginApi.logout(req)
    }

    private fun getDeviceGuid(): String {
        // Uses the CommonService guid when that service exists and returns one, else the
        // DeviceInfo device id.
        return Axis.getService(CommonService::class.java)?.getGuid()
            ?: DeviceInfo.getDeviceId()
    }

    private fun getLoginRspKey() = "user_repository_login_rsp"

    private fun saveLoginRsp(rsp: LoginRsp?) {
        val nuid = rsp?.tProfile?.tBase?.lUid
        // Only a response with a positive uid updates memory and the cache; anything else is
        // ignored.
        if (rsp != null && nuid != null && nuid > 0) {
            uid = nuid
            token = rsp.sToken ?: ""
            userProfile = rsp.tProfile
            cache.create(LoginRsp::class.java, getLoginRspKey()).save(rsp)
        }
    }

    override fun setInitUserInfo(sNickname: String?, sIcon: String?, eMod: Int, loginRsp: LoginRsp?) : Observable<Boolean> {

        // Completes the register flow: loginRsp is the response kept from login().
        val req = SetUserInfoReq().apply {
            tId = getUserId()
            tBase = UserBase().apply {
                this.sIcon = sIcon
                this.sNickname = sNickname
            }
            this.eMod = eMod
        }
        return loginApi.setUserInfo(req).map {
            val nichelationData = it.data
            // Success depends on the reply having a base, not on its code. The base is copied into
            // loginRsp and saved, which sets userProfile; with a null loginRsp nothing is saved,
            // but true is still returned.
            if (nichelationData?.tBase != null) {
                loginRsp?.tProfile?.tBase = nichelationData.tBase
                saveLoginRsp(loginRsp)
                EventBus.getDefault().post(LoginEvent(loginRsp?.tProfile))
                StatsReporter.getInstance().onEvent("LoginRegisterSuccess")
                return@map true
            } else {
                StatsReporter.getInstance().onEvent("LoginRegisterFailed", "code:${it.code}")
                return@map false
            }
        }
    }

    override fun setLangBase(base: MultiLangBase?) {
        // A null base leaves the stored language code as it is.
        base?.let {
            PrefsUtil.putString(R.string.pre_key_language_code, base.sLangCode)
        }
    }

    override fun setSubsPurchase(list: List<Purchase>?) {
        // Replaces the list outright, so null or empty input clears all purchases.
        subsPurchases.clear()
        if (list != null && list.isNotEmpty()) {
            subsPurchases.addAll(list)
        }
    }

    override fun setUserRank(iRank: Int) {
        // Updates the in-memory profile, then puts it into the cached response and saves it again;
        // with no profile the tProfile is nulled and saveLoginRsp() rejects it.
        getUserProfile()?.let {
            it.iRank = iRank
        }
        val loginRsp = cache.create(LoginRsp::class.java, getLoginRspKey()).load()
        loginRsp?.tProfile = getUserProfile()
        saveLoginRsp(loginRsp)
    }

    override fun tryAutoLogin() {
        Observable
                .just(0)
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    // Re-logs in only if a uid is already known, so initUserInfoFromCache() has to
                    // run first for this to do anything.
                    if (uid > 0L) {
                        val openId = PrefsUtil.getString(R.string.pre_key_login_open_id)
                        val loginMethod = PrefsUtil.getInt(R.string.pre_key_login_method, 2)
                        loginWithToken(loginMethod, openId)
                    }
                }
                .subscribe(AutoLoginResultConsumer, AutoLoginErrorConsumer)
    }

    /**
     * Discards every error from the background re-login.
     */
    object LoginErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    /**
     * Receives the 0 that starts tryAutoLogin(), and ignores it.
     */
    object AutoLoginResultConsumer : Consumer<Int> {
        override fun accept(t: Int) {
        }
    }

    object AutoLoginErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }
}

/*
 * Shows the login screen, runs Facebook or Google sign-in through ThirdPartyLoginManager, and
 * passes a successful third-party result to LoginViewModel for the app's own login. A tap goes
 * from onClick through startThirdPartyLogin to launchThirdPartyAuth. The manager then reports back
 * to loginResultListener, which either calls loginViewModel.login or shows a cancel or failure
 * toast. The view model's loginState LiveData closes the screen on success and shows a toast on
 * failure. initListener must run before any result arrives, because it registers the listener and
 * creates loginViewModel. onActivityResult forwards results to the manager, and onDestroy
 * unregisters the listener.
 */
package com.ai.fly.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.common.account.ThirdPartyLoginListener
import app.common.account.ThirdPartyLoginManager
import app.common.account.entity.AuthRequest
import app.stats.StatsReporter
import app.log.Logger
import app.log.Logger2
import app.util.permission.ToastUtil
import app.login.LoginViewModel
import com.ai.fly.biz.base.BizBaseActivity
import com.dralavo.overseaaccount.entity.AccountLoginResult
import com.dralavo.webview.WebViewService
import tv.athena.core.axis.Axis
import kotlin.math.min

class LoginActivity : BizBaseActivity(),View.OnClickListener{

    /**
     * Set in initListener and read by the success branch of loginResultListener, so it must be
     * assigned before any successful third-party result comes in.
     */
    private lateinit var loginViewModel:LoginViewModel

    override fun requestActivityFeature(): Int {
        return 192
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Reads the extra put in by start; a missing extra is reported as an empty string.
        var from = intent.getStringExtra(KEY_EXT_FROM)
        StatsReporter.get().report("LoginFrom",from?:"")
    }

    /**
     * 第三方登录回调
     */
    private val loginResultListener:ThirdPartyLoginListener =
            object : ThirdPartyLoginListener{
                override fun onLoginResult(
                        authRequest: AuthRequest,
                        accountLoginResult: AccountLoginResult?) {
                    // A null result counts as FAIL, so it goes to the else branch with the failure
                    // toast and stats.
                    val resultCode =
                            accountLoginResult?.resultCode ?: AccountLoginResult.ResultCode.FAIL

                    when(resultCode){
                        AccountLoginResult.ResultCode.SUCCESS->{
                            // Only login types 5 and 6 are handled; a success with any other type
                            // does nothing, and the loading view stays in whatever state it was
                            // in.
                            when(accountLoginResult?.loginType){
                                5->{ //Facebook 登录
                                    StatsReporter.get().report("LoginThirdSuccess","FACEBOOK")
                                    // userId goes to the view model as the token and tips as the
                                    // email; the whole result object is passed along too.
                                    val account_token = accountLoginResult?.userId
                                    val account_email = accountLoginResult?.tips
                                    val identifier = accountLoginResult?.userInfo?.identifier

                                    // The loading view shown here is hidden only by the loginState
                                    // observer in initListener or by a later cancel or failure
                                    // callback.
                                    showLoadingView()
                                    loginViewModel.login(
                                            1,
                                            account_token,
                                            account_email,
                                            identifier,
                                            accountLoginResult)
                                }
                                6->{ //Google 登录
                                    StatsReporter.get().report("LoginThirdSuccess","GOOGLE")
                                    val account_token = accountLoginResult?.userId
                                    val account_email = accountLoginResult?.tips

                                    showLoadingView()
                                    // Unlike the Facebook branch, Google passes null for the
                                    // identifier.
                                    loginViewModel.login(
                                            2,
                                            account_token,
                                            account_email,
                                            null,
                                            accountLoginResult)
                                }
                            }
                        }
                        AccountLoginResult.ResultCode.CANCEL->{
                            //User has canceled it.
                            hideLoadingView()
                            ToastUtil.show(R.string.login_third_auth_cancel)

                            // Any type other than 5, including a null result, is reported as
                            // GOOGLE.
                            val platform = if (accountLoginResult?.loginType == 5) {
                                "FACEBOOK"
                            } else {
                                "GOOGLE"
                            }
                            StatsReporter.get().report("LoginThirdCancel",platform)
                        }
                        else->{
                            //login failed.
                            hideLoadingView()
                            ToastUtil.show(R.string.login_third_auth_fail)

                            // The error message is appended to the platform name. For example, a
                            // null result gives "GOOGLE-null".
                            val platform = if (accountLoginResult?.loginType == 5) {
                                "FACEBOOK-${accountLoginResult?.errorMessage}"
                            } else {
                                "GOOGLE-${accountLoginResult?.errorMessage}"
                            }
                            StatsReporter.get().report("LoginThirdFailed",platform)

                            Logger2.error("Login", "login error: ${accountLoginResult?.errorMessage}")
                        }
                    }
                }
            }

    /**
     * Filters to the two supported types; any other value starts no auth request.
     */
    private fun startThirdPartyLogin(loginType:Int){
        when(loginType){
            5,
            6->{
                launchThirdPartyAuth(loginType)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwarding the result lets the manager finish the SDK sign-in and then call
        // loginResultListener.
        ThirdPartyLoginManager.getInstance().onActivityResult(requestCode,resultCode,data)
    }

    private fun launchThirdPartyAuth(loginType: Int) {
        val request = AuthRequest()
        request.setType(loginType)
        // This activity's hashCode is used as the request code for the auth request.
        request.setRequestCode(hashCode())
        ThirdPartyLoginManager.getInstance().login(this, request)
    }

    override fun initListener() {
        val facebookLayout = findViewById<RelativeLayout>(R.id.mBtnFacebookLayout)
        facebookLayout.setOnClickListener(this)

        val googleLayout = findViewById<RelativeLayout>(R.id.mBtnGoogleLayout)
        googleLayout.setOnClickListener(this)

        val closeIv = findViewById<ImageView>(R.id.mBtnCloseIv)
        closeIv.setOnClickListener(this)

        // Paired with removeListener in onDestroy, so the shared manager stops calling back into
        // this activity once it is destroyed.
        ThirdPartyLoginManager.getInstance().addListener(loginResultListener)

        // The view model is scoped to this activity through ViewModelProviders, so it outlives
        // configuration changes within the same activity.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        loginViewModel.loginState.observe(this, Observer { loginState ->
            //is login state change
            hideLoadingView()

            // A null state shows the same failure toast as a state that is not logged in.
            loginState?.let {
                if (it.loggedIn){
                    //show login success tips
                    ToastUtil.showSuccess(R.string.login_success_tips)
                    finish()
                }else{
                    //show login state tips
                    Logger.debug("msg = " + loginState.token)
                    ToastUtil.show(R.string.login_failed_tips)
                }
            } ?: let{
                //show login error tips
                ToastUtil.show(R.string.login_failed_tips)
            }

        })

        //隐私条款高亮显示
        val privacyPolicyTips = getString(R.string.login_privacy_tips)
        val privacyPolicy = getString(R.string.login_privacy_tips1)
        val spannableString = SpannableString(privacyPolicyTips)
        // Finds the policy phrase inside the full tip so that only that phrase is coloured and
        // clickable. min keeps end within the text: for a 40-character tip with a 10-character
        // phrase at index 30, end is 40.
        val start = privacyPolicyTips.indexOf(privacyPolicy)
        val end = min(
                start.toInt() + privacyPolicy.length,
                privacyPolicyTips.length)

        spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val title = resources.getString(R.string.privacy_policy)
                        val privacyPolicyUrl = resources.getString(R.string.privacy_url)

                        // Uses ?. because the WebView service may not be present; in that case the
                        // tap does nothing.
                        Axis.getService(WebViewService::class.java)
                                ?.gotoWebView(this@LoginActivity,title,privacyPolicyUrl)
                    }

                    // Overrides the default link look with a fixed colour and no underline.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#FF6C1D")
                        ds.isUnderlineText = false
                    }
                }
                , start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        val userPrivacyTv = findViewById<TextView>(R.id.mLoginUserPrivacyTv)
        userPrivacyTv.text = spannableString
        // Without LinkMovementMethod, the ClickableSpan would be drawn but would never receive
        // taps.
        userPrivacyTv.movementMethod = LinkMovementMethod.getInstance()
        userPrivacyTv.setHintTextColor(Color.TRANSPARENT)
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with views looked up by ID, so each click runs findViewById
        // for each branch until one matches.
        when(v){
            findViewById<RelativeLayout>(R.id.mBtnFacebookLayout) ->{
                startThirdPartyLogin(5)
                // The click is reported after the auth request has already been started.
                StatsReporter.get().report("LoginBtnClick","FACEBOOK")
            }
            findViewById<RelativeLayout>(R.id.mBtnGoogleLayout) ->{
                startThirdPartyLogin(6)
                StatsReporter.get().report("LoginBtnClick","GOOGLE")
            }
            findViewById<ImageView>(R.id.mBtnCloseIv)->{
                try {
                    onBackPressed()
                } catch (e:Exception) {

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ThirdPartyLoginManager.getInstance().removeListener(loginResultListener)
    }

    /**
     * Overriding finish applies the fade animation to every close, including the finish after a
     * successful login.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
    }

    companion object{
        private const val KEY_EXT_FROM = "ext_from"

        @JvmStatic
        fun start(activity: Activity?, from: String?) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra(KEY_EXT_FROM,from)
            activity?.startActivity(intent)

            // Uses the same fade pair as finish, so opening and closing the screen animate alike.
            activity?.overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
        }
    }
}

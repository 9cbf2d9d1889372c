/*
 * Shows a sheet where the user picks an image either by logging in through a third-party platform
 * and using its avatar, or by opening the local resource picker. onCreate initialises the login
 * SDK once per process, registers loginListener and the click handlers, then plays the enter
 * animations, and onDestroy unregisters the listener. A successful platform login goes from
 * loginListener into downloadAvatar, which fetches the avatar on a worker thread, returns it to
 * the caller as a one-item LocalResource list and logs out. The album result comes back through
 * onActivityResult, which copies the picker's result and closes the screen, while other request
 * codes go to LoginManager.
 */
package com.dralavo.mediaprocessing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.base.ui.LoadingView
import app.common.account.LoginManager
import app.common.loginsdk.LoginCallback
import app.common.loginsdk.config.LoginConfig
import app.common.loginsdk.config.builder.LoginConfigBuilder
import app.common.loginsdk.context.LoginContext
import app.common.util.thread.ThreadUtils
import app.picker.ui.ResourcePickerFactory
import com.bumptech.glide.Glide
import com.dralavo.overseaaccount.entity.AccountLoginResult
import com.yy.bimodule.resourceselector.resource.CropOption
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import kotlinx.android.synthetic.main.media_processsing_login_fetch_info_activity.*
import app.log.Logger
import app.util.permission.ToastUtil
import java.util.concurrent.ExecutionException

/**
 * 通过三方登录获取头像或打开本地相册选择图片的页面
 */
class ThirdpartyAndAlbumActivity : AppCompatActivity(), View.OnClickListener {
    private var loadingView: LoadingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_processsing_login_fetch_info_activity)
        // Runs before initListener, so LoginManager has its config before loginListener is added
        // to it.
        initLoginSdk()
        initListener()
        playEnterAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addLoginCallback in initListener, so a destroyed instance stops receiving
        // login results.
        LoginManager.getInstance().removeLoginCallback(loginListener)
    }

    /**
     * All four views share onClick, where taps on mRootView and mBtnCancelLayout both close the
     * screen.
     */
    fun initListener() {
        LoginManager.getInstance().addLoginCallback(loginListener)
        mRootView.setOnClickListener(this@ThirdpartyAndAlbumActivity)
        mBtnFacebookLayout.setOnClickListener(this@ThirdpartyAndAlbumActivity)
        mBtnLocalLayout.setOnClickListener(this@ThirdpartyAndAlbumActivity)
        mBtnCancelLayout.setOnClickListener(this@ThirdpartyAndAlbumActivity)
    }

    /**
     * loginStarted lives in the companion object, so only the first instance in the process
     * configures the SDK and later instances reuse the initialised manager.
     */
    fun initLoginSdk() {
        if (loginStarted) {
            return
        }

        loginStarted = true
        val manager = LoginManager.getInstance()
        val config = LoginConfigBuilder.create().
            addConfig(EmptyLoginConfig()).build()
        manager.init(config)
    }

    /**
     * Fades the mask in and slides the content up together, both over 250 ms, and onBackPressed
     * plays the reverse pair.
     */
    fun playEnterAnimation() {
        var anim = AnimationUtils.loadAnimation(this, R.anim.media_processing_alpha_in)
        anim.duration = 250L
        maskBgView.startAnimation(anim)
        anim =
            AnimationUtils.loadAnimation(this, R.anim.media_processing_slide_in_from_bottom)
        anim.duration = 250L
        contentLayout.startAnimation(anim)
    }

    /**
     * Back does not finish at once: finish runs only in onAnimationEnd of the slide-out, so the
     * 250 ms exit is seen first. onClick and onActivityResult also close the screen through here.
     */
    override fun onBackPressed() {
        var anim = AnimationUtils.loadAnimation(this, R.anim.media_processing_alpha_out)
        anim.duration = 250L
        maskBgView.startAnimation(anim)
        anim =
            AnimationUtils.loadAnimation(this, R.anim.media_processing_slide_out_to_bottom)
        anim.duration = 250L
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // The root is hidden before finish so the views are not drawn again in their
                // pre-animation position, and the null transition stops the system from adding its
                // own exit animation.
                mRootView.visibility = View.GONE
                finish()
                overridePendingTransition(
                    R.anim.media_processing_anim_null, R.anim.media_processing_anim_null
                )
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
        contentLayout.startAnimation(anim)
    }

    /**
     * Runs on a ThreadUtils worker because Glide's get() blocks until the download ends.
     * downloadOnly(200, 200) stores the image at userIconUrl in Glide's cache and returns the
     * File. On success the main thread sets RESULT_OK with select_result holding one image
     * LocalResource and use_third_avatar set to true, logs out and finishes without the exit
     * animation. Any exception goes to onAvatarDownloadFailed.
     */
    private fun downloadAvatar(loginResult: AccountLoginResult) {
        ThreadUtils.execute(Runnable {
            try {
                val file = Glide.with(applicationContext).load(loginResult.userIconUrl).downloadOnly(200, 200).get()
                // A null or missing file ends the task with no result set and the screen still
                // open.
                if (file == null || !file.exists()) {
                    return@Runnable
                }
                ThreadUtils.getMainHandler().post(Runnable {
                    val fileLocalResulty =
                        ArrayList<LocalResource>()
                    fileLocalResulty.add(LocalResource.createImageTypeLocalResource(file))
                    val data = Intent()
                    data.putExtra("select_result", fileLocalResulty)
                    data.putExtra("use_third_avatar", true)
                    setResult(Activity.RESULT_OK, data)
                    // The success path logs out here, as the failure path does, once the avatar
                    // file is ready.
                    LoginManager.getInstance().logout(loginResult.loginType)
                    this@ThirdpartyAndAlbumActivity.finish()
                })
            } catch (e: ExecutionException) {
                e.printStackTrace()
                onAvatarDownloadFailed(loginResult)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                onAvatarDownloadFailed(loginResult)
            } catch (e: Exception) {
                e.printStackTrace()
                onAvatarDownloadFailed(loginResult)
            }
        })
    }

    /**
     * Posts to the main handler because downloadAvatar calls this from the worker thread and a
     * toast is shown.
     */
    private fun onAvatarDownloadFailed(loginResult: AccountLoginResult) {
        ThreadUtils.getMainHandler().post(Runnable {
            LoginManager.getInstance().logout(loginResult.loginType)
            ToastUtil.show(R.string.media_processing_login_third_auth_fail)
        })
    }

    override fun onClick(v: View?) {
        // Must equal requestCodeLocal in onActivityResult, which is how the picker's result is
        // told apart from the login SDK's results.
        val requestCode = 7451
        if (v == mBtnFacebookLayout) {
            loginByPlatform(5)
        } else if (v == mBtnLocalLayout) {
            // pagerPosition 0 has no 0x04 bit, so the file-type filter is applied, and camera
            // entry is off.
            openLocalAlbum(this, 0, requestCode, false)
        } else if (v == mBtnCancelLayout || v == mRootView) {
            onBackPressed()
        }
    }

    /**
     * 三方登录
     *
     * @param platformID 登录平台，5 为 FaceBook 登录
     */
    fun loginByPlatform(platformID: Int) {
        // Any platformID other than 5 does nothing.
        if (platformID == 5) {
            LoginManager.getInstance().loginByFacebook(this)
        }
    }

    /**
     * 登录 SDK 使用的空配置
     */
    class EmptyLoginConfig : LoginConfig

    /**
     * 打开本地相册选择本地图片
     *
     * @param activity      Activity
     * @param pagerPosition 含 0x04 位时不设置类型过滤
     * @param requestCode   本地相册请求码
     * @param fromCamera    是否能够进入相机选择
     */
    fun openLocalAlbum(
        activity: Activity,
        pagerPosition: Int,
        requestCode: Int,
        fromCamera: Boolean
    ) {
        // Single-select with no preselected paths and no crop options, where 1 and 9 become
        // minSelectCount and maxSeletectCount.
        val paths = ArrayList<String>()
        openLocalAlbum(activity, pagerPosition, requestCode, fromCamera, false, 1, 9, paths, null)
    }

    /**
     * 打开本地相册选择本地图片
     *
     * @param activity           Activity
     * @param pagerPosition      含 0x04 位时不设置类型过滤
     * @param requestCode        本地相册请求码
     * @param fromCamera         是否能够进入相机选择
     * @param multiSelectMode    是否多选
     * @param minSelectCount     多选最小选择个数
     * @param maxSeletectCount   多选最大选择个数
     * @param selectedResultList 初始选中列表
     */
    fun openLocalAlbum(
        activity: Activity,
        pagerPosition: Int,
        requestCode: Int,
        fromCamera: Boolean,
        multiSelectMode: Boolean,
        minSelectCount: Int,
        maxSeletectCount: Int,
        selectedResultList: ArrayList<String>,
        cropOptions: ArrayList<CropOption>?
    ) {
        // Each preselected path becomes a LocalResource with only path set, because
        // setSelectedList takes LocalResource objects.
        val paths = ArrayList<LocalResource>()

        for (fPath in selectedResultList) {
            val res = LocalResource()
            res.path = fPath
            paths.add(res)
        }
        val builder = ResourcePickerFactory.builderForActivity(activity)

        builder.setSelectedList(paths)
        builder.setType(1)
        builder.setShowCamera(fromCamera)
        builder.setMultiSelect(multiSelectMode)
        builder.setMaxCount(maxSeletectCount)
        builder.setCheckLimit(minSelectCount)
        // pagerPosition 4 or 6 gives a non-zero and, so no filter is set, while 0 or 3 gives zero
        // and sets FileTypeSelectableFilter(2, "gif", "bmp").
        builder.setSelectableFilter(
            if (pagerPosition and 0x04 != 0) null else FileTypeSelectableFilter(
                2, "gif", "bmp"
            )
        )
        builder.setCropOptions(cropOptions)
        builder.setRequestCode(requestCode)
        builder.start()
    }

    /**
     * A null result counts as FAIL through the elvis default. Each branch hides the loading view.
     * Only SUCCESS with loginType 5 goes on to downloadAvatar, and other successful types are
     * ignored. CANCEL is silent, and anything else shows the auth-failure toast.
     */
    private val loginListener = object : LoginCallback {
        override fun onLoginResult(
            loginContext: LoginContext?,
            result: AccountLoginResult?
        ) {
            val resultCode =
                result?.resultCode ?: AccountLoginResult.ResultCode.FAIL
            when (resultCode) {
                AccountLoginResult.ResultCode.SUCCESS -> {
                    hideLoadingView()
                    if (result != null) {
                        when (result.loginType) {
                            5 -> {
                                Logger.info("ThirdLoginInfoAndAlbumD", "loginResult.userIconUrl=" + result.userIconUrl)
                                downloadAvatar(result)
                            }
                        }
                    }
                }
                AccountLoginResult.ResultCode.CANCEL -> {
                    hideLoadingView()
                }
                else -> {
                    hideLoadingView()
                    ToastUtil.show(R.string.media_processing_login_third_auth_fail)
                }
            }
        }
    }

    fun hideLoadingView() {
        if (loadingView != null) {
            loadingView!!.hide()
        }
    }

    /**
     * Request code 7451 comes from the picker opened in onClick: its result code and data become
     * this screen's result and the screen closes with the exit animation. Every other request code
     * goes to LoginManager.onActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val requestCodeLocal = 7451
        if (requestCode == requestCodeLocal) {
            setResult(resultCode, data)
            onBackPressed()
        } else {
            LoginManager.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Process-wide flag read and set by initLoginSdk, and it is not reset anywhere in this
         * class.
         */
        private var loginStarted = false

        /**
         * @param requestCode 启动本页面的请求码
         */
        @JvmStatic
        fun start(fragment: Fragment?, requestCode: Int) {
            // fragment must not be null, or the !! throws. The result returns to that fragment
            // under requestCode, and the null transition leaves the entry effect to
            // playEnterAnimation.
            val intent = Intent(fragment!!.activity, ThirdpartyAndAlbumActivity::class.java)
            fragment.startActivityForResult(
                intent,
                requestCode
            )
            fragment.activity?.overridePendingTransition(R.anim.activity_anim_null, R.anim.activity_anim_null)
        }
    }
}

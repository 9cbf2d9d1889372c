/*
 * After a custom-template video has been rendered, this screen offers to save, share, post or set
 * it as a live wallpaper. A CustomTmpPostParam arrives through the intent. initData shows a result
 * fragment and starts a background task that copies the video to the gallery or registers it
 * there. Posting goes through PostViewModel: the post button calls startPost, postResultLiveData
 * drives the progress dialog and toasts, and resultEvent supplies the share quote. The wallpaper
 * flow needs saveToDICM to have set isSaved and savedPath. It then opens a cropper with request
 * code 888, and onActivityResult passes the cropped file to WallpaperService, through MediaStore
 * when storage is not legacy.
 */
package com.dralavo.velrenix.post

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.share.StayInTTReceiver
import com.ai.wallpaper.WallpaperService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.velrenix.CustomTmpResultShareHelper
import com.dralavo.velrenix.R
import com.dralavo.velrenix.post.bean.CustomTmpPostParam
import com.dralavo.velrenix.post.bean.CustomTmpPostResult
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.mobile.config.BasicConfig
import app.video.model.empty.ShortLinkResponse
import f.r.w.post.PostViewModel
import app.filecache.scanMediaFile
import f.s.layout.ScreenUtils
import app.media.util.FileUtils
import tv.athena.util.coroutines.CoroutinesHelper
import app.common.util.media.MediaSaver
import app.common.util.permission.PermissionUtil
import app.common.util.thread.ThreadUtils
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import app.log.Logger
import java.io.File
import java.io.IOException
import java.util.HashMap
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_custom_tmp_result.*
import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask

class CustomTmpResultActivity : BizBaseActivity() {

    companion object {

        /**
         * Puts the whole CustomTmpPostParam under KEY_VIDEO_LOCAL_PATH, even though the key name
         * suggests a path; initData reads it back with getParcelableExtra.
         */
        @JvmStatic
        fun start(context: Context, postParam: CustomTmpPostParam) {
            context.startActivity(
                Intent(context, CustomTmpResultActivity::class.java)
                    .putExtra(KEY_VIDEO_LOCAL_PATH, postParam)
            )
        }

        private const val KEY_VIDEO_LOCAL_PATH = "video_local_path"
    }

    private var resultFragment: Fragment? = null
    private var progressDialog: CommonProgressDialog? = null
    /**
     * Written by saveToDICM on a background task. The wallpaper click requires isSaved, a
     * non-empty savedPath and an existing file at that path.
     */
    private var isSaved = false
    private var savedPath: String? = null

    private var shareHelper: CustomTmpResultShareHelper? = null

    private var postParam: CustomTmpPostParam? = null

    /**
     * Both fields are filled only by the view-model observers in initListener.
     */
    private var momentWrap: MomentWrap? = null
    private var shortLinkData: ShortLinkResponse.ShortLinkData? = null

    override fun getLayoutId(): Int = R.layout.activity_custom_tmp_result

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initToolbar(toolbarView.apply {
            setTitle("Save & Share")
        })
        // The wallpaper button shows only when the current AB info has videoWallpaper equal to 1.
        // isWallpaperShow force-unwraps ABTestService, so it throws if that service is absent.
        wallpaperTv.isVisible = isWallpaperShow()
        shareHelper = CustomTmpResultShareHelper(this).apply {
            bindRecyclerView(share_recycler)
            setupAdapter()
        }
    }

    private fun isWallpaperShow(): Boolean {
        val abTestInfo = Axis.getService(ABTestService::class.java)!!.getCurAbInfo()
        return abTestInfo.videoWallpaper == 1
    }

    /**
     * Lazy, so the view model is first obtained when initListener attaches its observers.
     */
    private val viewModel: PostViewModel by lazy {
        ViewModelProviders.of(this).get(PostViewModel::class.java)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // This may be null if the extra is missing; the calls below then receive null values.
        postParam = intent?.getParcelableExtra(KEY_VIDEO_LOCAL_PATH)

        shareHelper?.setShareContent(postParam?.effectResultVideoPath)
        shareHelper?.unboxLong(postParam?.bgVideoId)

        resultFragment =
            Axis.getService(MaterialEditService::class.java)?.getMaterialLocalVideoResultFragment(
                null,
                postParam?.effectResultVideoPath
            )

        supportFragmentManager.beginTransaction().apply {
            // Throws if MaterialEditService is absent or returns null, because the fragment is
            // force-unwrapped.
            add(R.id.headerFl, resultFragment!!)
            commit()
        }

        // Saving copies a file, so it runs on a background coroutine task; failure toasts are
        // posted back to the main thread by dicmSaveFail.
        CoroutinesHelper.createTask {
            saveToDICM()
        }.apply {
            runOn(CoroutinesTask.BACKGROUND)
            start()
        }
    }

    override fun initListener() {
        super.initListener()

        setShareListener()
        // Any emission hides the loading view. The quote is set only when shortUrl is non-null;
        // for example, shareText "Look" and shortUrl "u" give the quote "Look u".
        viewModel.resultEvent.observe(this, object : Observer<ShortLinkResponse.ShortLinkData?> {
            override fun onChanged(shortLinkData: ShortLinkResponse.ShortLinkData?) {
                hideLoadingView()
                this@CustomTmpResultActivity.shortLinkData = shortLinkData
                if (shortLinkData?.shortUrl != null) {
                    shareHelper?.setQuote(shortLinkData.shareText + " " + shortLinkData.shortUrl)
                }
            }
        })

        viewModel.postResultLiveData.observe(this, object : Observer<CustomTmpPostResult> {
            override fun onChanged(result: CustomTmpPostResult?) {
                // Code 1 means success: progress goes to 100 and the post button is disabled. Code
                // 2 only logs. Codes 3 and 4 scale a fractional progress, so 0.42 becomes 42. The
                // listed negative codes show the failure toast and close the dialog, and any other
                // code changes no UI.
                when (result?.resultCode) {
                    1 -> {
                        onUpdatePostProgressDialog(100)
                        ToastUtil.showSuccess(R.string.material_video_post_success)
                        postTv.setText(R.string.str_app_had_post_video)
                        postTv.isEnabled = false

                        dismissPostProgressDialog()
                        this@CustomTmpResultActivity.momentWrap = result!!.momentWrap
                        StatsReporter.getInstance().onEvent("CustomTmpResultPostSuccess")
                    }
                    -5 -> {
                        Logger.debug("ResultCode.ERROR_BG_VIDEO_ID")
                        showPostFail(result!!.resultCode)
                        dismissPostProgressDialog()
                    }
                    2 -> {
                        Logger.debug("ResultCode.WAIT_BG_VIDEO_ID")
                    }
                    3 -> {
                        onUpdatePostProgressDialog((result!!.customTmpPostProgress * 100).toInt())
                    }
                    4 -> {
                        onUpdatePostProgressDialog((result!!.customTmpPostProgress * 100).toInt())
                    }
                    -1 -> {
                        showPostFail(result!!.resultCode)
                        dismissPostProgressDialog()
                    }
                    -3 -> {
                        showPostFail(result!!.resultCode)
                        dismissPostProgressDialog()
                    }
                    -7 -> {
                        showPostFail(result!!.resultCode)
                        dismissPostProgressDialog()
                    }
                    -9 -> {
                        showPostFail(result!!.resultCode)
                        dismissPostProgressDialog()
                    }
                    -11 -> {
                        showPostFail(result!!.resultCode)
                        dismissPostProgressDialog()
                    }
                }
                // Every code outside 1 to 4 is reported as a failure with its errorCode, including
                // codes with no branch above. A null result makes the force-unwrap throw here.
                if (result?.resultCode != 1 && result?.resultCode != 2 &&
                    result?.resultCode != 3 && result?.resultCode != 4) {
                    val mapFail = HashMap<String, String>()
                    mapFail["errorCode"] = result!!.resultCode.toString()
                    StatsReporter.getInstance().reportEvent("CustomTmpResultPostFail", "", mapFail)
                }
            }
        })

        postTv.setOnClickListener {
            // Clicks do nothing without a param. isTouristsShow is true only for a user who is not
            // logged in when postMoment is 1, so under that flag guests post without being sent to
            // login.
            if (postParam != null) {
                StatsReporter.getInstance().onEvent("CustomTmpResultPostClick")
                val loginService = Axis.getService(LoginService::class.java)
                if (loginService != null && !loginService.isLogin() && !isTouristsShow()) {
                    Axis.getService(LoginService::class.java)?.gotoLogin(this, "custom_tmp_result")
                    return@setOnClickListener
                }
                // Builds a fresh param from five fields of postParam and hands it to the view
                // model; the progress dialog opens after startPost is called.
                CustomTmpPostParam(
                    postParam!!.config,
                    postParam!!.bgVideoId,
                    postParam!!.minVersion,
                    postParam!!.bgVideoLocalPath,
                    postParam!!.effectResultVideoPath
                ).let {
                    viewModel.startPost(it)
                }
                showPostProgress()
            }
        }

        wallpaperTv.setOnClickListener {
            val map = hashMapOf<String, String>()
            // If LoginService is missing, the null uid's toString gives the text null.
            map["uid"] = Axis.getService(LoginService::class.java)?.getUid().toString() + ""
            map["country"] = Axis.getService(CommonService::class.java)?.getCountry() ?: ""
            map["from"] = "custom_template"
            StatsReporter.getInstance().reportEvent("VideoLiveWallpaperClick", "", map)

            // Saving runs in the background, so a click before it finishes, or after it failed,
            // shows the error toast instead of opening the cropper.
            if (!TextUtils.isEmpty(savedPath) && isSaved && savedPath?.let { File(it) }?.exists() == true) {
                val path = savedPath!!
                cropVideo(path)
            } else {
                ToastUtil.showError(R.string.str_live_wallpaper_fail)
            }
        }
    }

    private fun showPostProgress() {
        // The dialog is created once and reused; every call resets the message, zeroes the
        // progress and replaces the cancel listener.
        if (progressDialog == null) {
            progressDialog = CommonProgressDialog(this)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        progressDialog?.setMessage("Posting")
        progressDialog?.setProgress(0)
        // Cancelling closes the dialog, shows a toast and asks the view model to cancel the post.
        progressDialog?.setOnCancelListener {
            dismissPostProgressDialog()
            ToastUtil.show("canceled~")
            viewModel.cancelPost()
        }
        if (progressDialog?.isShowing != true) {
            progressDialog?.show()
        }
    }

    private fun dismissPostProgressDialog() {
        // Any exception thrown by dismiss is swallowed.
        if (progressDialog?.isShowing == true) {
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    private fun onUpdatePostProgressDialog(progress: Int) {
        // Skips the update when the dialog exists but is hidden, or when the activity is
        // destroyed; with no dialog, the safe call below does nothing.
        if (progressDialog?.isShowing == false)
            return
        if (isDestroyed)
            return
        progressDialog?.setProgress(progress)
    }

    private fun showPostFail(resultCode: Int) {
        ToastUtil.showError(R.string.material_video_post_fail)
    }

    private fun setShareListener() {
        shareHelper?.setItemClickListener(View.OnClickListener {
            // The clicked view's tag picks the stats value, for example "Tiktok" gives "tictok". A
            // missing or unknown tag gives an empty string.
            val platform = it?.tag as? String ?: ""
            // 上报：分享点击事件
            val shareFrom = when (platform) {
                "Tiktok" -> "tictok"
                "Facebook" -> "facebook"
                "WhatsApp" -> "whatsApp"
                "Instagram" -> "instagram"
                "Messenger" -> "messenger"
                "Other" -> "other"
                else -> ""
            }
            val data = HashMap<String, String>()
            data["bgVideoId"] = postParam?.bgVideoId?.toString() ?: ""
            data["from"] = shareFrom
            StatsReporter.getInstance().reportEvent("TmpResultShareClick", "", data)
        })
    }

    /**
     * Set just before the cropper opens and read again in onActivityResult as the crop output
     * location.
     */
    private var cropPath: String? = null

    private fun cropVideo(sourcePath: String) {
        val videoOptionWH: Array<Int>? =
            Axis.getService(WallpaperService::class.java)?.getVideoOptionWH(
                ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight()
            )
        // 554 by 960 is used unless WallpaperService returns at least two values; the else branch
        // sets the same defaults again.
        var w = 554
        var h = 960

        if (videoOptionWH != null) {
            if (videoOptionWH.size > 1) {
                w = videoOptionWH[0]
                h = videoOptionWH[1]
            }
        } else {
            w = 554
            h = 960
        }
        Logger.info(" VideoShareSetWallpaper crop final w = $w, h = $h")
        // The crop path is stored in a field because the result comes back asynchronously; request
        // code 888 must match the check in onActivityResult.
        cropPath = getCropResultPath(sourcePath)
        Axis.getService(IMediaPicker::class.java)
            ?.startVideoCropperForResult(
                this, sourcePath, cropPath, 2000L,
                30000L, w, h, 0, 3,
                888
            )
    }

    /**
     * An empty source gives "". Legacy storage uses the .wallpaperVideo cache directory. Otherwise
     * the temp cache directory is used, falling back to the app's filesDir when temp is missing
     * and mkdirs fails. The file name is the current milliseconds plus .mp4.
     */
    private fun getCropResultPath(sourcePath: String?): String {
        if (TextUtils.isEmpty(sourcePath))
            return ""
        val path: String
        path = if (MediaSaver.isLegacyStorage()) {
            val dirFile = AppCacheFileUtil.getCacheDir(".wallpaperVideo")
            File(dirFile, "${System.currentTimeMillis()}.mp4").absolutePath
        } else {
            var tmpFile = AppCacheFileUtil.getCacheDir("temp")
            if (!tmpFile.exists()) {
                if (!tmpFile.mkdirs()) {
                    tmpFile = RuntimeContext.getApplicationContext().filesDir
                }
            }
            File(tmpFile, "${System.currentTimeMillis()}.mp4").absolutePath
        }
        return path
    }

    /**
     * Does nothing when cropPath is empty. It inserts the crop into MediaStore on a background
     * thread, then on the main thread sets the wallpaper from the returned uri. If the insert
     * returned null, it falls back to the raw path.
     */
    private fun andTenSetWallpaper(service: WallpaperService) {
        if (!TextUtils.isEmpty(cropPath)) {
            showLoadingView()
            ThreadUtils.runOnBackground {
                val uri =
                    MediaSaver.saveToMediaStore(cropPath, File(cropPath!!).name, ".wallpaperVideo")
                ThreadUtils.runOnMainThread {
                    hideLoadingView()
                    if (uri != null) {
                        service.setVideoWallpaper(this@CustomTmpResultActivity, uri.toString(), 0f)
                    } else {
                        service.setVideoWallpaper(this@CustomTmpResultActivity, cropPath!!, 0f)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment added in initData also receives every result, since it is forwarded before
        // the request code is checked.
        resultFragment?.onActivityResult(requestCode, resultCode, data)
        // Only request 888 is handled, and only when the cropper result parses to non-null and the
        // activity is still alive.
        if (requestCode == 888) {
            val r = Axis.getService(IMediaPicker::class.java)
                ?.parseVideoCropResult(requestCode, resultCode, data)
            if (r != null && !isDestroyed) {
                if (MediaSaver.isLegacyStorage()) {
                    cropPath?.let {
                        Axis.getService(WallpaperService::class.java)
                            ?.setVideoWallpaper(this, it, 0f)
                    }
                } else {
                    Axis.getService(WallpaperService::class.java)?.let {
                        andTenSetWallpaper(it)
                    }
                }
            }
        }
    }

    /**
     * 从TT分享返回
     */
    private val stayInTTReceiver = StayInTTReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(stayInTTReceiver, StayInTTReceiver.createIntentFilter())
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(stayInTTReceiver)
    }

    /**
     * 将合成结果到到相册
     */
    private fun saveToDICM() {
        // Request code 925 is used for the permission prompt; without permission the method
        // returns with no toast and nothing saved.
        if (!PermissionUtil.checkStoragePermission(
                this,
                925
            )) {
            return
        }
        // On legacy storage the result is copied into the result_video cache directory under the
        // name from BasicConfig, then media-scanned so the gallery sees it.
        if (MediaSaver.isLegacyStorage()) {
            val dirFile = AppCacheFileUtil.getCacheDir("result_video")

            val videoPath = postParam?.effectResultVideoPath

            if (videoPath == null || !File(videoPath).exists()) {
                dicmSaveFail()
                return
            }
            if (dirFile == null || !dirFile.exists()) {
                dicmSaveFail()
                return
            }

            // This check comes after the existence checks, so a missing source or directory still
            // shows the failure toast on a repeat call.
            if (isSaved) return
            val videoFilenName = BasicConfig.getVideoFilenName()

            val savedPathFile = File(dirFile, videoFilenName)

            try {
                val saveResult = FileUtils.copyFile(
                    videoPath,
                    savedPathFile.absolutePath
                )
                // A false result from copyFile leaves isSaved false without a toast; only an
                // IOException reaches the failure path.
                if (saveResult) {
                    val context = RuntimeContext.getApplicationContext()
                    scanMediaFile(context, savedPathFile)
                    isSaved = true
                    savedPath = savedPathFile.absolutePath
                }
            } catch (e: IOException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                isSaved = false
                dicmSaveFail()
            }
        } else {
            // On scoped storage savedPath points at the original result file. isSaved is set
            // before the MediaStore insert, and the insert's return value is not checked.
            savedPath = postParam?.effectResultVideoPath
            if (!MediaSaver.isFileValid(savedPath)) {
                dicmSaveFail()
                return
            }
            if (isSaved) return
            savedPath?.let {
                if (!TextUtils.isEmpty(it)) {
                    isSaved = true
                    MediaSaver.saveToMediaStore(it, File(it).name, "result_image")
                }
            }
        }
    }

    private fun dicmSaveFail() {
        // Posted to the main handler because saveToDICM runs on a background task.
        ThreadUtils.getMainHandler().post(Runnable {
            ToastUtil.showError(R.string.str_save_video_fail)
        })
    }

    private fun isTouristsShow(): Boolean {
        // Returns false when ABTestService is unavailable, which keeps the login redirect in
        // force.
        val curAbInfo =
            Axis.getService(ABTestService::class.java)?.getCurAbInfo() ?: return false
        return curAbInfo.postMoment == 1 &&
                Axis.getService(LoginService::class.java)?.isLogin() != true
    }

}

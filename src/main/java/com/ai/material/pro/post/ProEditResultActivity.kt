/*
 * Shows the result screen for a finished pro-edit video: it embeds a preview fragment, saves or
 * registers the result video in shared media storage on a background coroutine, and offers
 * posting, sharing and setting the video as a live wallpaper. Posting goes through
 * ProEditPostViewModel, whose progress callback drives a progress dialog and whose
 * materialUploadResult LiveData picks the toast and the post button's state. The wallpaper flow
 * depends on the save: saveToDICM sets hasSaved and saveFilePath, the wallpaper button crops that
 * file through the media picker, and onActivityResult hands the cropped file to the wallpaper
 * service. Storage handling branches throughout on MediaSaver.useScopedStorage().
 */
package com.ai.material.pro.post

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.share.StayInTTReceiver
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import com.ai.material.proeditorimpl.R
import com.ai.wallpaper.WallpaperService
import com.appsflyer.AppsFlyerLib
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.mobile.config.BasicConfig

import kotlinx.android.synthetic.main.pro_activity_edit_result.*

import app.filecache.scanMediaFile
import f.s.layout.ScreenUtils
import app.common.util.media.MediaSaver
import app.common.util.permission.PermissionUtil
import app.common.util.thread.ThreadUtils
import app.stats.StatsReporter
import app.util.permission.ToastUtil
import app.log.Logger
import app.media.util.FileUtils
import tv.athena.util.coroutines.CoroutinesHelper

import java.io.File
import java.io.IOException

import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask

class ProEditResultActivity : BizBaseActivity() {
    companion object {
        /**
         * Intent extra key under which launch stores the ProMaterialPostParam; initData reads it
         * back with getSerializableExtra, so both sides must use this constant.
         */
        const val EXT_POST_PARAM = "video_local_path"
        /**
         * Request code that onActivityResult matches to recognise the cropper's result; results
         * with other codes are only forwarded to the header fragment.
         */
        private const val MEDIA_VIDEO_CROP_REQUEST_CODE = 888

        /**
         * 编辑结果视频显示
         * @param postParam 后台上传参数
         */
        @JvmStatic
        fun launch(context: Context, postParam: ProMaterialPostParam) {
            val starter = Intent(context, ProEditResultActivity::class.java)
            // The param travels as a Serializable extra, which is how initData reads it.
            starter.putExtra(EXT_POST_PARAM, postParam)
            context.startActivity(starter)
        }

        /**
         * Shortest clip the cropper accepts, 2 * 1000 = 2000 ms, passed together with
         * VIDEO_MAX_DURATION to startVideoCropperForResult.
         */
        private const val VIDEO_MIN_DURATION: Long = 2 * 1000

        /**
         * 动态壁纸最大时长 30000 ms
         */
        private const val VIDEO_MAX_DURATION = (30 * 1000).toLong()
        /**
         * Request code handed to the storage permission check at the start of saveToDICM.
         */
        const val REQUEST_CODE_SD = 925
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private val stayInTTReceiver = StayInTTReceiver()
    /**
     * Created on first use and scoped to this activity through ViewModelProvider, so it outlives
     * configuration changes.
     */
    internal val viewModel by lazy {
        ViewModelProvider(this).get(ProEditPostViewModel::class.java)
    }

    /**
     * Output file chosen in cropVideo just before the cropper starts; onActivityResult reads it
     * back, so it stays null until a crop has been launched.
     */
    private var cropResultPath: String? = null
    private var mShareHelper: ProEditResultShareHelper? = null
    private var mPostProgressDialog: CommonProgressDialog? = null
    private var headerFragment: Fragment? = null
    /**
     * Set once the result video has been copied (scoped storage) or handed to MediaSaver (legacy
     * storage); it stops a second save and gates the wallpaper button.
     */
    private var hasSaved = false
    /**
     * Under scoped storage, the cache copy's path after a successful copy; otherwise the original
     * effectResultVideoPath. Wallpaper cropping starts from this file.
     */
    private var saveFilePath: String? = null
    private var momentWrap: MomentWrap? = null
    private var postParam: ProMaterialPostParam? = null

    override fun getLayoutId(): Int {
        return R.layout.pro_activity_edit_result
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Null when the activity was started without the extra; the post button then does nothing
        // and the scoped-storage save reports failure.
        this.postParam =
            intent.getSerializableExtra(EXT_POST_PARAM) as ProMaterialPostParam?
        this.mShareHelper?.setShareVideoPath(postParam?.effectResultVideoPath)
        val service: MaterialEditService? = Axis.getService(MaterialEditService::class.java)
        // Reuses the fragment restored into headerFl after recreation and only asks
        // MaterialEditService for a new one when none exists, so a recreated activity does not get
        // a second preview; with neither a restored fragment nor the service, the following !!
        // throws.
        headerFragment = supportFragmentManager.findFragmentById(R.id.headerFl)
            ?: service?.getMaterialLocalVideoResultFragment(
            null,
            postParam?.effectResultVideoPath
        )
        if (!headerFragment!!.isAdded) {
            supportFragmentManager.beginTransaction()
                .add(R.id.headerFl, headerFragment!!)
                .commit()
        }
        // The save runs on a background coroutine; its failures reach the user through
        // dicmSaveFail, which posts the toast to the main thread.
        val task = CoroutinesHelper.runInCoroutine {
            saveToDICM()
        }
        task.runOn(CoroutinesTask.BACKGROUND)
        task.start()
    }

    override fun initListener() {
        super.initListener()
        setShareListener()

        postTv.setOnClickListener {
            val param = postParam
            if (param != null) {
                StatsReporter.getInstance().onEvent("ProEditResultPostClick")
                val login = Axis.getService(LoginService::class.java)
                // A logged-out user goes to login unless isTouristsShow allows guest posting;
                // otherwise the dialog is shown and the upload starts.
                if (login != null && !login.isLogin && !isTouristsShow()) {
                    Axis.getService(LoginService::class.java)?.gotoLogin(this, "custom_tmp_result")
                } else {
                    showPostProgress()
                    viewModel.uploadProEditMaterial(param) {
                        // The callback's value is a fraction turned into a percent, e.g. 0.37f
                        // becomes 37; a null value becomes 0.
                        onUpdatePostProgressDialog(((it ?: 0f) * 100).toInt())
                    }
                }
            }
        }
        wallpaperTv.setOnClickListener {
            val map = HashMap<String, String>()
            // When LoginService is missing, the nullable uid's toString() yields the text "null".
            map["uid"] = Axis.getService(LoginService::class.java)?.uid.toString() + ""
            var country = ""
            val commonService = Axis.getService(CommonService::class.java)
            if (commonService != null) {
                country = commonService.country ?: ""
            }
            map["country"] = country
            map["from"] = "pro_custom_template"
            StatsReporter.getInstance().reportEvent("VideoLiveWallpaperClick", "", map)
            // Needs the saved copy: a non-empty path, hasSaved true and the file still on disk.
            // Since saving runs in the background, a tap before it finishes lands in the failure
            // toast.
            if (!TextUtils.isEmpty(saveFilePath) && hasSaved && (File(saveFilePath!!).exists())) {
                cropVideo(saveFilePath!!)
            } else {
                ToastUtil.showToast(R.string.str_live_wallpaper_fail)
            }
        }
        // Observed with the activity as lifecycle owner, so results arrive only while it is
        // active. A null result only closes the dialog.
        viewModel.materialUploadResult.observe(
            this,
            object : Observer<ProMaterialUploadResult> {
                override fun onChanged(result: ProMaterialUploadResult?) {
                    when {
                        result == null -> {
                            dismissPostProgressDialog()
                        }
                        // These five codes show the generic failure text with the code appended;
                        // any other code except 1 shows the server's message.
                        result.resultCode == -55 || result.resultCode == -44 || result.resultCode == -33
                                || result.resultCode == -22 || result.resultCode == -11 -> {
                            showPostFail(result.resultCode)
                            dismissPostProgressDialog()
                        }
                        result.resultCode == 1 -> {
                            ToastUtil.showSuccessToast(R.string.material_video_post_success)
                            postTv.setText(R.string.str_app_had_post_video)
                            // Disabling the button after success stops a second post of the same
                            // result.
                            postTv.isEnabled = false
                            dismissPostProgressDialog()
                        }
                        else -> {
                            ToastUtil.showToastText(result.tmpPostServerMsg)
                            dismissPostProgressDialog()
                        }
                    }
                }
            }
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView.setTitle("Save & Share")
        initToolbar(toolbarView)
        // The wallpaper button shows only when the A/B value videoWallpaper is 1; isWallpaperShow
        // uses !!, so ABTestService must be registered.
        wallpaperTv.visibility = if (isWallpaperShow()) View.VISIBLE else View.GONE
        // The helper is stored in mShareHelper; setShareListener and initData's setShareVideoPath
        // reach it through safe calls and do nothing while it is still null.
        with(ProEditResultShareHelper(this)) {
            mShareHelper = this
            setRecyclerView(share_recycler)
            initViewAndData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the preview fragment as well.
        headerFragment?.onActivityResult(requestCode, resultCode, data)

        if (requestCode == MEDIA_VIDEO_CROP_REQUEST_CODE) {
            val path = Axis.getService(IMediaPicker::class.java)
                ?.parseVideoCropResult(requestCode, resultCode, data)
            // A non-null path means the crop succeeded; the wallpaper then uses cropResultPath,
            // the target chosen in cropVideo, and the isDestroyed check skips this when the
            // activity is gone.
            if (path != null) {
                if (!isDestroyed) {
                    // With scoped storage the cache file is set directly; otherwise
                    // andTenSetWallpaper first inserts it into MediaStore.
                    if (MediaSaver.useScopedStorage()) {
                        if (cropResultPath != null) {
                            val wallpaperService: WallpaperService? =
                                Axis.getService(WallpaperService::class.java)
                            wallpaperService?.setVideoWallpaper(this, cropResultPath!!, 0f)
                        }
                    } else {
                        val wallpaperService: WallpaperService? =
                            Axis.getService(WallpaperService::class.java)
                        wallpaperService?.let {
                            andTenSetWallpaper(it)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceiver(
            stayInTTReceiver,
            StayInTTReceiver.createIntentFilter()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(stayInTTReceiver)
        // Closes a still-open post dialog so its window is not left attached to a destroyed
        // activity.
        dismissPostProgressDialog()
    }

    internal fun onUpdatePostProgressDialog(progress: Int) {
        // Updates are dropped when the dialog is absent, hidden or the activity destroyed, so
        // callbacks after cancel or teardown do nothing.
        if (mPostProgressDialog != null && mPostProgressDialog != null && mPostProgressDialog!!.isShowing && !isDestroyed) {
            mPostProgressDialog!!.setProgress(progress)
        }
    }

    private fun saveToDICM() {
        // Without storage permission the method returns silently, with no save and no toast.
        if (!PermissionUtil.checkStoragePermission(
                this,
                REQUEST_CODE_SD
            )
        ) {
            return
        }
        if (MediaSaver.useScopedStorage()) {
            // Scoped storage: the effect video is copied into the result_video cache directory
            // under a name from BasicConfig, then scanned so media apps can see it.
            val file = AppCacheFileUtil.getCacheDir("result_video")
            val targetPath = postParam?.effectResultVideoPath
            if (targetPath != null) {
                if (File(targetPath).exists() && (file != null && file.exists())) {
                    // This check comes after the existence checks, so a repeated call with a
                    // missing source still reports failure.
                    if (hasSaved) {
                        return
                    }
                    val filenName = BasicConfig.getVideoFilenName()
                    val targetFileFile = File(file, filenName)
                    try {
                        val success =
                            FileUtils.copyFile(targetPath, targetFileFile.absolutePath)
                        if (success) {
                            scanMediaFile(
                                RuntimeContext.getApplicationContext(),
                                targetFileFile
                            )
                            hasSaved = true
                            saveFilePath = targetFileFile.absolutePath
                        } else {
                            dicmSaveFail()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        // A failed copy leaves hasSaved false, so the wallpaper button keeps
                        // showing its failure toast.
                        hasSaved = false
                        dicmSaveFail()
                    }
                } else {
                    dicmSaveFail()
                }
            } else {
                dicmSaveFail()
            }
        } else {
            // Legacy storage: the original file is registered with MediaStore in place, and
            // saveFilePath points at it.
            saveFilePath = postParam?.effectResultVideoPath
            if (!MediaSaver.isFileValid(saveFilePath)) {
                dicmSaveFail()
                return
            }
            if (hasSaved) {
                return
            }
            if (TextUtils.isEmpty(saveFilePath)) {
                return
            }
            // hasSaved is set before saveToMediaStore runs and does not depend on its outcome.
            hasSaved = true
            MediaSaver.saveToMediaStore(
                saveFilePath!!,
                File(saveFilePath!!).name,
                "result_image"
            )
        }
    }

    private fun dicmSaveFail() {
        // Posted to the main handler because saveToDICM runs on a background coroutine.
        ThreadUtils.getMainHandler().post {
            ToastUtil.showToast(R.string.str_save_video_fail)
        }
    }

    private fun setShareListener() {
        mShareHelper?.setShareClickListener {
            // The platform comes from the clicked view's tag; a null view or a non-String tag
            // gives an empty string.
            val platform = it?.tag as? String ?: ""
            val map = HashMap<String, String>()
            map["id"] = postParam?.bid ?: ""
            map["platform"] = platform
            map["appsflyer_id"] =
                AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeContext.getApplicationContext())
            map["from"] = "pro_edit"
            StatsReporter.getInstance().reportEvent("MaterialShareBtnClick", "content", map)
        }
    }

    private val afDp: String
        get() {
            var afDeepLink = "afshare://share.example?action=main/main"
            momentWrap?.let {
                val lmomId = it.lMomId
                if (lmomId > 0) {
                    afDeepLink = "afshare://share.example?action=moment/preview^videoId=$lmomId"
                }
            }
            return afDeepLink
        }

    private fun showPostFail(resultCode: Int) {
        // For example, code -22 gives the failure text followed by " (-22)".
        ToastUtil.showToastText(resources.getString(R.string.material_video_post_fail) + " ($resultCode)")
    }

    internal fun showPostProgress() {
        // The dialog is built once and reused; outside touches do not close it, but cancelling it
        // dismisses it and calls viewModel.cancelPost, which stops the upload.
        if (null == mPostProgressDialog) {
            mPostProgressDialog = CommonProgressDialog(this)
            mPostProgressDialog!!.setCanceledOnTouchOutside(false)
        }
        mPostProgressDialog!!.setMessage("Posting")
        mPostProgressDialog!!.setOnCancelListener {
            dismissPostProgressDialog()
            ToastUtil.showDebugToast("canceled~")
            viewModel.cancelPost()
        }

        if (!mPostProgressDialog!!.isShowing()) {
            mPostProgressDialog!!.show()
        }
    }

    private fun dismissPostProgressDialog() {
        // Any exception from dismiss is ignored, so this cannot throw out of onDestroy or the
        // result observer.
        if (mPostProgressDialog != null && mPostProgressDialog!!.isShowing()) {
            try {
                if (mPostProgressDialog != null) {
                    mPostProgressDialog!!.dismiss()
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun cropVideo(pickerResult: String) {
        val wallpaperService = Axis.getService(WallpaperService::class.java)
        // The service suggests an output size from the screen size; without the service or with
        // fewer than two values the crop uses 554 x 960.
        val wh = wallpaperService?.getVideoOptionWH(
            ScreenUtils.getScreenWidth(),
            ScreenUtils.getScreenHeight()
        )
        var width = 554
        var height = 960
        if (wh != null) {
            if (wh.size > 1) {
                width = wh[0]
                height = wh[1]
            }
        }
        Logger.debug(" VideoShareSetWallpaper crop final w = $width, h = $height")
        val targetFilePath = getCropResultPath(pickerResult)
        // Stored before the cropper starts so onActivityResult knows which file the cropper wrote.
        cropResultPath = targetFilePath
        Axis.getService(IMediaPicker::class.java)?.startVideoCropperForResult(
            this,
            pickerResult,
            targetFilePath,
            VIDEO_MIN_DURATION,
            VIDEO_MAX_DURATION,
            width,
            height,
            0,
            3,
            MEDIA_VIDEO_CROP_REQUEST_CODE
        )
    }

    private fun getCropResultPath(pickerResult: String?): String {
        // An empty input yields an empty path.
        if (TextUtils.isEmpty(pickerResult)) return ""
        var targetFilePath: String
        if (MediaSaver.useScopedStorage()) {
            val wallpaperCacheDir: File = AppCacheFileUtil.getCacheDir(".wallpaperVideo")
            // Files are named by the current time in milliseconds with an .mp4 suffix, inside the
            // .wallpaperVideo cache directory under scoped storage.
            targetFilePath =
                wallpaperCacheDir.absolutePath + File.separator + "${System.currentTimeMillis()}.mp4"
        } else {
            var externalRootCacheDir: File = AppCacheFileUtil.getCacheDir("temp")
            // If the temp cache directory is missing and cannot be created, the app's internal
            // files directory is used instead.
            if (!externalRootCacheDir.exists() && !externalRootCacheDir.mkdirs()) {
                externalRootCacheDir = RuntimeContext.getApplicationContext().filesDir
            }
            val targetFile =
                File(externalRootCacheDir, "${System.currentTimeMillis()}.mp4")
            targetFilePath = targetFile.absolutePath
        }

        return targetFilePath
    }


    private fun andTenSetWallpaper(wallpaperService: WallpaperService) {
        if (!TextUtils.isEmpty(cropResultPath)) {
            showLoadingView()
            // The MediaStore insert runs off the main thread under a loading view; back on the
            // main thread the returned Uri is preferred, and the raw cropped path is used when the
            // insert gives null.
            ThreadUtils.runOnBackground(Runnable {
                val uri = MediaSaver.saveToMediaStore(
                    cropResultPath!!,
                    File(cropResultPath!!).name,
                    ".wallpaperVideo",
                )
                ThreadUtils.runOnMainThread(Runnable {
                    hideLoadingView()
                    if (uri != null) {
                        wallpaperService.setVideoWallpaper(
                            this@ProEditResultActivity,
                            uri.toString(),
                            0f
                        )
                    } else {
                        wallpaperService.setVideoWallpaper(
                            this@ProEditResultActivity,
                            cropResultPath!!,
                            0f
                        )
                    }
                })
            })
        }
    }

    private fun isWallpaperShow(): Boolean {
        return Axis.getService(ABTestService::class.java)!!.curAbInfo.videoWallpaper == 1
    }

    internal fun isTouristsShow(): Boolean {
        var postMoment = 0
        Axis.getService(ABTestService::class.java)?.let {
            if (it.curAbInfo != null) {
                postMoment = it.curAbInfo.postMoment
            }
        }
        // Guest posting is allowed only when the A/B value postMoment is 1 and the user is not
        // logged in; a missing service or A/B info counts as 0.
        val isTourists = (postMoment == 1) && (Axis.getService(LoginService::class.java)
            ?.isLogin != true)
        return isTourists
    }

}

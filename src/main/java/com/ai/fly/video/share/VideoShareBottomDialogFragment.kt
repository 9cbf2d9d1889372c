/*
 * Shows a bottom-anchored dialog that lets the user share, save, copy the link of, delete, report
 * or set as wallpaper a single video moment passed in through the fragment arguments. onCreate
 * reads the source tag and the MomentWrap and hands the moment to a fragment-scoped
 * VideoShareViewModel. initView checks which share apps are present and shows or hides buttons,
 * and initData loads the remembered channel list into the adapter and fetches a short link for
 * non-local videos. Clicks become numeric action codes through viewModel.handleAction, and the
 * model reports back through LiveData: download status drives a progress dialog, and a finished
 * file path goes to shareToChannel, which uses the same action code to pick the share call. The
 * wallpaper action saves the video, opens a cropper, and onActivityResult sets the cropped file as
 * a video wallpaper, while every share click also fires several analytics events.
 */
package com.ai.fly.video.share

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ui2.BaseDialogFragment2
import app.share.ShareHelper
import app.dialog.AlertDialogHolder
import app.livedata.Result
import app.moment.holder.MomentSlot
import app.moment.holder.ToggledMoment
import app.moment.preview.VideoPreviewViewModel2
import app.net.VideoShareViewModel
import app.video.model.empty.ShortLinkResponse
import analytics.StatisticsReporter
import com.ai.fly.stat.report.VideoStatisticHelper
import f.s.layout.ScreenUtils
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ShareService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.R
import com.ai.wallpaper.WallpaperService
import com.bi.basesdk.AppService
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.mobile.util.DimenConverter
import kotlinx.android.synthetic.main.layout_video_share_bottom_dialog.*
import app.common.util.media.MediaSaver
import app.common.util.thread.ThreadUtils
import app.common.util.ActivityUtils
import app.util.permission.ToastUtil
import app.common.util.helper.network.LoginStatus
import app.stats.StatsReporter
import app.log.Logger
import org.greenrobot.eventbus.EventBus
import tv.athena.core.axis.Axis
import java.io.File

/**
 * 分享视频对话框
 *
 * */
class VideoShareBottomDialogFragment : BaseDialogFragment2(), View.OnClickListener {

    /**
     * Builds the fragment with the source tag and moment in its arguments and shows it; a null
     * momentWrap shows nothing at all. The two argument keys must match the ones read back in
     * onCreate.
     */
    companion object Factory {
        @JvmStatic
        fun showShareDialog(fragmentManager: FragmentManager, fromSource: String, momentWrap: MomentWrap?) {
            momentWrap?.run {
                val fragment = VideoShareBottomDialogFragment()
                val bundle = Bundle()
                bundle.putString("key_preview_source", fromSource)
                bundle.putSerializable("key_moment", momentWrap)
                fragment.arguments = bundle
                // Goes through the overridden show below, which commits with state loss allowed.
                fragment.show(fragmentManager, "VideoShareBottomDialogFragment")
            }
        }
    }

    /**
     * Assigned in onCreate because every observer, click handler and helper in this class reads
     * it.
     */
    private lateinit var viewModel: VideoShareViewModel

    /**
     * True when the model reports the moment as the user's own or as a local video; it shows
     * delete and hides report.
     */
    var isSelfVideo = false
    var canSetWallpaper = false

    /**
     * Filled from the arguments in onCreate and copied into viewModel.moment; supplies the id for
     * stats maps and the payload of the delete and report events.
     */
    var momentWrap: MomentWrap? = null

    /**
     * Last short-link payload delivered by shortLinkStatus. It stays null for local videos, which
     * never fetch, and until the fetch returns; getVideoInfoText then yields null.
     */
    private var videoInfo: ShortLinkResponse.ShortLinkData? = null

    /**
     * Output file picked in startVideoCrop for the cropper to write into; onActivityResult and
     * downloadWallpaperVideo read it back after the crop. It is only ever assigned non-null
     * strings, empty when the input path was empty.
     */
    private var wallpaperPath: String? = null

    /**
     * Created lazily by showSaveProgress and reused; closed on download success, failure, cancel
     * and in onDestroy.
     */
    var saveProgressDialog: CommonProgressDialog? = null

    /**
     * Built on the first showLoadingDialog call and set back to null by its own onDismiss
     * callback, so the next call builds a fresh one.
     */
    private var loadingDialog: ProgressLoadingDialog? = null

    /**
     * Created in initView; the adapter?. calls elsewhere do nothing while it is still null.
     */
    private var adapter: VideoShareAdapter? = null

    /**
     * 是否安装了facebook客户端
     */
    private var isFacebookInstalled = true

    /**
     * Like the flag above, it starts as true and is overwritten by its check in initView.
     */
    private var isInstagramInstalled = true

    private var isWhatsappInstalled = true

    private var isMessengerInstalled = true

    /**
     * Unlike the other flags, this one comes from ShareHelper.isSupported rather than from a
     * package lookup.
     */
    private var isTiktokInstalled = true

    /**
     * Each check stores one package lookup in its flag. They run once in initView, so an app
     * installed while the dialog is open is seen only the next time the dialog is shown.
     */
    private fun checkFacebookInstalled() {
        val fb = "com.facebook.katana"
        isFacebookInstalled = ActivityUtils.isAppInstalled(fb, 0)
    }

    private fun checkInstagramInstalled() {
        val pkg = "com.instagram.android"
        isInstagramInstalled = ActivityUtils.isAppInstalled(pkg, 0)
    }

    private fun checkMessengerInstalled() {
        val pkg = "com.facebook.orca"
        isMessengerInstalled = ActivityUtils.isAppInstalled(pkg, 0)
    }

    /**
     * Availability for this channel is decided by ShareHelper, not by a package name.
     */
    private fun checkTiktokInstalled() {
        isTiktokInstalled = ShareHelper.isSupported()
    }

    private fun checkWhatsappInstalled() {
        val pkg = "com.whatsapp"
        isWhatsappInstalled = ActivityUtils.isAppInstalled(pkg, 0)
    }

    /**
     * Set from the key_preview_source argument in onCreate; it drives getStatisticsSource,
     * reportVideoShare and the sourceFrom field of every stats map.
     */
    var sourceFrom: String = "none"//moment来源

    /**
     * Requests the short link only for non-local videos, then fills the adapter from the share
     * list that ShareService has recorded. When the app service exists and reports a non-VFly
     * package, the Tiktok entry is dropped from a copy of the list. When the app service is
     * missing, the elvis branch sets the list unfiltered. When ShareService itself is missing, the
     * adapter gets no data.
     */
    override fun initData() {
        super.initData()
        if (!viewModel.isTypeLocal()) {
            viewModel.fetchShortLink()
        }
        Axis.getService(ShareService::class.java)?.run {
            // 获取之前记录过的
           val shareList= getShareList(null)
           // 非VFly包时移除tiktok入口
           Axis.getService(AppService::class.java)?.run {
               if (!isVFlyPkg()) {
                   // toMutableList makes a new list, so the removal leaves the list returned by
                   // ShareService unchanged; remove drops only the first "Tiktok" entry.
                   val tempList = shareList.toMutableList()
                   tempList.remove("Tiktok")
                   adapter?.setNewData(tempList)
               } else {
                   adapter?.setNewData(shareList)
               }
           }?:adapter?.setNewData(shareList)
        }
    }

    /**
     * Wires the five buttons to onClick, subscribes to the view model's LiveData streams for this
     * fragment's lifecycle, and installs the per-channel click handler on the adapter.
     */
    override fun initListener() {
        copyLinks.setOnClickListener(this)
        saveToDcim.setOnClickListener(this)
        deleteVideo.setOnClickListener(this)
        reportVideo.setOnClickListener(this)
        wallpaperVideo.setOnClickListener(this)

        // Every delivery, null included, hides the loading view and replaces videoInfo.
        // getVideoInfoText reads videoInfo when a channel needs share text.
        viewModel.shortLinkStatus.observe(this, object : Observer<ShortLinkResponse.ShortLinkData> {
            override fun onChanged(data: ShortLinkResponse.ShortLinkData?) {
                hideLoadingView()
                videoInfo = data
            }
        })

        // Download flow for the file to share. Status 3 opens the progress dialog, 1 updates it, 0
        // closes it and passes the file path to shareToChannel, and 2 closes it and shows the
        // error message or a fallback string. Any other status is ignored.
        viewModel.downloadStatus.observe(this, object : Observer<Result> {

            override fun onChanged(result: Result?) {
                if (result == null) {
                    return
                }
                when (result.status) {
                    3 -> {
                        showSaveProgress()
                    }
                    1 -> {
                        // Scales floatValue by 100 and truncates, so 0.427 becomes 42.
                        val progress = (result.floatValue * 100).toInt()
                        onUpdateSaveProgressDialog(progress)
                    }
                    0 -> {
                        dismissSaveProgressDialog()
                        val path = result.stringValue
                        // A null path ends here silently, after the dialog has already been
                        // closed.
                        path?.run {
                            // actionType is read when the result arrives, so it holds the last
                            // handleAction code, or 0 if the user cancelled in the progress
                            // dialog, and 0 matches no branch in shareToChannel.
                            shareToChannel(path, viewModel.actionType)
                        }
                    }
                    2 -> {
                        dismissSaveProgressDialog()
                        val message = result.error?.message ?: getString(R.string.str_video_download_fail_please_retry)
                        ToastUtil.showText(message)
                    }
                    else -> {
                    }
                }
            }
        })

        // Separate flow for the shareInsStatus stream. Status 1 shows the loading dialog with
        // stringValue as its text, 0 hides it and passes stringValue to shareToInstagramApp, and 2
        // hides it and shows stringValue as a toast.
        viewModel.shareInsStatus.observe(this, object : Observer<Result> {
            override fun onChanged(result: Result?) {
                if (result == null) {
                    return
                }
                when (result.status) {
                    1 -> {
                        showLoadingDialog(result.stringValue)
                    }
                    0 -> {
                        hideLoadingDialog()
                        viewModel.shareToInstagramApp(activity, result.stringValue)
                    }
                    2 -> {
                        hideLoadingDialog()
                        ToastUtil.showText(result.stringValue)
                    }
                }
            }
        })

        // One saveStatus stream serves two actions, told apart by the current actionType. Code 5
        // only shows a success or failure toast. Code 17 starts the cropper with the saved path in
        // pair.second, and it shows the wallpaper failure toast when saving failed or the path is
        // empty. Any other code ignores the result.
        viewModel.saveStatus.observe(this, object : Observer<Pair<Boolean, String>> {
            override fun onChanged(pair: Pair<Boolean, String>?) {
                if (pair == null) {
                    return
                }

                if (viewModel.actionType == 5) {
                    if (pair.first)
                        ToastUtil.showSuccess(R.string.str_save_success)
                    else
                        ToastUtil.showError(R.string.str_save_image_fail)
                }else if (viewModel.actionType == 17){
                    if (pair.first && !TextUtils.isEmpty(pair.second)) {
                        // activity?.run only checks that the fragment still has an activity;
                        // startVideoCrop launches the cropper from this fragment.
                        activity?.run {
                            startVideoCrop(pair.second)
                        }
                    }else{
                        ToastUtil.showError(R.string.str_live_wallpaper_fail)
                    }

                }
            }
        })

        // Null values are skipped; true and false each pick a toast.
        viewModel.copySuccess.observe(this, Observer<Boolean> { b ->
            if (b == null) return@Observer
            if (b) {
                ToastUtil.showSuccess(R.string.copy_links_tips)
            } else {
                ToastUtil.showError(R.string.str_share_fail)
            }
        })

        // Each item is a channel name from the share list. Clicks while offline stop before any
        // stats or saving. Each known channel checks its install flag, sends stats as
        // VideoPreviewShare for online moments or videoLookShare for local ones, then passes that
        // channel's action code to handleAction; shareToChannel later uses the code once a file
        // path arrives.
        adapter?.setOnItemChildClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            if (LoginStatus.getNetworkType() == -1) {
                ToastUtil.showError(R.string.net_null)
                return@setOnItemChildClickListener
            }
            // A null item skips the channel switch but still reaches saveShareList below.
            val item: String? = adapter?.getItem(position) as String?
            item?.let {
                when (item) {
                    "WhatsApp" -> {
                        // Uses the flag set in initView. A missing app ends the click with a
                        // toast, so neither the stats nor saveShareList run.
                        if (!isWhatsappInstalled()) {
                            ToastUtil.showText(getString(R.string.str_whatsapp_is_not_installed))
                            return@setOnItemChildClickListener
                        }
                        if (!viewModel.isTypeLocal()) {
                            val map= HashMap<String, String>()
                            // A null moment reports its id as 0.
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "whatsapp"
                            // A missing CommonService puts the text "null" into the country field,
                            // because the nullable value goes through string interpolation.
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("VideoPreviewShare","content",map)

                            // 分享事件统计
                            reportVideoShare(momentWrap, "whatsapp")
                            // Online shares pass the moment, so logVideoShare also sends the
                            // server play-share event; reportVideoShare sends only when the source
                            // is the popular feed.
                            logVideoShare("whatsapp", false, momentWrap)
                        } else {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "whatsapp"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("videoLookShare","content",map)

                            // Local shares pass local=true and no moment, so the video id and the
                            // server event are skipped and the look-status event is sent instead.
                            logVideoShare("whatsapp", true, null)
                        }
                        // shareToChannel maps 8 to shareToWhatsapp2, with the short-link text
                        // attached.
                        viewModel.handleAction(8)
                    }

                    "Messenger" -> {
                        if (!isMessengerInstalled()) {
                            ToastUtil.showText(getString(R.string.str_messenger_is_not_installed))
                            return@setOnItemChildClickListener
                        }
                        if (!viewModel.isTypeLocal()) {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "messenger"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("VideoPreviewShare","content",map)

                            // 分享事件统计
                            reportVideoShare(momentWrap, "messenger")
                            logVideoShare("messenger", false, momentWrap)
                        } else {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "messenger"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("videoLookShare","content",map)

                            logVideoShare("messenger", true, null)
                        }
                        // shareToChannel maps 9 to shareToMessenger2.
                        viewModel.handleAction(9)
                    }
                    "Tiktok" -> {
                        // This flag comes from ShareHelper.isSupported, and initData already
                        // removes this entry from the list on non-VFly packages.
                        if (!isTiktokInstalled()) {
                            ToastUtil.showText(getString(R.string.str_tiktok_is_not_installed))
                            return@setOnItemChildClickListener
                        }
                        if (!viewModel.isTypeLocal()) {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "tiktok"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("VideoPreviewShare","content",map)

                            // 分享事件统计
                            reportVideoShare(momentWrap, "tiktok")
                            logVideoShare("tiktok", false, momentWrap)
                        } else {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "tiktok"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("videoLookShare","content",map)

                            logVideoShare("tiktok", true, null)
                        }
                        // shareToChannel maps 11 to shareToTikTok2.
                        viewModel.handleAction(11)
                    }
                    "Facebook" -> {
                        if (!isFacebookInstalled()) {
                            ToastUtil.showText(getString(R.string.str_facebook_is_not_installed))
                            return@setOnItemChildClickListener
                        }
                        if (!viewModel.isTypeLocal()) {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "facebook"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("VideoPreviewShare","content",map)

                            // 分享事件统计
                            reportVideoShare(momentWrap, "facebook")
                            logVideoShare("facebook", false, momentWrap)
                        } else {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "facebook"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("videoLookShare","content",map)

                            logVideoShare("facebook", true, null)
                        }
                        // shareToChannel maps 6 to shareToFacebook, with the short-link text
                        // attached.
                        viewModel.handleAction(6)
                    }
                    "Instagram" -> {
                        if (!isInstagramInstalled()) {
                            ToastUtil.showText(getString(R.string.str_instagram_is_not_installed))
                            return@setOnItemChildClickListener
                        }
                        if (!viewModel.isTypeLocal()) {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "instagram"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("VideoPreviewShare","content",map)

                            // 分享事件统计
                            reportVideoShare(momentWrap, "instagram")
                            logVideoShare("instagram", false, momentWrap)
                        } else {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "instagram"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("videoLookShare","content",map)

                            logVideoShare("instagram", true, null)
                        }
                        // shareToChannel maps 7 to shareToInstagram; its progress and result come
                        // back through the shareInsStatus observer.
                        viewModel.handleAction(7)

                    }
                    "Other" -> {
                        // This catch-all channel has no install check and reports its type as
                        // others.
                        if (!viewModel.isTypeLocal()) {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "others"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("VideoPreviewShare","content",map)

                            // 分享事件统计
                            reportVideoShare(momentWrap, "others")
                            logVideoShare("others", false, momentWrap)
                        } else {
                            val map= HashMap<String, String>()
                            map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                            map["shareType"] = "others"
                            map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                            map["sourceFrom"] = sourceFrom
                            StatsReporter.getInstance().onEvent("videoLookShare","content",map)

                            logVideoShare("others", true, null)
                        }
                        // shareToChannel maps 12 to shareToOtherApp2.
                        viewModel.handleAction(12)
                    }
                }}
            // Runs after every click that passes the install check, including unknown names and a
            // null item, and records the chosen name with ShareService; initData reads the list
            // back through getShareList.
            Axis.getService(ShareService::class.java)?.saveShareList(item)
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.layout_video_share_bottom_dialog
    }

    /**
     * The install checks run here, before the share list is filled. A moment counts as the user's
     * own when the model says so or when it is local. Copy link is hidden for local videos, which
     * never fetch a short link. The adapter is created here with a horizontal layout.
     */
    override fun initView(savedInstanceState: Bundle?) {
        checkFacebookInstalled()
        checkInstagramInstalled()
        checkWhatsappInstalled()
        checkMessengerInstalled()
        checkTiktokInstalled()

        isSelfVideo = if (viewModel.isOwnMoment()) {
            true
        } else {
            viewModel.isTypeLocal()
        }

        canSetWallpaper = viewModel.isVideoWallpaperEnabled()
        deleteVideo.visibility = if (isSelfVideo) View.VISIBLE else View.GONE
        reportVideo.visibility = if (isSelfVideo) View.GONE else View.VISIBLE
        copyLinks.visibility = if (viewModel.isTypeLocal()) View.GONE else View.VISIBLE
        wallpaperVideo.visibility = if (canSetWallpaper) View.VISIBLE else View.GONE

        //initRecyclerView
        adapter = VideoShareAdapter(activity)
        shareRecycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        shareRecycler.adapter = adapter
    }

    /**
     * 选取视频区间裁剪为动态壁纸
     */
    private fun startVideoCrop(videoPath: String) {
        // Asks the wallpaper service for a crop size based on the screen size, and falls back to
        // 554 by 960 when the service is missing or returns fewer than two values.
        val wallpaperService = Axis.getService(WallpaperService::class.java)
        val videoOptionWH = wallpaperService?.getVideoOptionWH(
            ScreenUtils.getScreenWidth(),
            ScreenUtils.getScreenHeight()
        )
        var width = 554
        var height = 960
        if (videoOptionWH != null && videoOptionWH.size > 1) {
            width = videoOptionWH[0]
            height = videoOptionWH[1]
        }
        Logger.info(" VideoShareSetWallpaper crop final w = $width, h = $height")
        // Kept in the field because the cropper writes to this path and onActivityResult reads it
        // back.
        wallpaperPath = createWallpaperPath(videoPath)
        // Request code 1224 must match the check in onActivityResult; nothing happens when the
        // media picker service is missing.
        Axis.getService(IMediaPicker::class.java)?.startVideoCropperForResult(
            this, videoPath, wallpaperPath, 2000L, 30000L, width, height, 0, 3, 1224
        )
    }

    /**
     * Names the file after the current time in milliseconds, so a call at 123456 gives 123456.mp4.
     * Under scoped storage it goes in the .wallpaperVideo cache dir. Otherwise it goes in the temp
     * cache dir, or in the app's files dir when temp neither exists nor can be created. An empty
     * input gives an empty path.
     */
    private fun createWallpaperPath(videoPath: String): String {
        if (TextUtils.isEmpty(videoPath)) {
            return ""
        }
        return if (MediaSaver.useScopedStorage()) {
            val dir = AppCacheFileUtil.getCacheDir(".wallpaperVideo")
            File(dir, "${System.currentTimeMillis()}.mp4").absolutePath
        } else {
            var dir = AppCacheFileUtil.getCacheDir("temp")
            if (!dir.exists() && !dir.mkdirs()) {
                dir = RuntimeContext.getApplicationContext().filesDir
            }
            File(dir, "${System.currentTimeMillis()}.mp4").absolutePath
        }
    }

    /**
     * Sends a downloaded file to the share call for actionType; a path that does not exist is only
     * logged. Codes 5 and 17 first request write-storage permission and then save through
     * saveToDcim, whose outcome returns through saveStatus. A code outside the table, such as the
     * 0 set on cancel, does nothing.
     */
    fun shareToChannel(filePath: String, actionType: Int) {
        if (!File(filePath).exists()) {
            Logger.error("file is null")
            return
        }
        when (actionType) {
            11 -> viewModel.shareToTikTok2(activity, filePath)
            12 -> viewModel.shareToOtherApp2(activity, filePath)
            // 17 and 5 run the same save and differ only in request code and in how the saveStatus
            // observer reacts to actionType; a denied permission opens the storage permission
            // dialog.
            17 -> requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 889, Runnable {
                viewModel.saveToDcim(filePath, sourceFrom)
            }, Runnable {
                showPermissionDialog(getString(R.string.permission_storage))
            })
            5 -> requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 887, Runnable {
                viewModel.saveToDcim(filePath, sourceFrom)
            }, Runnable {
                showPermissionDialog(getString(R.string.permission_storage))
            })
            6 -> viewModel.shareToFacebook(activity, filePath, getVideoInfoText())
            7 -> viewModel.shareToInstagram(filePath)
            8 -> viewModel.shareToWhatsapp2(activity, filePath, getVideoInfoText())
            9 -> viewModel.shareToMessenger2(activity, filePath)
        }
    }

    /**
     * Maps the entry source tag to an analytics category, for example enter_from_favor to user and
     * enter_from_popular to video. Unknown tags give null, and callers then leave out v2 and v4.
     */
    fun getStatisticsSource(): String? {
        return when {
            sourceFrom == "enter_from_status" -> "status"
            sourceFrom == "enter_from_category" -> "mixed"
            sourceFrom == "enter_from_popular" -> "video"
            sourceFrom == "enter_from_me" || sourceFrom == "enter_from_favor" || sourceFrom == "enter_from_message" -> "user"
            sourceFrom == "enter_from_push" -> "push"
            else -> null
        }
    }

    /**
     * Joins shareText and shortUrl with a space, so "hi" and "abc" give "hi abc". It returns null
     * until a non-empty short link has arrived. A null shareText is appended as the text "null".
     */
    fun getVideoInfoText() = if (TextUtils.isEmpty(videoInfo?.shortUrl)) {
        null
    } else {
        StringBuilder().append(videoInfo?.shareText).append(" ").append(videoInfo?.shortUrl).toString()
    }

    /**
     * The click handler uses these accessors, which return the flags set in initView.
     */
    fun isFacebookInstalled() = isFacebookInstalled

    fun isInstagramInstalled() = isInstagramInstalled

    fun isWhatsappInstalled() = isWhatsappInstalled

    fun isMessengerInstalled() = isMessengerInstalled

    fun isTiktokInstalled() = isTiktokInstalled

    /**
     * Sends the share report to the model only when the dialog was opened from the popular feed; a
     * null channel becomes an empty string.
     */
    private fun reportVideoShare(momentWrap: MomentWrap?, channel: String?) {
        if ("enter_from_popular" == sourceFrom) {
            Logger.info("VideoShareBottomDialogFragmentreportVideoShare")
            viewModel.reportShare(momentWrap, channel ?: "")
        }
    }

    /**
     * Builds the ServerVideoPlayShare event. v1 is the parameter's moment id, or the text "null"
     * when it is missing; v2 is the mapped source; v4 is the uid for category entries; v3 comes
     * from the momentWrap field rather than the parameter; v6 is the channel.
     */
    fun logServerVideoPlayShare(channel: String, momentWrap: MomentWrap?) {
        val params = HashMap<String, String>()
        //视频ID
        params["v1"] = "${momentWrap?.lMomId}"
        //视频来源
        getStatisticsSource()?.let {
            params["v2"] = it
            //作品流视频，加上发布者Id
            if (sourceFrom == "enter_from_category") {
                // The uid comes from the activity-scoped VideoPreviewViewModel2, and
                // requireActivity throws if the fragment is no longer attached.
                params["v4"] = "${ViewModelProviders.of(requireActivity()).get(VideoPreviewViewModel2::class.java).getUid()}"
            }
        }
        params["v3"] = VideoStatisticHelper.getStatisticFromStr(this.momentWrap)

        // 视频投放渠道
        params["v6"] = channel

        StatisticsReporter.getInstance().onEvent("ServerVideoPlayShare", "", params)
    }

    /**
     * Sends VideoShare for each share click, then one follow-up event: ServerVideoPlayShare for
     * online moments and VideoLookStatusShare for local ones. For local shares v1 is omitted and
     * v3 is the literal local. An online share with a null moment gets no follow-up event.
     */
    fun logVideoShare(channel: String, local: Boolean, momentWrap: MomentWrap?) {
        val params = HashMap<String, String>()
        //视频ID
        if (!local && momentWrap != null) {
            params["v1"] = "${momentWrap.lMomId}"
        }
        //视频来源
        getStatisticsSource()?.let {
            params["v2"] = it
            //作品流视频，加上发布者Id
            if (sourceFrom == "enter_from_category") {
                params["v4"] = "${ViewModelProviders.of(requireActivity()).get(VideoPreviewViewModel2::class.java).getUid()}"
            }
        }
        params["v3"] = if (local) {
            "local"
        } else {
            VideoStatisticHelper.getStatisticFromStr(momentWrap)
        }

        // 视频投放渠道
        params["v6"] = channel

        StatisticsReporter.getInstance().onEvent("VideoShare", "", params)

        if (!local && momentWrap != null) {
            logServerVideoPlayShare(channel, momentWrap)
        }

        if (local) {
            logLookStatusShare(channel)
        }
    }

    /**
     * Sends only the source and the channel, and leaves out v2 when the source tag has no mapping.
     */
    fun logLookStatusShare(channel: String) {
        val params = HashMap<String, String>()
        //视频来源
        getStatisticsSource()?.let {
            params["v2"] = it
        }

        // 视频投放渠道
        params["v6"] = channel

        StatisticsReporter.getInstance().onEvent("VideoLookStatusShare", "", params)
    }

    /**
     * Reuses one dialog. Each call resets the message and progress to 0 and sets the cancel
     * listener again, and show is skipped when the dialog is already visible, so repeated status-3
     * deliveries do not stack. Nothing happens without an activity.
     */
    private fun showSaveProgress() {
        if (activity == null) {
            return
        }

        if (saveProgressDialog == null) {
            saveProgressDialog = CommonProgressDialog(requireActivity()).apply {
                setCanceledOnTouchOutside(false)
            }
        }

        saveProgressDialog?.run {
            setMessage(R.string.loading)
            setProgress(0)
            // Cancelling resets actionType to 0, so a late success delivery matches no branch in
            // shareToChannel, and it stops the download in the model.
            setOnCancelListener(DialogInterface.OnCancelListener {
                dismissSaveProgressDialog()
                ToastUtil.showTip(R.string.str_app_cancel_generate)
                viewModel.actionType = 0
                viewModel.cancelDownload()
            })
            when (isShowing) {
                false -> show()
                else -> {}
            }
        }
    }

    /**
     * Progress is applied only while the dialog is showing and the fragment is still added.
     */
    private fun onUpdateSaveProgressDialog(progress: Int) {
        if (saveProgressDialog?.isShowing == true) {
            if (activity != null && isAdded) {
                saveProgressDialog?.setProgress(progress)
            }
        }
    }

    /**
     * Exceptions from dismiss are ignored, so callers such as onDestroy never fail here.
     */
    private fun dismissSaveProgressDialog() {
        if (saveProgressDialog?.isShowing == true) {
            try {
                saveProgressDialog?.dismiss()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Built on the activity, so it stays up after onClick dismisses this sheet right after the
     * call. Button 1 posts a ToggledMoment with the local flag and the moment on the default
     * EventBus, and this class deletes nothing itself. Button 0 only closes the dialog. Nothing is
     * shown when the activity is gone or finishing.
     */
    fun showDeleteConfirmDialog() {
        val context = activity
        if (context == null || context.isDestroyed || context.isFinishing) return
        val builder = AlertDialogHolder(context)
        builder.setCancelTextRes(R.string.btn_cancel)
        builder.setOkTextRes(R.string.btn_ok)
        builder.setMessageRes(R.string.delete_video_dialog_msg)
        builder.setOnButtonClickListener(DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            when (which) {
                0 -> {
                    dialog.dismiss()
                }
                1 -> {
                    dialog.dismiss()
                    // 通知删除
                    EventBus.getDefault().post(ToggledMoment(viewModel.isTypeLocal(), momentWrap))
                }
                else -> {
                }
            }
        })
        builder.show()
    }

    /**
     * Leaves the field set; only the dialog's onDismiss callback clears it.
     */
    private fun hideLoadingDialog() {
        loadingDialog?.hide()
    }

    /**
     * Builds the dialog once with msg as its text. Later calls reuse it, so a different msg does
     * not change the text shown. It is shown as a child of this fragment unless it is already
     * added and visible. Cancelling stops the watermark work in the model.
     */
    private fun showLoadingDialog(msg: String) {
        if (activity != null && !isDetached) {
            if (loadingDialog == null) {
                loadingDialog = ProgressLoadingDialog.Builder()
                    .width(DimenConverter.dip2px(activity, 170f))
                    .height(DimenConverter.dip2px(activity, 100f))
                    .text(msg)
                    .indeterminate(true)
                    .canceledOnTouchOutside(false)
                    .cancelable(true)
                    .build().apply {
                        setDialogListener(object : ProgressLoadingDialog.DialogListener {
                            override fun onCancel() {
                                viewModel.cancelWatermarkService()
                            }
                            override fun onDismiss() {
                                loadingDialog = null
                            }
                        })
                    }
            }
            if (loadingDialog?.isAdded != true || loadingDialog?.isVisible != true) {
                loadingDialog?.show(this, "SharingDialog")
            }
        }
    }

    /**
     * Hides the platform title divider if the dialog has one, and stretches the window to full
     * width with height fitting the content.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog
        if (null != dialog) {
            val dividerId = resources.getIdentifier("android:id/titleDivider", null, null)
            dialog.findViewById<View>(dividerId)?.setBackgroundColor(Color.TRANSPARENT)
            val window = dialog.window
            if (null != window) {
                //rootLayout宽度
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    /**
     * Handles only the cropper's 1224 result, and only when parseVideoCropResult returns a path
     * and the fragment is still added. The wallpaper is set from wallpaperPath, not from the
     * returned path. Under scoped storage the cache path is used directly; otherwise the file is
     * first copied into the media store on a worker thread.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1224) {
            val videoPath = Axis.getService(IMediaPicker::class.java)?.parseVideoCropResult(requestCode, resultCode, data)
            videoPath?.let{
                if(isAdded) {
                    if (MediaSaver.useScopedStorage()) {
                        // 直接使用沙箱路径设置动态壁纸
                        wallpaperPath?.let { path ->
                            val wallpaperService = Axis.getService(WallpaperService::class.java)
                            wallpaperService?.setVideoWallpaper(requireActivity(), path, 0F)
                        }
                    } else {
                        Axis.getService(WallpaperService::class.java)?.run {
                            // 在子线程中拷贝后设置壁纸
                            downloadWallpaperVideo(this)
                        }
                    }

                }
            }
        }
    }

    /**
     * copy to dcim file
     */
    fun downloadWallpaperVideo(wallpaperService: WallpaperService) {
        if (!TextUtils.isEmpty(wallpaperPath)) {
            showLoadingView()
            ThreadUtils.runInBackground(Runnable {
                // 这里在调用前已经判断是否为空才走的，故可以直接取用
                val uri = MediaSaver.saveToMediaStore(wallpaperPath, File(wallpaperPath).name, ".wallpaperVideo")
                ThreadUtils.runOnMain(Runnable {
                    if (!isAdded) return@Runnable
                    hideLoadingView()
                    if (uri != null) {
                        wallpaperService.setVideoWallpaper(requireActivity(), uri.toString(), 0F)
                    } else {
                        // wallpaperPath is only ever assigned non-null strings, so !! cannot throw
                        // once the earlier isEmpty check has passed.
                        wallpaperService.setVideoWallpaper(requireActivity(), wallpaperPath!!, 0F)
                    }
                })
            })
        }
    }

    /**
     * Every button, delete and report included, is blocked while offline. Save goes through
     * handleAction(5) for online moments and through downloadMoment for local ones. Delete logs,
     * opens the confirm dialog and dismisses. Report dismisses and posts MomentSlot, and wallpaper
     * logs and queues action 17.
     */
    override fun onClick(view: View?) {
        if (LoginStatus.getNetworkType() == -1) {
            ToastUtil.showError(R.string.net_null)
            return
        }
        when (view?.id) {
            R.id.copyLinks -> {
                dismissAllowingStateLoss()
                // The sheet is already dismissed, and local videos stop here without stats or a
                // copy.
                if (viewModel.isTypeLocal())
                    return
                val map= HashMap<String, String>()
                map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                map["sourceFrom"] = sourceFrom
                StatsReporter.getInstance().onEvent("VideoPreviewCopyLink","content",map)

                viewModel.copyLink()
            }

            R.id.saveToDcim -> {
                if (!viewModel.isTypeLocal()) {
                    val map= HashMap<String, String>()
                    map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                    map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                    map["sourceFrom"] = sourceFrom
                    StatsReporter.getInstance().onEvent("VideoPreviewSave","content",map)

                    viewModel.handleAction(5)
                } else {
                    val map= HashMap<String, String>()
                    map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                    map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                    map["sourceFrom"] = sourceFrom
                    StatsReporter.getInstance().onEvent("videoLookSave","content",map)

                    // Local videos call downloadMoment directly instead of handleAction, so this
                    // branch sets no action code.
                    viewModel.downloadMoment()
                }
            }
            R.id.deleteVideo -> {
                if (!viewModel.isTypeLocal()) {
                    val map= HashMap<String, String>()
                    map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                    map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                    map["sourceFrom"] = sourceFrom
                    StatsReporter.getInstance().onEvent("VideoPreviewDel","content",map)
                } else {
                    val map= HashMap<String, String>()
                    map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                    map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                    map["sourceFrom"] = sourceFrom
                    StatsReporter.getInstance().onEvent("videoLookDel","content",map)
                }
                showDeleteConfirmDialog()
                // The confirm dialog belongs to the activity, so dismissing this sheet right after
                // does not close it.
                dismissAllowingStateLoss()
            }
            R.id.reportVideo -> {
                dismissAllowingStateLoss()
                // Only the moment is posted; this class does nothing more for a report.
                EventBus.getDefault().post(MomentSlot(momentWrap))
            }
            R.id.wallpaperVideo -> {
                if (!viewModel.isTypeLocal()) {
                    val map= HashMap<String, String>()
                    map["videoId"] = "${momentWrap?.lMomId ?: 0}"
                    map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                    map["sourceFrom"] = sourceFrom
                    StatsReporter.getInstance().onEvent("VideoPreviewWallpaperClick","content",map)
                } else {
                    // Unlike the online event, the local-video event has no videoId field.
                    val map= HashMap<String, String>()
                    map["country"] = "${Axis.getService(CommonService::class.java)?.getCountry()}"
                    map["sourceFrom"] = sourceFrom
                    StatsReporter.getInstance().onEvent("VideoLookWallpaperClick","content",map)
                }
                viewModel.handleAction(17)
            }
        }
    }

    /**
     * Creates the fragment-scoped view model first because every other callback in this class
     * reads it. Missing arguments leave sourceFrom as none and momentWrap null, and the moment is
     * handed to the model either way.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(VideoShareViewModel::class.java)

        arguments?.let {
            sourceFrom = it.getString("key_preview_source") ?: "none"
            momentWrap = it.getSerializable("key_moment") as MomentWrap?
        }

        viewModel.moment=momentWrap
    }

    /**
     * Anchors the window at the bottom with the DialogAnimation style and a transparent
     * background, so the layout's own background is what shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

    /**
     * The save progress dialog is built on the activity, so it is closed here before this fragment
     * goes away.
     */
    override fun onDestroy() {
        dismissSaveProgressDialog()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adds and commits with commitAllowingStateLoss instead of a plain commit, so showing after
     * the host has saved its state does not throw; such a transaction can be lost on restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft: FragmentTransaction? = manager.beginTransaction()
        ft?.run { add(this@VideoShareBottomDialogFragment, tag) }
        ft?.run { commitAllowingStateLoss() }
    }
}

/*
 * An editor input that lets the user pick one image or video and turns the choice into a list of
 * frame paths. A click opens the media picker with the component id as the request code.
 * onActivityResult then either takes image paths directly or, for an .mp4, opens the cropper with
 * the sub id as the request code. The crop result starts background frame extraction into a vframe
 * folder under the key directory; the frames then fill mediaResources and the component is
 * deactivated on the UI thread. outputPath is set by cropVideo and read by extractFrames, so the
 * crop must come first.
 */
package com.yy.bi.videoeditor.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.SequenceFrameCfg

import com.zalsaza.mediarecord.MediaListener
import app.media.core.probe.MediaProbe
import app.jalvevan.JalveVan
import app.video.editor.FfmpegHelper
import app.media.util.AppUtil
import app.common.util.thread.ThreadUtils
import app.media.util.FileUtils

import java.io.File
import java.util.Locale

/**
 * 功能：裁剪的视频解析成帧图，或者用户选择帧图
 */
class InputFrameComponent(context: Context, container: ViewGroup, id: Int) :
        BaseInputComponent<ArrayList<String>>(context, container, id) {

    private var rootView: View? = null
    var titleView: TextView? = null
    var chooseView: ImageView? = null

    /**
     * 本地保留，用于提取帧图片
     */
    private var outputPath: String? = null

    /**
     * 裁剪视频后得到的帧序列资源
     */
    private val mediaResources = ArrayList<UriResource?>()

    /**
     * Returns the live list, not a copy, so callers see later clears and refills.
     */
    fun getMediaResources(): List<UriResource?> {
        return mediaResources
    }

    private fun isVideoPath(videoPath: String?): Boolean {
        // This is a substring match anywhere in the lowercased path, so both a.MP4 and
        // clip.mp4.jpg count as video.
        return videoPath != null && videoPath.lowercase(Locale.getDefault()).contains(".mp4")
    }

    /**
     * 开始选择图片或截视频
     *
     * @param cfg 帧序列所需帧的配置
     */
    private fun pickImageOrVideo(cfg: SequenceFrameCfg?) {
        // Defaults to 1000 when there is no config; the Long is narrowed to Int for the picker.
        val minVideoLen = cfg?.minVideoLen ?: 1000L
        mediaPicker?.justSingleMediaPickerForResult(
                getFragment(), getId().toInt(), arrayOf("jpg", "png", "mp4"), minVideoLen.toInt()
        )
    }

    /**
     * 截取视频
     */
    private fun cropVideo(videoPath: String, cfg: SequenceFrameCfg) {
        // The file name embeds id and subId; for example, id 3 and subId 7 give video_wtp3_7.mp4
        // under the key's resource path. extractFrames later reads this same path.
        outputPath = VideoEditOptions.getResAbsolutePath(getKey(), "video_wtp${getId().toInt()}_${getSubId().toInt()}.mp4")
        val inputBean = getInputBean()
        val videoWidth = inputBean.width
        val videoHeight = inputBean.height
        // Using subId as the request code routes the crop result to the else branch of
        // onActivityResult.
        mediaPicker.startVideoCropperForResult(
                getFragment(), videoPath, outputPath, cfg.minVideoLen, cfg.maxVideoLen,
                videoWidth, videoHeight, 0, getInputBean().aspectRatioType, getSubId().toInt()
        )
    }

    /**
     * 指定范围并提取所需帧数
     *
     * @param videoPath 视频路径
     * @param cfg       帧序列所需帧的配置
     */
    private fun extractFrames(videoPath: String?, cfg: SequenceFrameCfg?) {
        ThreadUtils.runOnBackground {
            if (getKey() != null) {
                val frameDir = getKey() + File.separator + "vframe"
                // A missing folder is created, and an existing one is emptied so that frames from
                // an earlier extraction do not mix in. If mkdirs fails the work stops without
                // deactivating.
                if (!File(frameDir).exists()) {
                    val dirsRes = File(frameDir).mkdirs()
                    if (!dirsRes) {
                        return@runOnBackground
                    }
                } else {
                    FileUtils.clearDirectory(frameDir, false)
                }
                val mediaInfo = MediaProbe.probe(videoPath, false)
                // Converts the duration to seconds. A failed probe yields 0 and stops the work
                // here.
                val videoDur = (mediaInfo?.durationMs ?: 0L) / 1000.0
                if (videoDur <= 0.0) {
                    return@runOnBackground
                }
                val ffmpegHelper = FfmpegHelper()
                ffmpegHelper.setMediaListener(object : MediaListener {
                    // On error the helper is released and deactivation is posted to the UI thread.
                    override fun onError(code: Int, message: String) {
                        ffmpegHelper.release()
                        deactivateOnMain()
                    }

                    override fun onProgress(progress: Float) {

                    }

                    // mediaResources is refilled before the helper is released and the component
                    // deactivated.
                    override fun onEnd() {
                        loadFrames(frameDir)
                        ffmpegHelper.release()
                        deactivateOnMain()
                    }

                    override fun onExtraInfo(what: Int, message: String) {}
                })
                // Duration divided by the number of configured frame paths, or by 1 without a
                // config; for example, a 10 s video with 5 frame paths gives 2.0. Frames are taken
                // from outputPath, while videoPath is only probed for duration.
                val fps = videoDur / (cfg?.framePathList?.size ?: 1)
                ffmpegHelper.extractFpsFrames(outputPath, fps.toFloat(), frameDir)
            }
        }
    }

    private fun loadPreview(uriList: List<String>?) {
        if (uriList.isNullOrEmpty()) return
        val uri = uriList[0]
        if (TextUtils.isEmpty(uri)) return
        chooseView?.let {
            // Disk and memory caching are off, so picking a new file at the same path shows its
            // current content.
            Glide.with(it).load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(it)
        }
    }

    private fun loadFrames(frameDir: String) {
        // Frames are ordered by file name. A folder that cannot be listed, or an empty one, leaves
        // mediaResources unchanged.
        val frames = File(frameDir).listFiles()?.sortedBy { it.name } ?: return
        if (frames.isEmpty()) {
            return
        }
        mediaResources.clear()
        for (frame in frames) {
            mediaResources.add(UriResource(Uri.fromFile(frame), 0, 1))
        }
    }

    private fun deactivateOnMain() {
        ThreadUtils.runOnUiThread {
            deactivate()
        }
    }

    override fun onBackPressed(showTip: Boolean): Boolean {
        // Leaving is allowed once something is selected or validation is ignored; otherwise the
        // tip may be shown and false is returned.
        if (getInputBean().selectData == null && !getInputBean().ignoreValid) {
            if (getInputBean() != null && showTip) {
                JalveVan.getInstance().toast.showText(getInputBean().tips)
            }
            return false
        }
        return true
    }

    override fun getView(): View? {
        return rootView
    }

    override fun bindInputBean(bean: InputBean) {
        titleView?.text = bean.title
    }

    /**
     * The title and root views share a listener throttled to 500 ms. inflateViews must run first,
     * or these views are null and get no listener.
     */
    override fun initListeners(context: Context) {
        val clickListener = View.OnClickListener {
            if (AppUtil.isThrottled(500)) return@OnClickListener
            val cfg = getInputBean()?.sequenceFrameCfg
            pickImageOrVideo(cfg)
        }
        titleView?.setOnClickListener(clickListener)
        rootView?.setOnClickListener(clickListener)
        // This click is not throttled, and it removes the root listener, which leaves the title as
        // the other trigger.
        chooseView?.setOnClickListener {
            val cfg = getInputBean()?.sequenceFrameCfg
            pickImageOrVideo(cfg)
            rootView?.setOnClickListener(null)
        }
    }

    override fun inflateViews(layoutInflater: LayoutInflater, container: ViewGroup) {
        rootView = layoutInflater.inflate(R.layout.video_editor_input_img, container, false)
        titleView = rootView?.findViewById(R.id.title_tv)
        chooseView = rootView?.findViewById(R.id.choose_tv)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Results with foreign request codes or a non-OK result code return false, leaving them to
        // other components.
        if (requestCode != getId().toInt() && requestCode != getSubId().toInt()) {
            return false
        }
        if (resultCode != Activity.RESULT_OK) {
            return false
        }
        if (requestCode == getId().toInt()) {
            // The list is cleared before parsing, so a failed parse leaves it empty.
            mediaResources.clear()
            val list = mediaPicker.parseImageResults(requestCode, resultCode, data) ?: return false
            mediaResources.addAll(list)
            if (mediaResources.isEmpty()) {
                return false
            }
            val firstAssetPath = mediaResources[0]?.uri?.path
            if (firstAssetPath.isNullOrEmpty()) {
                return false
            }
            if (isVideoPath(firstAssetPath)) {// 视频
                val config = getInputBean().sequenceFrameCfg
                if (config == null) {
                    return false
                }
                // For a video only the first picked item is used; the selection is completed later
                // by the crop result.
                cropVideo(firstAssetPath, config)
            } else {
                val assetPathStrArray = ArrayList<String>()
                for (uri in mediaResources) {
                    uri?.uri?.path?.let { assetPathStrArray.add(it) }
                }
                loadPreview(assetPathStrArray)
                setSelectData(assetPathStrArray)
                deactivate()
            }
        } else {
            val result = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
            val videoPath = result?.outputPath
            if (videoPath.isNullOrEmpty()) {
                return false
            }
            // The selected data here are the picked paths still held in mediaResources, not the
            // cropped output. loadFrames replaces mediaResources later, but the selected data stay
            // as set here.
            val paths = ArrayList<String>()
            for (uri in mediaResources) {
                uri?.uri?.path?.let { paths.add(it) }
            }
            loadPreview(paths)
            setSelectData(paths)
            // Extraction starts only when the cropped path looks like an .mp4; deactivation
            // happens when extraction ends or fails.
            if (isVideoPath(videoPath)) {
                extractFrames(videoPath, getInputBean().sequenceFrameCfg)
            }
        }
        return true
    }

}

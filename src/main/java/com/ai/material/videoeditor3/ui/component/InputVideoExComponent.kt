/*
 * Lets the user choose one mp4 clip or image for an input, crop it, and show the result as a
 * thumbnail. A tap goes through adsHandler, whose performAction either opens the media picker or
 * re-crops the kept source. The picker answers under primaryId, and handlePickedPath sends the
 * path to the video or image cropper, which answers under secondaryId. onActivityResult turns the
 * crop result into videoData, and updateVideoData then refreshes the thumbnail and reports the
 * change. onBeanChanged has to run before an image crop, because it sets cropImageFile, the output
 * file handed to the cropper.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.editor.ads.AdGatedHandler
import app.lyric.util.VeVideoUtils
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.VeCornerImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import saveme.Save
import java.io.File
import java.util.Locale

open class InputVideoExComponent(context: Context, container: ViewGroup) : BaseInputComponent<String>(context, container) {

    private var titleTv: TextView? = null
    private var chooseTv: VeCornerImageView? = null
    private var contentView: View? = null

    init {
        // createView ran inside the base constructor, before the initializers above reset these
        // fields to null, so the views are looked up again here.
        titleTv = rootView.findViewById(R.id.title_tv)
        chooseTv = rootView.findViewById(R.id.choose_tv)
        contentView = rootView
    }
    /**
     * Built on the first showPopup call and reused after that.
     */
    private var popupWindow: ImagePopupWindow? = null

    @Save
    @JvmField
    var sourcePath: String? = null
    @Save
    @JvmField
    var videoFile: File? = null
    @Save
    @JvmField
    var videoData: VideoData? = null
    @Save
    @JvmField
    var cropImageFile: File? = null

    // 待处理的文件路径，在 onResume 时处理
    private var pendingPath: String? = null

    /**
     * These two strings are passed to adsHandler.handleClick and matched again in performAction to
     * pick the action.
     */
    val chooseVideoType = "chooseVideo"
    val cropVideoType = "cropVideo"

    private val adsHandler = object : AdGatedHandler() {
        // fragment!! throws if the component has no fragment when the handler asks for a context.
        override fun getHostContext(): Context = fragment!!.requireContext()

        override fun getInputBean(): InputBean? = this@InputVideoExComponent.inputBean

        override fun isAdsEnabled(): Boolean {
            // Returns true only once some clip or image is already chosen.
            return videoData != null
        }

        override fun performAction(type: String) {
            when (type) {
                chooseVideoType -> {
                    // 点击后更新 Title
                    updateTitle(this@InputVideoExComponent.inputBean, skipAdCheck = true)
                    pickVideo()
                }
                cropVideoType -> {
                    // 裁剪操作
                    val data = videoData
                    if (data == null) {
                        pickVideo()
                        return
                    }
                    if (data.isVideo) {
                        sourcePath?.let { cropVideo(it) } ?: pickVideo()
                    } else {
                        sourcePath?.let { cropImage(it) } ?: pickVideo()
                    }
                }
            }
        }
    }

    override fun bindListeners() {
        // The title and the thumbnail share one listener: with nothing chosen it starts picking
        // through the ad gate, otherwise it opens the replace/crop popup anchored on the
        // thumbnail.
        val listener = View.OnClickListener { v ->
            if (videoData == null) {
                // 无视频：交给 adsHandler 处理
                adsHandler.handleClick(v, chooseVideoType)
            } else {
                // 有视频：直接显示弹窗
                chooseTv?.let { showPopup(it) }
            }
        }
        chooseTv?.setOnClickListener(listener)
        titleTv?.setOnClickListener(listener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_video_ex, container, false)
        titleTv = view.findViewById(R.id.title_tv)
        chooseTv = view.findViewById(R.id.choose_tv)
        contentView = view
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false so another component can take them; any code of ours
        // returns true even when the user cancelled and nothing was parsed.
        if (requestCode != primaryId && requestCode != secondaryId) {
            return false
        }

        if (requestCode == primaryId) {
            // 第一阶段：选择文件
            val pickedPath = mediaPicker.parseMediaResult(requestCode, resultCode, data)
            handlePickedPath(pickedPath)
        } else if (requestCode == secondaryId) {
            // 第二阶段：裁剪结果
            val cropResult = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
            // A video crop result takes precedence. With none, a RESULT_OK is taken as an image
            // crop, which is accepted only if the crop file was actually written.
            if (cropResult != null) {
                updateVideoData(VideoData.fromCropResult(cropResult))
            } else if (resultCode == Activity.RESULT_OK) {
                val resultFile = cropImageFile
                if (resultFile != null && resultFile.exists()) {
                    updateVideoData(VideoData(resultFile.absolutePath, false))
                }
            }
        }

        return true
    }

    override fun updateView() {
        videoData?.let { data ->
            updateUI(data.isVideo, data.filepath)
        }
    }

    fun pickVideo() {
        // Results come back under primaryId, which onActivityResult routes to handlePickedPath.
        mediaPicker.startMediaPickerForResult(
            fragment,
            inputBean.maxLength,
            inputBean.maxLength,
            arrayOf("mp4"),
            3,
            primaryId,
            false,
            false,
            0,
            9,
            ArrayList(),
            null
        )
    }

    private fun cropImage(path: String) {
        // Delete the old crop output first, unless it backs the current selection; otherwise the
        // exists() check on the crop result could accept a stale image when nothing new was written.
        cropImageFile?.let {
            if (it.exists() && videoData?.filepath != it.absolutePath) {
                it.delete()
            }
        }
        val inputBean = this@InputVideoExComponent.inputBean
        val option = VEImageCropperActivity.CropOption().apply {
            // Aspect and output size both come from the input's width and height, so the cropped
            // image has exactly the size the input asks for.
            aspectX = inputBean.width
            aspectY = inputBean.height
            outputX = inputBean.width
            outputY = inputBean.height
            outputFormat = 1
        }
        VEImageCropperActivity.start(
            fragment,
            Uri.fromFile(File(path)),
            Uri.fromFile(cropImageFile),
            option,
            secondaryId
        )
    }

    private fun cropVideo(path: String) {
        val inputBean = this@InputVideoExComponent.inputBean
        // The name comes from both ids, e.g. primaryId 5 and secondaryId 6 give
        // video_crop_5_6.mp4, so each component keeps its own output and a new crop overwrites the
        // last.
        val outputPath = resolveResourcePath("video_crop_${primaryId}_${secondaryId}.mp4")
        mediaPicker.startVideoCropperForResult(
            fragment,
            path,
            outputPath,
            inputBean.maxLength.toLong(),
            inputBean.width,
            inputBean.height,
            0,
            inputBean.aspectRatioType,
            true,
            secondaryId
        )
    }

    /** The chosen clip or image; null until one is picked. */
    val selectedMedia: VideoData? get() = videoData

    /** A tap on chosen media offers to replace or crop it. */
    fun onPreviewClick(anchor: View) = showPopup(anchor)

    /** A tap with nothing chosen starts picking, through the ad gate. */
    fun onAddClick() = adsHandler.handleClick(rootView, chooseVideoType)

    /**
     * validate reads the selection through this open method, so a subclass that overrides it also
     * changes what counts as filled.
     */
    open fun currentVideoData(): VideoData? {
        return videoData
    }

    private fun isMp4Path(path: String?): Boolean {
        // Case is ignored and null gives false: "clip.MP4" counts as mp4, while "a.jpg" or null do
        // not.
        return path?.lowercase(Locale.US)?.endsWith(".mp4") == true
    }

    private fun updateVideoData(data: VideoData) {
        videoData = data
        updateView()
        // videoData is set before the refresh and the event, so the UI and any listener both see
        // the new value.
        dispatchInputChangeEvent()
    }

    private fun handlePickedPath(pickedPath: String?) {
        // A cancelled or failed pick leaves sourcePath and the current selection untouched.
        if (pickedPath.isNullOrEmpty()) {
            return
        }
        // Kept so that a later crop from the popup can start again from the original.
        sourcePath = pickedPath
        if (isMp4Path(pickedPath)) {
            cropVideo(pickedPath)
        } else {
            cropImage(pickedPath)
        }
    }

    open fun setPendingPath(path: String?) {
        pendingPath = path
    }

    private fun updateTitle(bean: InputBean, skipAdCheck: Boolean) {
        if (skipAdCheck) {
            // Both branches show inputBean.title, not the passed bean's title; only the ad check
            // reads the bean.
            titleTv?.text = inputBean.title
            return
        }
        val adsManager = JalveVan.getInstance().editorBridge
        // When the editor bridge can intercept this input, the title becomes the watch-ad prompt
        // instead.
        val title = if (adsManager?.canIntercept(bean) == true) {
            getFormattedString(R.string.watch_ad_unlock)
        } else {
            inputBean.title
        }
        titleTv?.text = title
    }

    fun showPopup(anchor: View) {
        if (popupWindow == null) {
            popupWindow = ImagePopupWindow(appContext).apply {
                // The listeners capture the anchor from the first call, and that anchor is used
                // for every later popup click.
                onClickListener = object : ImagePopupWindow.ActionListener {
                    override fun onReplace(tag: Any?) {
                        adsHandler.handleClick(anchor, chooseVideoType)
                    }

                    override fun onCrop(tag: Any?) {
                        adsHandler.handleClick(anchor, cropVideoType)
                    }
                }
            }
        }
        popupWindow?.show(anchor)
    }

    open fun updateUI(isVideo: Boolean, filepath: String) {
        if (isVideo) {
            // The frame is decoded off the main thread, and Glide is then called back on Main; if
            // no frame comes back, the old thumbnail stays.
            lifecycleScope.launch(Dispatchers.IO) {
                VeVideoUtils.getVideoFrameBitmap(filepath)?.let { bitmap ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        chooseTv?.let { view ->
                            Glide.with(view).load(bitmap).into(view)
                        }
                    }
                }
            }
        } else {
            chooseTv?.let { view ->
                Glide.with(view).load(File(filepath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(view)
            }
        }
    }

    override fun validate(bStart: Boolean): Boolean {
        // ignoreValid makes the input always valid, even when nothing is chosen.
        if (inputBean.ignoreValid) return true

        if (currentVideoData() == null) {
            // The tip is shown only when bStart is true; otherwise the check fails silently.
            if (bStart) {
                JalveVan.getInstance().toast.showText(inputBean.tips)
            }
            return false
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        // 页面返回后处理待处理的路径
        if (pendingPath != null) {
            // Handling is posted to the root view's queue rather than run inside onResume.
            // pendingPath is checked again in the post, and it is cleared even when the file no
            // longer exists, so a stale path is tried only once.
            rootView.post {
                pendingPath?.let {
                    val file = File(it)
                    if (file.exists()) {
                        handlePickedPath(file.absolutePath)
                    }
                    pendingPath = null
                }
            }
        }
    }

    override fun onBeanChanged(bean: InputBean) {
        // 当数据 Bean 变更时，更新按钮标题
        updateTitle(bean, false)

        // Paths are set only when null, so values restored through @Save are kept. The names use
        // both ids, e.g. ids 3 and 4 give image_wtp_3_4_crop.jpg, and !! throws if
        // resolveResourcePath returns null.
        if (videoFile == null) {
            videoFile = File(resolveResourcePath("video_wtp${primaryId}_${secondaryId}_ok.mp4")!!)
        }
        if (cropImageFile == null) {
            cropImageFile = File(resolveResourcePath("image_wtp_${primaryId}_${secondaryId}_crop.jpg")!!)
        }
        // Redraws a restored selection once the bean is bound.
        updateView()
    }
}

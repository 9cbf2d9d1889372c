/*
 * Handles a single video input, from picking through cropping. A tap opens the mp4 video picker
 * under primaryId. The picked path is passed to the cropper under secondaryId, which writes to
 * cropVideoFile. When the crop succeeds, that file is moved onto inputVideoFile, the preview
 * thumbnail is refreshed and a change is dispatched. onBeanChanged sets inputVideoFile to a fixed
 * "_ok.mp4" path, then replaces it with an existing file taken from the bean's select data.
 * getUserInputData, and so validate, report a value only while that file exists.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.lyric.util.VeVideoUtils
import app.jalvevan.JalveVan
import app.media.util.parseSelectData
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.VeCornerImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

open class InputVideoComponent(context: Context, container: ViewGroup) :
    BaseInputComponent<String>(context, container) {

    // title
    private var titleView: TextView? = null

    // 显示用户输入的内容
    var previewImage: VeCornerImageView? = null
        private set

    private var rootView12: View? = null

    init {
        // createView ran inside the base constructor, before the initializers above reset these
        // fields to null, so the views are looked up again here.
        titleView = getRootView().findViewById(R.id.title_tv)
        previewImage = getRootView().findViewById(R.id.choose_tv)
        rootView12 = getRootView()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView =
            inflater.inflate(R.layout.video_editor_3_input_video, container, false)
        titleView = rootView.findViewById(R.id.title_tv)
        previewImage = rootView.findViewById(R.id.choose_tv)
        this.rootView12 = rootView
        return rootView
    }

    override fun bindListeners() {
        val clickListener = View.OnClickListener {
            mediaPicker.startVideoPickerForResult(
                fragment,
                inputBean.maxLength,
                arrayOf("mp4"),
                primaryId
            )
        }
        previewImage?.setOnClickListener(clickListener)
        titleView?.setOnClickListener(clickListener)
    }

    override fun onBeanChanged(bean: InputBean) {
        titleView?.text = bean.title
        // The name includes both ids. primaryId 3 and secondaryId 4 give "video_wtp3_4_ok.mp4",
        // and the crop file follows the same pattern with "_crop".
        val name = "video_wtp" + primaryId + "_" + secondaryId + "_ok.mp4"
        // The !! throws if resolveResourcePath returns null.
        val dest = resolveResourcePath(name)!!
        inputVideoFile = File(dest)
        val selectData = bean.selectData
        // selectData is used only when it is a String path to an existing file. loadSelectedVideo
        // may then override it through parseSelectData.
        if (selectData is String) {
            val selectVideoFile = File(selectData)
            if (selectVideoFile.exists()) {
                inputVideoFile = selectVideoFile
                val inputVideoPath = inputVideoFile.absolutePath
                updateVideoPreviewImage(inputVideoPath)
            }
        }
        loadSelectedVideo()
    }

    /**
     * Intentionally empty: the preview changes only through updateVideoPreviewImage.
     */
    override fun updateView() {
    }

    override fun validate(showTip: Boolean): Boolean {
        if (inputBean.ignoreValid) {
            return true
        }
        val inputData = getUserInputData()
        if (inputData == null) {
            if (showTip) {
                JalveVan.getInstance().toast.showText(inputBean.tips)
            }
            return false
        }
        return true
    }

    private fun loadSelectedVideo() {
        val resource = parseSelectData(inputBean)
        if (resource != null) {
            val mediaFile = File(resource.uri?.path)
            if (mediaFile.exists()) {
                inputVideoFile = mediaFile
                val inputVideoPath = inputVideoFile.absolutePath
                updateVideoPreviewImage(inputVideoPath)
            }
        }
    }

    private fun startCrop(videoInPath: String?) {
        if (videoInPath.isNullOrEmpty()) {
            return
        }
        // Old crop output is deleted first, so the exists() check after the cropper returns
        // reflects only the current run.
        if (cropVideoFile.exists()) {
            cropVideoFile.delete()
        }
        val inputBean = inputBean
        val videoOutPath = cropVideoFile.absolutePath
        mediaPicker.startVideoCropperForResult(
            fragment,
            videoInPath,
            videoOutPath,
            inputBean.maxLength.toLong(),
            inputBean.width,
            inputBean.height,
            0,
            inputBean.aspectRatioType,
            false,
            secondaryId
        )
    }

    /**
     * The path is resolved lazily, on first use, which comes after the component's ids are
     * available.
     */
    val cropVideoFile: File by lazy {
        File(resolveResourcePath("video_wtp" + primaryId + "_" + secondaryId + "_crop.mp4")!!)
    }
    /**
     * This is assigned in onBeanChanged. The isInitialized check below keeps validate from
     * throwing if it runs before any bean is set.
     */
    private lateinit var inputVideoFile: File

    open fun getUserInputData(): Any? {
        if (!this::inputVideoFile.isInitialized) {
            return null
        }
        if (!inputVideoFile.exists()) {
            return null
        }
        return inputVideoFile.absolutePath
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != primaryId && requestCode != secondaryId) {
            return false
        }
        if (requestCode == primaryId) {
            // A cancelled pick yields a null path, and startCrop returns without opening the
            // cropper.
            val videoResult = mediaPicker.parseVideoResult(requestCode, resultCode, data)
            val inputVideoPath = videoResult?.uri?.path
            startCrop(inputVideoPath)
        } else if (requestCode == secondaryId) {
            val videoCropResult = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
            // The parsed result must be non-null and the output file must exist before the crop
            // counts as finished.
            if (videoCropResult != null && cropVideoFile.exists()) {
                onCropFinished(cropVideoFile)
            }
        }
        return true
    }

    private fun onCropFinished(outFile: File) {
        // The old file at this path is removed first, so the crop output can be moved onto the
        // path that getUserInputData reports.
        inputVideoFile.delete()
        outFile.renameTo(inputVideoFile)
        val inputVideoPath = inputVideoFile.absolutePath
        updateVideoPreviewImage(inputVideoPath)
        dispatchInputChangeEvent()
    }

    fun updateVideoPreviewImage(videoPath: String) {
        // 异步子线程处理
        lifecycleScope.launch(Dispatchers.IO) {
            val frameBitmap = VeVideoUtils.getVideoFrameBitmap(videoPath)
            if (frameBitmap != null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    previewImage?.let { Glide.with(it).load(frameBitmap).into(it) }
                }
            }
        }
    }
}

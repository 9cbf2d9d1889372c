/*
 * Holds the setup data for a set of input controls, builds the controls from that data, and then
 * answers queries about what the user has entered. Callers fill the fields through the setters and
 * then call init(). init() rejects a missing input list, video bean or resource path. It then asks
 * InputUIParser to turn the beans into components inside the subclass's container and lets the
 * subclass place them. Every later query, validation, state save or restore, and activity result
 * walks mInputComponentList in its parsed order. The parser receives one OnHandleListener built
 * over this fragment.
 */
package com.ai.material.videoeditor3.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.editor.ads.ModificationListener
import app.ui.input.InputUIParser
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputMultiImageComponent
import com.ai.material.videoeditor3.ui.component.InputMultiVideoComponent
import com.ai.material.videoeditor3.ui.component.InputMusicComponent
import com.ai.material.videoeditor3.ui.component.InputVideoExComponent
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.PresetInputData
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import app.log.Logger

/**
 * a base input fragment
 */
abstract class BaseUserInputFragment : VEBaseFragment() {

    var mInputBeanList: List<InputBean>? = null
    var mInputResourcePath: String? = null
    var mVideoInputBean: VideoInputBean? = null
    var mPresetInputData: PresetInputData? = null
    var mLayoutMode = 0

    // 模板
    var mMaterialId: String? = null
    var mMaterialName: String? = null

    var mOnChangedListener: ModificationListener? = null

    var mShowProEditEntry: Boolean = false
    var mOnProEditEntryClickListener: View.OnClickListener? = null

    /**
     * Filled only by init(). The order matters because state bundles are keyed by position and
     * onActivityResult stops at the first component that handles a result.
     */
    val mInputComponentList = ArrayList<BaseInputComponent<*>>()
    /**
     * Created with this fragment, so its callbacks can drive this fragment's dialogs and change
     * listener.
     */
    private val mOnHandleListener = OnHandleListener(this)
    abstract fun getContainerView(): ViewGroup
    abstract fun addViewToContainer()

    fun setInputList(inputBeanList: List<InputBean>) {
        mInputBeanList = inputBeanList
    }

    fun setInputResourcePath(path: String) {
        mInputResourcePath = path
    }

    fun setPresetInputData(presetInputData: PresetInputData?) {
        mPresetInputData = presetInputData
    }

    fun setVideoInputBean(videoInputBean: VideoInputBean?) {
        mVideoInputBean = videoInputBean
    }

    fun setLayoutMode(layoutMode: Int) {
        mLayoutMode = layoutMode
    }

    fun setMaterialInfo(materialId: String, materialName: String) {
        Logger.infoFormat(
            "UserInputFragment",
            "setMaterialInfo materialId:%s, materialName:%s",
            materialId,
            materialName
        )
        mMaterialId = materialId
        mMaterialName = materialName
    }

    fun setOnUIChangedListener(l: ModificationListener?) {
        mOnChangedListener = l
    }

    fun setShowProEditEntry(
        showProEditEntry: Boolean,
        listener: View.OnClickListener
    ) {
        mShowProEditEntry = showProEditEntry
        mOnProEditEntryClickListener = listener
    }

    /**
     * Only the first video-bearing component counts. A single video component returns its path and
     * a multi-video one returns its first entry's path. Either returns null if that item is not a
     * video, and later components are never examined.
     */
    fun getFirstVideoPath(): String? {
        for (component in mInputComponentList) {
            if (component is InputVideoExComponent) {
                val videoInput = component.videoData
                return if (videoInput != null && videoInput.isVideo) videoInput.filepath else null
            } else if (component is InputMultiVideoComponent) {
                // An empty list ends the search with null rather than moving on to later
                // components.
                val firstVideo =
                    component.videoList.firstOrNull() ?: return null
                return if (firstVideo.isVideo) firstVideo.filepath else null
            }
        }
        return null
    }

    fun inputMultiVideoCount(): Int {
        var count = 0
        for (component in mInputComponentList) {
            if (component is InputMultiVideoComponent) {
                count += component.videoList.size
            }
        }
        return count
    }

    /**
     * Collects non-empty file paths from single and multi-image components in component order.
     * Items with a null or empty path are skipped.
     */
    fun getInputImages(): List<String> {
        val imageList = ArrayList<String>()
        for (component in mInputComponentList) {
            if (component is InputImageComponent) {
                val path: String = component.imageUri?.path ?: continue
                if (path.isNotEmpty()) {
                    imageList.add(path)
                }
            }else if (component is InputMultiImageComponent){
                component.visibleImages?.forEach { res ->
                    res.uri.path?.let { path ->
                        if (path.isNotEmpty()) imageList.add(res.uri.path!!)
                    }
                }
            }
        }
        return imageList
    }

    /**
     * Counts the visible images of multi-image components only. Single image components are not
     * counted, and a null list adds zero.
     */
    fun getInputMultiImageCount(): Int {
        var count = 0
        for (component in mInputComponentList) {
            if (component is InputMultiImageComponent) {
                val selectData: List<UriResource>? = component.visibleImages
                if (selectData != null) {
                    count += selectData.size
                }
            }
        }
        return count
    }

    /**
     * Returns the first music component's bean, which may itself be null. Any later music
     * components are ignored.
     */
    fun getInputMusic(): MusicBean? {
        for (component in mInputComponentList) {
            if (component is InputMusicComponent) {
                return component.musicBean
            }
        }
        return null
    }

    /**
     * An empty component list, for example before init(), counts as invalid. Otherwise the loop
     * stops at the first component whose validate fails, so later components are not validated.
     */
    fun checkInputValuesValidity(validOnTrigger: Boolean): Boolean {
        if (mInputComponentList.isEmpty()) {
            return false
        }
        for (component in mInputComponentList) {
            if (!component.validate(validOnTrigger)) {
                return false
            }
        }
        return true
    }

    /**
     * Throws before touching the list if setup is incomplete. After checkNull passes, the nested
     * null checks below pass as well, so components are parsed and added. Calling init() again
     * clears and rebuilds the list.
     */
    @Throws(VideoEditException::class)
    fun init() {
        checkNull()
        val parser = InputUIParser(this, appContext)
        // Cleared only after the checks and parser creation succeed, so an init() that throws in
        // checkNull leaves the previous components in place.
        mInputComponentList.clear()
        val inputBeanList = mInputBeanList
        if (inputBeanList != null) {
            val containerView = getContainerView()
            val resourcePath = mInputResourcePath
            if (resourcePath != null) {
                val presetInputData = mPresetInputData
                val videoInputBean = mVideoInputBean
                if (videoInputBean != null) {
                    val components = parser.parseInputs(
                        inputBeanList, containerView, resourcePath, mOnHandleListener,
                        presetInputData, videoInputBean, mLayoutMode
                    )
                    mInputComponentList.addAll(components)
                    addViewToContainer()
                }
            }
        }
    }

    @Throws(VideoEditException::class)
    private fun checkNull() {
        if (mInputBeanList == null) {
            throw VideoEditException(
                getString(R.string.video_editor_input_params_null) + "(1)",
                "inputBeanList is null, You should setup before init()."
            )
        }
        if (mVideoInputBean == null) {
            throw VideoEditException(
                getString(R.string.video_editor_input_params_null) + "(2)",
                "videoInputBean is null, You should setup before init()."
            )
        }
        if (mInputResourcePath == null) {
            throw VideoEditException(
                getString(R.string.video_editor_input_params_null) + "(3)",
                "inputResourcePath is null, You should setup before init()."
            )
        }
    }

    /**
     * Each component's state goes into its own bundle keyed by its index. For example, the third
     * component is stored under input_component_2.
     */
    fun saveComponentState(bundle: Bundle) {
        for ((index, component) in mInputComponentList.withIndex()) {
            val componentBundle = Bundle()
            component.saveState(componentBundle)
            bundle.putBundle("input_component_$index", componentBundle)
        }
    }

    /**
     * Must run after init() has rebuilt the list in the same order as when it was saved, because
     * bundles are matched by index. Indexes with no saved bundle are skipped, and a null bundle
     * does nothing.
     */
    fun restoreComponentState(savedInstanceState: Bundle?) {
        savedInstanceState?.let { bundle ->
            for ((index, component) in mInputComponentList.withIndex()) {
                val bundleIndex = "input_component_$index"
                val componentBundle = bundle.getBundle(bundleIndex) ?: continue
                component.restoreState(componentBundle)
                component.updateView()
            }
        }
    }

    /**
     * Shows nothing when the fragment has no activity or the activity is finishing or destroyed.
     * Cancel only closes the dialog, while Retry runs the given listener.
     */
    fun showRetryDialog(msg: String?, listener: DialogInterface.OnClickListener?) {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        builder.setMessage(msg)
        builder.setNegativeButton(R.string.video_editor_cancel, null)
        builder.setPositiveButton(R.string.video_editor_retry, listener)
        builder.show()
    }

    /**
     * Offers the result to each component in order until one reports that it handled it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (component in mInputComponentList) {
            val handled = component.onActivityResult(requestCode, resultCode, data)
            if (handled)  break
        }
    }
}

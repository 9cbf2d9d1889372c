/*
 * Hosts a video-edit screen that combines a user-input child fragment with a video-player child
 * fragment, both backed by one VideoEditViewModel loaded from the VideoEditOptions argument.
 * onViewCreated builds the player timeline, and the user-input fragment is wired only after the
 * view model's prepare LiveData emits null. Input edits then flow through InputChangeListener:
 * playback is paused before a change, the changed modifications are mapped to named effects in the
 * player, and playback resumes. Export and pro-edit launches both require the user input to pass
 * validation first. A pro-edit result comes back through onActivityResult and is restored into the
 * input fragment.
 */
package com.ai.material.videoeditor3.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import app.lyric.constants.ExportCallback
import app.editor.ads.ModificationListener
import app.editor.modification.Modification
import app.jalvevan.Lifecycle2
import app.jalvevan.JalveVan
import app.media.util.FileUtils

import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.skymedia.SkyEffect

import app.stats.StatsReporter

import app.log.Logger

import java.io.File
import java.security.InvalidParameterException

class VideoEditFragment:VEBaseFragment(), Lifecycle2 {
    /**
     * Both child references stay null until onViewCreated, so every earlier call through them does
     * nothing.
     */
    private var userInput:UserInputFragment? = null
    private var videoPlayer:VideoPlayerFragment? = null
    /**
     * The view model is scoped to this fragment and is created on the first read of editViewModel.
     */
    private val viewModelLazy:Lazy<VideoEditViewModel> = viewModels()
    private val editViewModel get() = viewModelLazy.value

    /**
     * Bridges input-fragment callbacks to this fragment: preChanged pauses the player, onChanged
     * updates the preview and resumes, and onCancel resumes only while the input fragment is still
     * attached.
     */
    class InputChangeListener(private val userInputFragment:UserInputFragment, private val videoEditFragment: VideoEditFragment):ModificationListener {
        override fun preChanged() {
            videoEditFragment.close()
        }
        override fun onChanged(modificationCollector: ModificationCollector) {
            videoEditFragment.applyModification(modificationCollector)
        }

        override fun onCancel() {
            if( userInputFragment.isAdded ) {
                videoEditFragment.release()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(editOption:VideoEditOptions):VideoEditFragment {
            return VideoEditFragment().apply {
                arguments = Bundle().apply {
                    // This key must match the one read in onCreate, so the fragment is expected to
                    // be built through newInstance.
                    putSerializable("EDIT_OPTIONS",editOption)
                }
            }
        }

        /**
         * Passed to the pro editor on launch and compared in onActivityResult, so both sides must
         * share this value.
         */
        const val KEY_REQUEST_CODE_PRO_EDIT = 1859
        const val USE_SDK_ENGINE = "1"
        const val USE_FROM = "material_edit"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument, or one of another type, throws here rather than leaving the view
        // model without options.
        val editOption = arguments?.getSerializable("EDIT_OPTIONS") as? VideoEditOptions
            ?: throw InvalidParameterException("VideoEditOptions param can not be null")
        editViewModel.loadOption(editOption)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentInflater = JalveVan.getInstance().createFragmentInflater(this)
        return fragmentInflater.inflate(R.layout.video_editor_3_video_edit_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A null emission means preparation succeeded. Playback then starts only if wiring the
        // input fragment does not fail. A non-null value is an error whose uiTips text is shown as
        // a toast.
        editViewModel.prepare().observe(viewLifecycleOwner, Observer {
            if( it == null ) {
                if( !initUserInputFragment() ) return@Observer
                else release()
            } else {
                showToast(it.uiTips)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must already contain children with these tags, because these non-null casts
        // throw when findFragmentByTag returns null.
        userInput = childFragmentManager.findFragmentByTag("user_input_fragment") as UserInputFragment
        videoPlayer = (childFragmentManager.findFragmentByTag("video_player_fragment") as VideoPlayerFragment).apply {
            initTimeline(editViewModel.getSkyTimelineJSON(), editViewModel.getTimelineConfig(), editViewModel.getInputResourcePath())

            //尝试保存模板
            if( editViewModel.hasTimelineConfig() ) {
                // The timeline is written to timeline0.sky only when a timeline config exists and
                // the player actually built a timeline. The !! throws if the options cannot
                // resolve that path.
                timeline.timeline?.also { tl ->
                    val path = editViewModel.editOption.getResAbsolutePath("timeline0.sky")!!
                    FileUtils.writeStringToFile(path,tl.saveToJson(editViewModel.getInputResourcePath()))
                }
            }
        }

        val editOption = editViewModel.editOption
        videoPlayer?.setWatermarkBtnVisible(editOption.isShowWaterMaterBtn,editOption.watermarkBtnListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if( requestCode == KEY_REQUEST_CODE_PRO_EDIT ) {
            // Other request codes are ignored here, and a parsed result is dropped if the input
            // fragment was never found.
            val proResult = JalveVan.getInstance().proEditor.parseResult(resultCode,data)
            userInput?.restoreComponentState(proResult)
        }
    }

    fun setWatermarkBtnVisible(visible:Boolean,listener: View.OnClickListener?) {
        videoPlayer?.setWatermarkBtnVisible(visible,listener)
    }

    fun exportVideo(outFile:File,showProgress:Boolean,callback: ExportCallback?) {
        // If validation fails, nothing is exported and the callback is never invoked.
        if( userInput?.checkInputValuesValidity(true) == true ) {
            videoPlayer?.exportVideo(
                    outFile,
                    editViewModel.createEncodingParams(videoPlayer!!.timeline.timeline),
                    showProgress,
                    ExportCallbackWrapper(callback, editViewModel.editOption)
            )
        }
    }

    /**
     * Forwards every export callback to a delegate that may be null. On success it also reports a
     * statistics event with the material name and id plus the fixed engine and source values.
     */
    class ExportCallbackWrapper(private val delegate: ExportCallback?,private val options:VideoEditOptions):ExportCallback {
        override fun onPreExport() {
            delegate?.onPreExport()
        }

        override fun onCancelExport() {
            delegate?.onCancelExport()
        }

        override fun onProgress(progress: Int) {
            delegate?.onProgress(progress)
        }

        override fun onError(errCode: Int, msg: String) {
            delegate?.onError(errCode,msg)
        }

        override fun onSuccess(videoFile: File) {
            // The delegate is notified before the statistics event is sent.
            delegate?.onSuccess(videoFile)
            val paramsMap: MutableMap<String,String> = HashMap()
            paramsMap["material_name"] = options.materialName
            paramsMap["material_id"] = options.materialId
            paramsMap["sdkEngine"] = USE_SDK_ENGINE
            paramsMap["from"] = USE_FROM
            JalveVan.getInstance().statistics.onEvent("MaterialLocalVideoEditResultSuccess",paramsMap)
        }
    }

    fun cancelExport() {
        videoPlayer?.cancelExport()
    }

    override fun close() {
        videoPlayer?.pause()
    }

    override fun release() {
        videoPlayer?.startPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any export still running before the view model releases its hold on the
        // timeline.
        cancelExport()
        editViewModel.popTimelineUse()
    }

    /**
     * Returns false only when setup throws VideoEditException, after logging it and showing its
     * uiTips. If the input fragment is null, it returns true, so the prepare observer still starts
     * playback.
     */
    fun initUserInputFragment():Boolean {
        return userInput?.run {
            try {
                val fragmentListener = InputChangeListener(this,this@VideoEditFragment)
                setInputList(editViewModel.getInputBeanList())
                setInputResourcePath(editViewModel.getInputResourcePath())
                setVideoInputBean(editViewModel.editOption.videoInputBean)
                setMaterialInfo(editViewModel.getMaterialId(), editViewModel.getMaterialName())
                setPresetInputData(editViewModel.editOption.presetInputData)
                setOnUIChangedListener(fragmentListener)
                // The pro-edit entry appears only when showProEditEntry is exactly 1, and tapping
                // it calls launchProEdit.
                if (editViewModel.editOption.showProEditEntry == 1) setShowProEditEntry(true) { launchProEdit() }
                init()
                true
            } catch (e:VideoEditException) {
                Logger.error("VideoEditFragment","initUserInputFragment failed",e)
                this@VideoEditFragment.showToast(e.uiTips)
                false
            }
        } ?: true
    }

    fun getFirstVideoPath() = userInput?.getFirstVideoPath()
    fun getInputMusic(): MusicBean? = userInput?.getInputMusic()
    fun getInputImages() = userInput?.getInputImages()

    fun launchProEdit() {
        // Invalid input stops the launch silently. Otherwise the input state is saved into a
        // Bundle that the pro editor receives and later returns for restoreComponentState.
        userInput?.run {
            if( !checkInputValuesValidity(true) ) return
            val proState = Bundle()
            saveComponentState(proState)
            JalveVan.getInstance().proEditor.launchEditor(this@VideoEditFragment,editViewModel.editOption,proState,KEY_REQUEST_CODE_PRO_EDIT)
            StatsReporter.getInstance().onEvent("MaterialProEditEntryClick", editViewModel.getMaterialId())
        }
    }

    /**
     * Each effect is reloaded once, for the first modification that names it. For example, if A
     * and B both name "blur", blur is recorded with A, and B is reloaded only if it names an
     * effect not yet seen. Every missing name triggers reloadSkyResByNames for its modification,
     * once per missing name.
     */
    fun updatePreview(collector: ModificationCollector) {
        videoPlayer?.run {
            val fxSet = HashSet<SkyEffect>()
            val fxModificationSet = HashSet<Modification>()

            for (m in collector.getModifications()) {
                val bean = editViewModel.getResBean(m.srcPath)
                if (bean != null) {
                    // The bean's effect names are copied onto the modification before the reloads
                    // below read it.
                    m.skyName = bean.skyNames

                    bean.skyNames?.forEach { name ->
                        val fx = findFilterByName(name)
                        if (fx != null) {
                            if (!fxSet.contains(fx)) {
                                fxSet.add(fx)
                                fxModificationSet.add(m)
                            }
                        } else {
                            //缺少某些滤镜
                            reloadSkyResByNames(m)
                        }
                    }
                }
            }

            // Each reload receives the whole collector and the UI info map, not only the one
            // modification.
            fxModificationSet.forEach { m ->
                reloadFilterByNames(m, collector, editViewModel.getUiInfoMap())
            }
        }
    }

    private fun applyModification(collector: ModificationCollector) {
        // Reached from onChanged after preChanged paused playback, so playback resumes only after
        // the preview has been updated.
        updatePreview(collector)
        release()
    }
}

/*
 * Runs the pro video edit screen by tying three child fragments (effect panel, video player,
 * adjust overlay) to a view model shared at activity scope. onActivityCreated calls initViews,
 * initFragments and initListeners in that order, because the listeners use the fragment fields
 * that initFragments assigns. Adding an effect goes from a panel item click, through
 * viewModel.addEffect into addEffectResult, and then into both the adjust and panel fragments.
 * Export goes from the make button to playerFragment.exportVideo, which reports back through this
 * class's export callbacks. On success the config is zipped, and the exportSaveConfZipResult
 * observer either opens the result screen or reports a failure. saveProgressDialog,
 * needPlayWhenResume and viewModel.exportVideoStatus carry state across these callbacks.
 */
package com.ai.material.pro.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.getProCallback
import com.ai.material.pro.playerview.VideoPlayerProFragment
import com.ai.material.pro.ui.adjust.ProAdjustFragment
import com.ai.material.pro.ui.panel.ProMainPanelFragment
import com.ai.material.proeditor.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.skymedia.SkyEffect
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.util.permission.ToastUtil
import app.stats.StatsReporter
import app.jalvevan.ProgressDialog2
import app.jalvevan.JalveVan
import app.media.util.AppUtil
import app.media.util.FileUtils
import app.lyric.constants.ExportCallback
import app.editor.ads.ModificationListener
import app.editor.modification.Modification
import app.log.Logger
import java.io.File
import java.util.HashMap
import java.util.HashSet

/**
 * Receives modification events (preChanged, onChanged), adjust overlay events (onEffect*), custom
 * effect panel clicks, and export progress through the interfaces it implements.
 */
class ProVideoEditFragment : ProBaseFragment(), ModificationListener,
    ProAdjustFragment.Callback,
    ProMainPanelFragment.OnCustomEffectCallback, ExportCallback {

    companion object {
        const val TAG = "ProVideoEditFragment"
        @JvmStatic
        fun newInstance(): ProVideoEditFragment {
            return ProVideoEditFragment()
        }
    }

    /**
     * The three lateinit fragment fields are assigned only in initFragments, so any use before
     * onActivityCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var panelFragment: ProMainPanelFragment
    private lateinit var playerFragment: VideoPlayerProFragment
    private lateinit var adjustFragment: ProAdjustFragment
    /**
     * Scoped to the activity, so sibling fragments of the same activity share this instance and
     * its LiveData.
     */
    private val viewModel by activityViewModels<ProVideoEditViewModel>()
    /**
     * Created on first export in showSaveProgress and reused for later exports rather than
     * rebuilt.
     */
    private var saveProgressDialog: ProgressDialog2? = null
    /**
     * Set only after a successful config export, just before the result screen opens, and cleared
     * the first time onResume sees it, so playback restarts once on return.
     */
    private var needPlayWhenResume = false
    private val effectCateViewModel by activityViewModels<com.ai.material.pro.ui.panel.ProEffectMainViewModel>()

    private fun addEffectToUI(
        effectContext: EffectContext
    ) {
        // Passes 0 as the second argument when the config inputType is 1 or 2 and 1 otherwise, so
        // inputType 3 gives 1. The same context is then listed in the panel, keeping both views in
        // step.
        adjustFragment.addEffect(
            effectContext.wrapper,
            if (effectContext.config.inputType == 1
                || effectContext.config.inputType == 2
            ) {
                0
            } else {
                1
            }
        )
        panelFragment.addCustomEffect(effectContext)
    }

    /**
     * Stops the player's export and the view model's config zip step together, then reports a save
     * cancel event with the material id and name.
     */
    private fun cancelExportAndConf() {
        playerFragment.cancelExport()
        viewModel.cancelExportSaveConfAndZip()
        var reportParams: MutableMap<String, String>
        reportParams = HashMap<String, String>()
        reportParams["material_id"] = viewModel.proVideoOptions.materialId
        reportParams["material_name"] = viewModel.proVideoOptions.materialName
        reportParams["from"] = "pro_edit"
        reportParams["sdkEngine"] = "1"
        StatsReporter.getInstance().reportEvent("MaterialLocalVideoSaveCancelClick", "", reportParams as Map<String, String>)

    }

    private fun close() {
        playerFragment.pause()
        // Returns early when there is no activity or it is destroyed or finishing, which skips
        // both the dialog and the result. Playback has already been paused by then.
        val activity = getActivity()?.let {
            if (it.isDestroyed || it.isFinishing) {
                null
            } else {
                it
            }
        } ?: return
        // With more than one snapshot in rebackList, the user must confirm; a yes calls giveupWork
        // and finishes with no result set. Otherwise the custom effect config is saved and the
        // panel's user input data is returned with RESULT_OK. A failed save only shows a toast,
        // and the activity still finishes.
        if (playerFragment.rebackList.snapshotCount > 1) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.video_editor_give_up)
                .setNegativeButton(R.string.video_editor_cancel, null)
                .setPositiveButton(R.string.video_editor_yes) { _, _ ->
                    playerFragment.giveupWork()
                    activity.finish()
                }.show()
        } else {
            if (!viewModel.saveCustomEffect()) {
                showToast("Failed to save config file.")
            }
            val retData = Intent()
            retData.putExtra("ProVideoEditActivity.extra_user_input_data", panelFragment.getUserInputData())
            activity.setResult(Activity.RESULT_OK, retData)
            activity.finish()
        }
    }

    private fun dismissSaveProgressDialog() {
        val d = saveProgressDialog
        // Dismissal exceptions are swallowed so that a dialog whose window is already gone cannot
        // crash the error or cancel paths.
        if (d != null && d.isShowing) {
            try {
                d.dismiss()
            } catch (ignore: Exception) {
            }
        }
    }

    private fun exportVideo() {
        viewModel.reportMakeClick()
        // Comparing to true makes a null status count as not exporting, so a new export starts.
        val isExporting = viewModel.isExportingVideo() == true
        if (!isExporting) {
            val opts = viewModel.proVideoOptions
            // The timestamp file name makes each export target a new file in the configured output
            // directory.
            val localPath = File(opts.outputVideoDir, "${AppUtil.timestampNow()}.mp4")
            saveVideo(localPath.absolutePath, opts.needProWatermark)
        } else {
            JalveVan.getInstance().getToast().showResId(R.string.video_editor_please_wait)
        }
    }

    private fun initFragments() {
        // Each lookup is cast without a null check, so the layout must declare these ids with
        // these exact fragment types or the cast throws.
        panelFragment =
            childFragmentManager.findFragmentById(R.id.panel_fragment) as ProMainPanelFragment
        playerFragment =
            childFragmentManager.findFragmentById(R.id.player_fragment) as VideoPlayerProFragment
        adjustFragment =
            childFragmentManager.findFragmentById(R.id.adjust_fragment) as ProAdjustFragment
        // The timeline has to be built first, because setVideoSize reads its width and height on
        // the following lines.
        playerFragment.initTimeline(
            viewModel.skyTimelineJSON,
            viewModel.timelineConfig,
            viewModel.inputResourcePath
        )
        adjustFragment.setIsMoveSelectedLayerToTop(true)
        adjustFragment.setVideoSize(
            playerFragment.timeline.getVideoWidth(),
            playerFragment.timeline.getVideoHeight()
        )
        // Playback is controlled only through the panel's play button wired in initListeners, so
        // the player's own button and touch-to-pause are turned off.
        playerFragment.setEnablePlayButton(false)
        playerFragment.setEnableTouchToPause(false)
        playerFragment.startPlay()
    }

    private fun initListeners() {
        panelFragment.setConfirmEditListener(object : ProMainPanelFragment.ProEffectPanelListener {
            // While the category panel is open, the back and make buttons are hidden but keep
            // their layout space, because isInvisible is used rather than isVisible.
            override fun catePanelDidAppear() {
                view?.findViewById<ImageButton>(R.id.backBtn)?.let {
                    it.isInvisible = true
                }
                view?.findViewById<TextView>(R.id.makeBtn)?.let {
                    it.isInvisible = true
                }
            }

            override fun catePanelDidDisAppear() {
                view?.findViewById<ImageButton>(R.id.backBtn)?.let {
                    it.isInvisible = false
                }
                view?.findViewById<TextView>(R.id.makeBtn)?.let {
                    it.isInvisible = false
                }
            }

            override fun confirmEdit() {
                playerFragment.push()
            }
        })
        panelFragment.getPlayButton()?.setOnClickListener {
            if (playerFragment.isPlaying) {
                playerFragment.pause()
            } else {
                playerFragment.startPlay()
            }
        }
        // Keeps the panel's play button icon in step with the player. A null value counts as not
        // playing.
        observeBy(playerFragment.isPlayingLiveData, Observer {
            panelFragment.setPlayButtonState(it == true)
        })
        observeBy(viewModel.addEffectResult, Observer {
            if (it != null) addEffectToUI(it)
        })
        observeBy(viewModel.removeEffectsResult, Observer {
            // Each removed effect is dropped from both the panel list and the adjust overlay. A
            // null or empty list does nothing.
            if (it != null && it.isNotEmpty()) {
                it.forEach {
                    panelFragment.removeCustomEffect(it)
                    adjustFragment.removeEffect(it)
                }
            }
        })
        // A clicked panel item is added to the player timeline, and the view model publishes the
        // result to addEffectResult, whose observer above calls addEffectToUI.
        observeBy(viewModel.effectItemClickResult, Observer {
            if (it != null) {
                viewModel.addEffect(
                    playerFragment.timeline,
                    it,
                    viewModel.addEffectResult
                )
            }
        })
        observeBy(viewModel.showAddEffectLoading, Observer {
            view?.findViewById<ProgressBar>(R.id.loadingView)?.let { view ->
                view.isVisible = it == true
            }
        })

        observeBy(
            viewModel.exportSaveConfZipResult,
            Observer { param ->
                Logger.error(TAG, "proEditExportParam Error:${param?.toString()}")
                // The export counts as failed when the param is null or when either the result
                // video path or the local material path is null or empty. The failure is reported
                // with a fixed reason string, a toast is shown and the progress dialog is closed.
                if (param == null || param.effectResultVideoPath.isNullOrEmpty() || param.proMaterialLocalPath.isNullOrEmpty()) {
                    var reportParams: MutableMap<String, String>
                    JalveVan.getInstance().getStatistics().onEvent("ProEditExportConfError")
                    reportParams = HashMap<String, String>()
                    reportParams["material_id"] = viewModel.proVideoOptions.materialId
                    reportParams["material_name"] = viewModel.proVideoOptions.materialName
                    reportParams["from"] = "pro_edit"
                    reportParams["sdkEngine"] = "1"
                    reportParams["reason"] = "导出配置失败"
                    StatsReporter.getInstance().reportEvent("MaterialLocalVideoSaveFailed", "", reportParams as Map<String, String>)
                    ToastUtil.show("export param error !")
                    dismissSaveProgressDialog()
                } else {
                    // Success also dismisses the dialog after a completed export.
                    // The flag restarts playback when the user comes back from the result screen.
                    dismissSaveProgressDialog()
                    viewModel.reportMakeSuccess()
                    needPlayWhenResume = true
                    // The result screen opens only when a pro callback is registered. Without one,
                    // the dialog is still dismissed and needPlayWhenResume stays true.
                    getActivity()?.let { activity ->
                        val callback =
                            JalveVan.getInstance().getProCallback()
                        if (callback != null) {
                            callback.gotoResultActivity(
                                activity,
                                ProMaterialPostParam(param)
                            )
                        }
                    }
                }
            })
        // When the edit session reports true, the saved custom effects are restored first, so
        // allEffectContext is filled. Each context is then added to the UI, and its effect is
        // stored in the category view model under its effType.
        observeBy(viewModel.openEditSession(), Observer {
            if (it == true) {
                viewModel.restoreCustomEffect()
                val all = viewModel.allEffectContext
                all?.forEach {
                    addEffectToUI(it)
                    val effType = it.config.item.effType
                    val skyEffect = it.wrapper
                    effectCateViewModel.saveSingleActionEffectItem(effType, skyEffect)
                }
            }
        })
    }

    private fun initViews() {
        // Undo and redo start hidden, and their click listeners are attached below anyway.
        view?.findViewById<ImageButton>(R.id.undoBtn)?.let {
            it.isInvisible = true
        }
        view?.findViewById<ImageButton>(R.id.redoBtn)?.let {
            it.isInvisible = true
        }
        view?.findViewById<ImageButton>(R.id.backBtn)?.setOnClickListener {
            close()
        }
        view?.findViewById<TextView>(R.id.makeBtn)?.setOnClickListener {
            exportVideo()
        }
        view?.findViewById<ImageButton>(R.id.undoBtn)?.setOnClickListener {
            undo()
        }
        view?.findViewById<ImageButton>(R.id.redoBtn)?.setOnClickListener {
            redo()
        }
    }

    private fun onUpdateSaveProgressDialog(progress: Int) {
        val d = saveProgressDialog
        // Progress is ignored unless the dialog exists, is showing and the fragment is still
        // added, so late callbacks after a dismissal or detach do nothing.
        if (d != null && d.isShowing && isAdded) {
            d.setProgress(progress)
        }
    }

    private fun redo() {
        playerFragment.resetToNext()
    }

    private fun saveVideo(
        filePath: String,
        needWatermark: Boolean
    ) {
        // Playback is paused before export. Any existing file at the target path is deleted first,
        // and this fragment is passed as the callback that receives progress, success and error.
        playerFragment.pause()
        val file = File(filePath)
        FileUtils.forceDelete(file)
        playerFragment.exportVideo(
            file,
            viewModel.exportEncodingParams,
            needWatermark, this
        )
    }

    private fun showSaveProgress() {
        val activity = getActivity()?.let {
            // Only a destroyed activity blocks the dialog here, whereas close also checks
            // isFinishing.
            if (it.isDestroyed) {
                null
            } else {
                it
            }
        } ?: return
        var d = saveProgressDialog
        if (d == null) {
            d = JalveVan.getInstance().getProEditor().createProgressDialog(activity).apply {
                this.setShowCloseBtnDelay(viewModel.proVideoOptions.showCloseBtnDelay)
                this.setCanceledOnTouchOutside(false)
            }
            saveProgressDialog = d
        }
        // Each export resets the message and progress to 0, even when the dialog is reused.
        d.setMessage(R.string.video_editor_please_wait)
        d.setProgress(0)
        // Cancelling from the dialog closes it, stops both the export and the config zip, and logs
        // a separate statistics event.
        d.setOnCancelListener(View.OnClickListener {
            dismissSaveProgressDialog()
            cancelExportAndConf()
            JalveVan.getInstance().getStatistics().onEvent("MaterialLocalVideoSaveCancelClick")
        })
        saveProgressDialog?.show()
    }

    private fun undo() {
        playerFragment.resetToPrevious()
    }

    private fun updatePreview(modificationCollector: ModificationCollector) {
        // set records the sky effects already handled, and modifiySet records the first
        // modification that reached each of them, so every effect is reloaded at most once.
        val set = HashSet<SkyEffect>()
        val modifiySet = HashSet<Modification>()
        modificationCollector.getModifications()
            .forEach { m: Modification ->
                viewModel.getResBean(m.srcPath)
                    ?.let { effectResBean ->
                        m.skyName = effectResBean.skyNames
                        // Every sky name of the modification's resource bean is looked up in the
                        // player. Suppose modifications A and B both map to effect e: only A is
                        // kept in modifiySet. A name with no matching filter makes the player
                        // reload sky resources for that modification at once.
                        effectResBean.skyNames?.forEach { skyName ->
                            val effect = playerFragment.findFilterByName(skyName)
                            if (effect != null) {
                                if (!set.contains(effect)) {
                                    set.add(effect)
                                    modifiySet.add(m)
                                }
                            } else {
                                playerFragment.reloadSkyResByNames(m)
                            }
                        }
                    }
            }
        // Filters are reloaded once per kept modification, using the whole collector and the view
        // model's uiInfoMap.
        modifiySet.forEach {
            playerFragment.reloadFilterByNames(
                it,
                modificationCollector,
                viewModel.uiInfoMap
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initFragments must run before initListeners, because the listeners use the fragment
        // fields.
        super.onActivityCreated(savedInstanceState)
        initViews()
        initFragments()
        initListeners()
    }

    fun onBackPressed() {
        // The panel handles back first, and close then runs in every case, so back always leads to
        // the exit or confirm flow.
        panelFragment.onBackPressed()
        close()
    }

    override fun onCancel() {
        playerFragment.startPlay()
    }

    override fun onCancelExport() {
        Logger.debug(TAG, "onCancelExport")
        // Resetting to EXPORT_NONE lets isExportingVideo allow a new export.
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_NONE
        dismissSaveProgressDialog()
    }

    /**
     * Paired with preChanged, which pauses playback. The preview is updated before playback starts
     * again.
     */
    override fun onChanged(modificationCollector: ModificationCollector) {
        updatePreview(modificationCollector)
        playerFragment.startPlay()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return JalveVan.getInstance().createFragmentInflater(this)
            .inflate(R.layout.material_pro_fragment_video_edit, container, false)
    }

    override fun onCustomEffectClick(effectContext: EffectContext) {
        adjustFragment.setSelectedEffect(effectContext.wrapper)
    }

    override fun onCustomEffectDelete(effectContext: EffectContext) {
        onEffectDeleted(effectContext.wrapper)
    }

    override fun onDestroy() {
        // Closes the session opened through openEditSession in initListeners.
        viewModel.closeEditSession()
        super.onDestroy()
    }

    override fun onEffectChanged(effectWrapper: EffectWrapper) {
        Logger.debug(TAG, "onEffectChanged():" + effectWrapper.getSkyEffectTrackId())
        // Pushes the adjusted effect into the player timeline through the view model.
        viewModel.updateEffect(playerFragment.timeline, effectWrapper)
    }

    override fun onEffectClone(effectWrapper: EffectWrapper) {
        Logger.debug(TAG, "onEffectClone():" + effectWrapper.getSkyEffectTrackId())
    }

    override fun onEffectDeleted(effectWrapper: EffectWrapper) {
        Logger.debug(TAG, "onEffectDeleted():" + effectWrapper.getSkyEffectTrackId())
        // The overlay drops the effect at once, and the view model then removes it from the
        // timeline and publishes to removeEffectsResult. That observer calls
        // adjustFragment.removeEffect again and also removes the effect from the panel.
        adjustFragment.removeEffect(effectWrapper)
        viewModel.removeEffect(
            playerFragment.timeline,
            effectWrapper,
            viewModel.removeEffectsResult
        )
    }

    override fun onEffectEdit(effectWrapper: EffectWrapper) {
        Logger.debug(TAG, "onEffectEdit():" + effectWrapper.getSkyEffectTrackId())
    }

    override fun onEffectReplaced(effectWrapper: EffectWrapper) {
        Logger.debug(TAG, "onEffectReplaced():" + effectWrapper.getSkyEffectTrackId())
    }

    override fun onEffectSelected(wrapper: EffectWrapper?) {
        Logger.debug(TAG, "onEffectSelected():" + wrapper?.getSkyEffectTrackId())
        // A null wrapper publishes null and clears the panel selection. The track id passed to
        // moveProTrackIndex is then also null.
        viewModel.editEffectSelectResult
            .setValue(viewModel.getEffectContext(wrapper)?.config?.item)
        panelFragment.setCurrSelectedCustomEffect(wrapper)
        viewModel.moveProTrackIndex(
            playerFragment.timeline,
            wrapper?.getSkyEffectTrackId()
        )
    }

    override fun onError(code: Int, reason: String) {
        Logger.info(TAG, "onError() code:$code,reason:$reason")
        // Sets the error status, closes the dialog and reports the failure with the error code and
        // reason.
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_ERR
        dismissSaveProgressDialog()
        JalveVan.getInstance().getStatistics().onEvent("ProEditExportVideoError", mapOf("value" to "${code}"))
        var reportParams: MutableMap<String, String>
        reportParams = HashMap<String, String>()
        reportParams["material_id"] = viewModel.proVideoOptions.materialId
        reportParams["material_name"] = viewModel.proVideoOptions.materialName
        reportParams["from"] = "pro_edit"
        reportParams["sdkEngine"] = "1"
        reportParams["reason"] = "code:$code,reason:$reason"
        StatsReporter.getInstance().reportEvent("MaterialLocalVideoSaveFailed", "", reportParams as Map<String, String>)
    }

    override fun onPreExport() {
        Logger.info(TAG, "onPreExport()")
        // Export status and the progress dialog both start before the first onProgress call.
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_PRE
        showSaveProgress()
    }

    override fun onProgress(progress: Int) {
        Logger.info(TAG, "onProgress() progress:$progress")
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_PROGRESS
        onUpdateSaveProgressDialog(progress)
    }

    override fun onResume() {
        super.onResume()
        if (needPlayWhenResume) {
            needPlayWhenResume = false
            playerFragment.startPlay()
        }
    }

    override fun onSuccess(file: File) {
        Logger.debug(TAG, "onSuccess() absoluteFile:" + file.absoluteFile)
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_SUCCESS
        // The video file is done, but the config still has to be saved and zipped. The dialog is
        // held at 99 until the exportSaveConfZipResult observer dismisses it.
        viewModel.exportSaveConfAndZip(
            playerFragment.timeline,
            file.absolutePath,
            viewModel.exportSaveConfZipResult
        )
        onUpdateSaveProgressDialog(99)
    }

    override fun preChanged() {
        // Pauses playback while modifications are applied. onChanged starts it again.
        playerFragment.pause()
    }
}

/*
 * Provides an editor input that is filled by recording video on the camera screen, and shows the
 * result as thumbnails. Taps on the title, the thumbnail or an item in the multi-camera strip go
 * through checkPermissionAndRecord, which asks for camera, audio and storage permissions; once all
 * are granted, startRecord opens EffectRecordActivity for a result. onActivityResult then merges
 * or replaces the recorded data, refills the videoPaths and firstFrames lists, refreshes the views
 * and stores the data with setSelectData. Both lists hold one entry per camera slot, and
 * onBackPressed treats an empty string in videoPaths as a slot still to record.
 */
package com.yy.bi.videoeditor.component

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.record.EffectRecordActivity
import com.yy.bi.videoeditor.record.EffectRecordData
import com.yy.bi.videoeditor.util.VePermissionUtils
import com.yy.bi.videoeditor.widget.RecordPopWindow
import com.yy.bi.videoeditor.widget.TipsPopupWindow
import app.jalvevan.JalveVan
import app.video.editor.PermissionDialog
import app.common.util.PrefsUtil

/**
 * 实时拍摄录入通道：点击区域调用拍摄页面进行拍摄
 */
internal class InputOpenCameraComponent(context: Context, container: ViewGroup, type: Int) :
    BaseInputComponent<EffectRecordData>(context, container, type) {

    private var contentView: View? = null
    private var titleView: TextView? = null
    private var chooseView: ImageView? = null
    /**
     * Holds the multi-camera strip layout, which is only inflated in attachToFragment when the
     * bean has more than one camera slot.
     */
    private var multiCameraStub: ViewStub? = null
    private var multiCameraLayout: View? = null
    private var multiCameraRecycler: RecyclerView? = null
    private var replaceTextView: TextView? = null
    /**
     * Stays null in single-camera mode, and onActivityResult uses that null to choose between
     * updating the strip and updating the single thumbnail.
     */
    private var multiCameraAdapter: MultiCameraAdapter? = null

    /**
     * Parallel to firstFrames: index i is the video path of camera slot i, and an empty string
     * means that slot has not been recorded.
     */
    private val videoPaths = ArrayList<String>()
    /**
     * The adapter is given this list itself, and onActivityResult refills it in place before
     * calling notifyDataSetChanged.
     */
    private val firstFrames = ArrayList<String>()

    private val replaceClickListener: View.OnClickListener =
        View.OnClickListener {
            // An empty first path means nothing is recorded yet, so a full recording (-1) starts.
            // A null path from an empty list also means nothing is recorded yet, so it starts a
            // full recording too.
            val path = videoPaths.getOrNull(0)
            if (path.isNullOrEmpty()) {
                checkPermissionAndRecord(-1)
            } else {
                // With a first path already there, the title or thumbnail re-records only slot 0,
                // through the single-slot branch of startRecord.
                checkPermissionAndRecord(0)
            }
        }

    /**
     * Only inflates and looks up the stub; the other views are looked up in attachToFragment,
     * which relies on contentView already being set here.
     */
    override fun inflateViews(layoutInflater: LayoutInflater, container: ViewGroup) {
        contentView =
            layoutInflater.inflate(
                R.layout.video_editor_input_open_camera,
                container,
                false
            )
        multiCameraStub = contentView?.findViewById(R.id.multi_camera_layout)
    }

    override fun initListeners(context: Context) {
    }

    override fun attachToFragment(fragment: Fragment) {
        super.attachToFragment(fragment)
        titleView = contentView?.findViewById(R.id.title_tv)
        // A title containing %d gets the number of entries in multiPath, so "Shoot %d clips" with
        // three paths reads "Shoot 3 clips".
        if (inputBean.title.contains("%d")) {
            titleView?.text = String.format(inputBean.title, inputBean.multiPath.size)
        } else {
            titleView?.text = inputBean.title
        }
        chooseView = contentView?.findViewById(R.id.choose_tv)
        chooseView?.setOnClickListener(replaceClickListener)
        titleView?.setOnClickListener(replaceClickListener)
        chooseView?.let {
            // Shows the first slot's frame only when one was restored by bindInputBean; an empty
            // list or an empty first entry keeps the default image.
            if (!firstFrames.isNullOrEmpty() && firstFrames.first().isNotEmpty()) {
                Glide.with(fragment.requireContext())
                    .load(firstFrames[0])
                    .centerCrop()
                    .into(it)
            }
        }

        //分支机位场景
        if ((inputBean.multiCameraInfo?.size ?: 0) > 1) {
            multiCameraLayout = multiCameraStub?.inflate()
            replaceTextView = multiCameraLayout?.findViewById(R.id.take_video_replace_text)
            if (inputBean.title.contains("%d")) {
                replaceTextView?.text = String.format(inputBean.title, inputBean.multiPath.size)
            } else {
                replaceTextView?.text = inputBean.title
            }
            multiCameraRecycler = multiCameraLayout?.findViewById(R.id.multi_camera_recyclerview)
            multiCameraRecycler?.let {
                it.layoutManager =
                    LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false)
                multiCameraAdapter = MultiCameraAdapter(fragment.context, firstFrames)
                multiCameraAdapter?.setOnItemClickListener(
                    ItemClickListener(
                        it,
                        this,
                        fragment
                    )
                )
                it.adapter = multiCameraAdapter
            }
            // Kept hidden until there is recorded data, either already selected (below) or
            // returned from a recording in onActivityResult.
            multiCameraLayout?.visibility = View.GONE
        }

        // When data was already recorded earlier, the strip replaces the title and thumbnail right
        // away.
        inputBean.selectData?.let {
            if (it is EffectRecordData) {
                if ((inputBean.multiCameraInfo?.size ?: 1) > 1) {
                    multiCameraLayout?.visibility = View.VISIBLE
                    titleView?.visibility = View.GONE
                    chooseView?.visibility = View.GONE
                }
            }
        }
    }

    fun getVideoPathList(): ArrayList<String> = videoPaths

    override fun getView(): View? = contentView

    /**
     * With selectData present, the stored frame and video lists replace the current ones; a null
     * list leaves its counterpart untouched.
     */
    override fun bindInputBean(bean: InputBean) {
        titleView?.text = bean.title
        if (null != bean.selectData) {
            val firstFrameList = (bean.selectData as EffectRecordData).firstFrameList
            if (null != firstFrameList) {
                firstFrames.clear()
                firstFrames.addAll(firstFrameList)
            }
            val videoList = (bean.selectData as EffectRecordData).videoList
            if (null != videoList) {
                videoPaths.clear()
                videoPaths.addAll(videoList)
            }
        } else {
            // Without data, one empty path and one empty frame are added per camera slot, so three
            // camera infos yield three unrecorded slots.
            bean.multiCameraInfo?.forEach {
                videoPaths.add("")
                firstFrames.add("")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false for any other request code; a subId result, or a result from the main id
        // that isn't RESULT_OK, also ends at the false below without changing state.
        if (requestCode != id.toInt() && requestCode != subId.toInt()) return false
        if (requestCode == id.toInt() && resultCode == Activity.RESULT_OK) {
            var cameraData = data?.extras?.getSerializable("recode_data") as EffectRecordData

            //如果是分支机位录制，需要将录制结果的数据保存
            cameraData.let {
                // A replaceIndex of -1 means the returned data covers every slot and is used as it
                // is.
                if (it.replaceIndex == -1) {//不是分支机位录制
                } else {//分支机位录制覆盖原数据
                    // For a single-slot re-recording, the new values are written into the existing
                    // data only where that list already has an entry at replaceIndex. For example,
                    // videos [a, b, c] with replaceIndex 1 and a returned video list [x] become
                    // [a, x, c].
                    val originData = inputBean.selectData as EffectRecordData
                    val replaceIndex = it.replaceIndex
                    originData.durationList?.let { durations ->
                        if (durations.getOrNull(replaceIndex) != null) {
                            // The duration takes the first returned value and falls back to 0 when
                            // there is none; the other lists below take the last returned value,
                            // or an empty string.
                            originData.durationList?.set(
                                replaceIndex,
                                it.durationList?.firstOrNull() ?: 0f
                            )
                        }
                    }
                    originData.shadowList?.let { shadow ->
                        if (shadow.getOrNull(replaceIndex) != null) {
                            originData.shadowList?.set(
                                replaceIndex,
                                it.shadowList?.lastOrNull() ?: ""
                            )
                        }
                    }
                    originData.videoList?.let { videos ->
                        if (videos.getOrNull(replaceIndex) != null) {
                            originData.videoList?.set(replaceIndex, it.videoList?.lastOrNull() ?: "")
                        }
                    }
                    originData.firstFrameList?.let { firstFrames ->
                        if (firstFrames.getOrNull(replaceIndex) != null) {
                            originData.firstFrameList?.set(
                                replaceIndex, it.firstFrameList?.lastOrNull() ?: ""
                            )
                        }
                    }
                    // From here on, the merged original data is what refills the lists and is
                    // passed to setSelectData.
                    cameraData = originData
                }
            }

            videoPaths.clear()
            cameraData.videoList?.let { videoPaths.addAll(it) }
            firstFrames.clear()
            cameraData.firstFrameList?.let { firstFrames.addAll(it) }
            //分支机位场景
            if (multiCameraAdapter != null) {
                titleView?.visibility = View.GONE
                chooseView?.visibility = View.GONE
                multiCameraLayout?.visibility = View.VISIBLE
                multiCameraAdapter?.notifyDataSetChanged()

                //未展示过时展示替换提示
                val shareTags = PrefsUtil.getBoolean(SHARE_PRE_KEY_VIDEO_REPLACE_TIPS, false)
                val replaceLayout = multiCameraLayout
                if (null != replaceLayout && !shareTags) {
                    val popWindow = TipsPopupWindow(fragment.requireContext())
                    val string =
                        appContext.getString(R.string.video_editor_shooting_photo_replace_tips)
                    popWindow.show(replaceLayout, string)

                    PrefsUtil.putBoolean(SHARE_PRE_KEY_VIDEO_REPLACE_TIPS, true)
                }
            } else {
                // In single-camera mode only the first frame of the result is shown on the
                // thumbnail.
                chooseView?.let {
                    Glide.with(fragment)
                        .load(cameraData.firstFrameList?.getOrNull(0))
                        .centerCrop()
                        .into(it)
                }
            }
            setSelectData(cameraData)
            // Selection is stored before deactivating, so the data is already set when this input
            // leaves the active state.
            deactivate()
            return true
        }
        return false
    }

    /** The recorded video of each camera slot, in slot order; an empty path is a slot not recorded yet. */
    fun getPathList(): List<String> = videoPaths

    /**
     * Blocks leaving while any slot still has an empty path, unless the bean sets ignoreValid; an
     * empty list has no empty entry and so allows leaving.
     */
    override fun onBackPressed(showToast: Boolean): Boolean {
        var hasEmpty = false
        for (path in videoPaths) {
            if ("" == path) {
                hasEmpty = true
            }
        }
        if (hasEmpty && !inputBean.ignoreValid) {
            inputBean?.run {
                if (showToast) {
                    JalveVan.getInstance().getToast().showText(inputBean.tips)
                }
            }
            return false
        }

        return true
    }

    /**
     * replaceIndex is -1 for a full recording, or the slot to re-record; it is only passed on to
     * the callback, and recording starts only when every permission is granted.
     */
    private fun checkPermissionAndRecord(replaceIndex: Int) {
        val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val permissionUtils = VePermissionUtils.permission(true, *permissions)
        permissionUtils.callback(PermissionCallback(permissions, this, replaceIndex))
        permissionUtils.request()
    }

    private fun startRecord(replaceIndex: Int) {
        // A single-slot re-recording starts from a fresh data object that carries replaceIndex, so
        // the result can be merged back in onActivityResult.
        if (replaceIndex != -1) {
            val cameraData = EffectRecordData()
            cameraData.index = 0
            cameraData.state = 0
            cameraData.replaceIndex = replaceIndex
            cameraData.durationList = FloatArray(1)
            cameraData.videoList = ArrayList()
            cameraData.shadowList = ArrayList()
            cameraData.firstFrameList = ArrayList()

            val oldCameraData = inputBean.selectData as? EffectRecordData
            // Carries over the shadow entry of the slot before replaceIndex, if one exists; for
            // slot 0, getOrNull(-1) gives null and none is added.
            oldCameraData?.shadowList?.getOrNull(replaceIndex - 1)?.let {
                cameraData.shadowList?.add(it)
            }

            // The bean is cloned so that the slot list can be cut down to the one camera being
            // re-recorded, with its shadow turned off, and the component's own bean keeps all
            // slots.
            val newInputBean = inputBean.clone()
            val cameraInfo = newInputBean.multiCameraInfo[replaceIndex]
            cameraInfo.enableShadow = false

            val multiCameraInfo = ArrayList<InputBean.CameraInfo>()
            multiCameraInfo.add(cameraInfo)
            newInputBean.multiCameraInfo = multiCameraInfo
            EffectRecordActivity.startForResultFromFragment(
                fragment,
                id.toInt(),
                key,
                newInputBean,
                cameraData,
                "4"
            )
        } else {
            //单个拍摄
            val cameraData: EffectRecordData? = inputBean.selectData as? EffectRecordData
            EffectRecordActivity.startForResultFromFragment(
                fragment,
                id.toInt(),
                key,
                inputBean,
                cameraData,
                "4"
            )
        }
    }

    class ItemClickListener(
        private val recyclerView: RecyclerView,
        private val component: InputOpenCameraComponent,
        fragment: Fragment
    ) :
        BaseQuickAdapter.OnItemClickListener {
        /**
         * A tap on a strip item opens a popup, and only a tap on the popup's root starts
         * re-recording that item's slot, using the item position as replaceIndex.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            RecordPopWindow(recyclerView.context, view!!).clickListener = (object :
                RecordPopWindow.RecordClickListener {
                override fun onRootClick() {
                    component.checkPermissionAndRecord(position)
                }
            })
        }
    }

    class PermissionCallback(
        private val permissions: Array<String>,
        private val component: InputOpenCameraComponent,
        private val replaceIndex: Int
    ) : VePermissionUtils.ResultCallback {
        override fun onGranted(grantedPermissions: MutableList<String>?) {
            // Recording starts only when the granted count equals the four requested permissions;
            // a partial grant shows the permission dialog instead.
            if (permissions.size == (grantedPermissions?.size ?: 0)) {
                component.startRecord(replaceIndex)
            } else {
                PermissionDialog(component.fragment).show()
            }
        }

        override fun onDenied(allPermissions: MutableList<String>?, deniedPermissions: MutableList<String>?) {
            // A null denied list is treated like a non-empty one and also shows the dialog.
            if (null == deniedPermissions || deniedPermissions.isNotEmpty()) {
                PermissionDialog(component.fragment).show()
            }
        }
    }

    class MultiCameraAdapter(private val hostContext: Context?, data: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.video_editor_item_multi_camera, data) {
        /**
         * Empty frame paths, which mark unrecorded slots, are not loaded; non-empty ones fall back
         * to the open-camera background while loading or on error.
         */
        override fun convert(helper: BaseViewHolder, item: String?) {
            val imageView = helper.getView<ImageView>(R.id.img_multi_camera)

            if (null != imageView && !item.equals("") && null != hostContext) {
                Glide.with(imageView)
                    .load(item)
                    .placeholder(R.drawable.video_editor_bg_open_camera)
                    .error(R.drawable.video_editor_bg_open_camera)
                    .into(imageView)
            }
        }
    }

    companion object {
        private const val SHARE_PRE_KEY_VIDEO_REPLACE_TIPS = "share_pre_video_replace_tips"
    }

}

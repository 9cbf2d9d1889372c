/*
 * Lets the user fill a fixed set of video slots described by inputBean.multiPath, shown as a
 * horizontal strip of thumbnails that ends in an add cell while slots remain free. Picking,
 * replacing and cropping each start an activity request. The result comes back through
 * onActivityResult, keyed by primaryId, secondaryId or REQUEST_REPLACE, which rebuilds or patches
 * videoList and then calls updateView and dispatchInputChangeEvent. Taps, popup actions and drag
 * drops are passed as type strings through actionListener: performAction carries each one out, and
 * onDialogCancelled rolls a drag back. editingIndex, selectedIndex and tempPath hold state from
 * the start of a crop or replace until its result arrives, so they must be set before the request
 * starts.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtil2
import app.editor.ads.AdGatedHandler
import app.ui.drag.DragItemTouchCallback
import app.jalvevan.JalveVan
import app.media.util.parseMultiSelectData
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.bi.videoeditor.mediapicker.MediaCropOption
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.widget.VeCornerImageView
import saveme.Save
import java.io.File
import java.util.Collections
import java.util.Locale

open class InputMultiVideoComponent(context: Context, container: ViewGroup) :
    BaseInputComponent<ArrayList<VideoData>>(context, container) {

    private var layoutView: View? = null
    private var titleView: TextView? = null
    private var chooseImageView: ImageView? = null
    private var gridView: RecyclerView? = null
    /**
     * Built in createView and read back in init; every list and drag change is reported to it.
     */
    private var adapter: MultiResourceAdapter? = null

    init {
        // createView ran inside the base constructor, before the initializers above reset these
        // fields to null, so the views are looked up again here.
        layoutView = rootView
        titleView = rootView.findViewById(R.id.title_tv)
        chooseImageView = rootView.findViewById(R.id.choose_tv)
        gridView = rootView.findViewById(R.id.choose_gridview)
        adapter = gridView?.adapter as? MultiResourceAdapter
    }
    /**
     * Output file of the most recent crop request; onActivityResult reads it when the cropper
     * returns no parseable result.
     */
    private var tempPath: String? = null
    /**
     * Copied from inputBean.maxLength in onBeanChanged and passed to the multi-slot picker.
     */
    private var maxLength = 0
    private var requestCode = 0
    private val thumbSize = DensityUtil2.dp2px(64.0f)
    private var selectedIndex = 0
    private var selectedView: View? = null
    /**
     * Adapter position where the current drag began (onItemSelected) and where it was dropped
     * (onItemClear); commitMove uses both to undo a drag.
     */
    private var startPosition = 0
    private var endPosition = 0
    @Save
    @JvmField
    var videoList: ArrayList<VideoData> = ArrayList()
    /**
     * Slot index of the thumbnail last tapped; -1 until a thumbnail is tapped. Crop results and
     * replacements are written to this index.
     */
    private var editingIndex = -1
    /**
     * First source and latest target of the drag in progress, both -1 when no drag is pending;
     * performAction compares them to decide whether the order actually changed.
     */
    private var dragOrigin = -1
    private var dragTarget = -1
    /**
     * Action keys passed to actionListener.handleClick and matched again in performAction.
     */
    val chooseVideoType = "chooseVideo"
    val replaceVideoType = "replaceVideo"
    val cropVideoType = "cropVideo"
    val moveVideoType = "moveVideo"

    private val actionListener = object : AdGatedHandler() {
        override fun getInputBean(): InputBean = inputBean

        override fun getHostContext(): Context = fragment?.requireContext()!!

        // Gating applies only once at least one video has been chosen.
        override fun isAdsEnabled(): Boolean = videoList.size != 0

        // Called when the gating dialog for a drop is dismissed: the drag is undone and the drag
        // markers cleared, so that list and adapter go back to their order from before the drag.
        override fun onDialogCancelled() {
            commitMove()
            dragOrigin = -1
            dragTarget = -1
        }

        override fun performAction(type: String) {
            if (type == chooseVideoType) {
                updateTitleText(true)
                openMediaPicker()
            } else if (type == replaceVideoType) {
                launchVideoPicker()
            } else if (type == cropVideoType) {
                // The crop target comes from the popup's onCrop data. Width, height and length
                // fall back to the bean-wide values when the slot leaves them at 0.
                val idx = selectedIndex
                val multi = inputBean.multiPath[idx]
                val videoData = videoList[idx]
                val path = videoData.filepath
                val cropW = if (multi.width == 0) inputBean.width else multi.width
                val cropH = if (multi.height == 0) inputBean.height else multi.height
                val len = if (multi.maxLength == 0) inputBean.maxLength else multi.maxLength
                // The file extension picks the cropper. The temp file name includes both request
                // ids and the slot index, so each slot gets its own output file.
                if (checkVideoPath(path)) {
                    tempPath = resolveResourcePath("imvc_vid_wtp_${primaryId}_${secondaryId}_$idx.mp4")
                    cropVideo(cropW, cropH, len.toLong(), path, tempPath)
                } else {
                    tempPath = resolveResourcePath("imvc_img_wtp_${primaryId}_${secondaryId}_$idx.png")
                    cropImage(cropW, cropH, path, tempPath)
                }
            } else if (type == moveVideoType) {
                // A drag that ends where it started changes nothing, so no rebind and no change
                // event are sent.
                if (dragOrigin != dragTarget) {
                    adapter?.notifyDataSetChanged()
                    dispatchInputChangeEvent()
                }
                dragOrigin = -1
                dragTarget = -1
            }
        }

        // Moves the dragged item back step by step from the end position to the start position
        fun commitMove() {
            // Undoes a drag one step at a time with onItemMove. Example: start 1, end 3 gives the
            // calls (3,2) then (2,1); start 3, end 1 gives diff -2 and the calls (1,2) then (2,3).
            // Either way the item returns to its start position.
            if (startPosition == endPosition) {
                return
            }
            if (endPosition > startPosition) {
                val diff = endPosition - startPosition
                for (i in 1..diff) {
                    adapter?.onItemMove(endPosition - i + 1, endPosition - i)
                }
            } else {
                val diff = endPosition - startPosition
                for (i in -1 downTo diff) {
                    adapter?.onItemMove(endPosition - i - 1, endPosition - i)
                }
            }
            // Reset so that a later drag starts from clean markers.
            startPosition = 0
            endPosition = 0
        }
    }

    override fun bindListeners() {
        layoutView?.setOnClickListener { actionListener.handleClick(it, chooseVideoType) }
    }

    open fun updateHeaderLayout(inputBean: InputBean) {
        // A title containing %d gets the slot count filled in: with 3 slots, "Pick %d" becomes
        // "Pick 3". A null bridge counts as not intercepting.
        if (JalveVan.getInstance().editorBridge?.canIntercept(this.inputBean) != true) {
            if (inputBean.title.contains("%d")) {
                titleView?.text = String.format(inputBean.title, *arrayOf(inputBean.multiPath.size))
            } else {
                titleView?.text = inputBean.title
            }
        } else {
            titleView?.text = getFormattedString(R.string.watch_ad_unlock)
        }

        // With a single slot, the strip is pinned to the parent's end at its content width. With
        // several slots, drag-to-reorder is enabled instead. The cast requires the grid's parent
        // to be a RelativeLayout.
        if (inputBean.multiPath.size == 1) {
            (gridView?.layoutParams as RelativeLayout.LayoutParams).apply {
                topMargin = 0
                leftMargin = 0
                rightMargin = -DensityUtil2.dip2px(12.0f)
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        } else {
            adapter?.let {
                ItemTouchHelper(DragItemTouchCallback(it)).attachToRecyclerView(gridView)
            }
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        // Called from the base constructor, so the fields set here are later overwritten by their
        // initializers and looked up again in init.
        val rootView = inflater.inflate(R.layout.video_editor_3_input_multi_video, container, false)
        layoutView = rootView
        titleView = rootView.findViewById(R.id.title_tv)
        chooseImageView = rootView.findViewById(R.id.choose_tv)
        gridView = rootView.findViewById(R.id.choose_gridview)
        adapter = MultiResourceAdapter()
        gridView?.setAdapter(adapter)
        // A horizontal list keeps the thumbnails and the add cell in one scrollable row.
        val manager: RecyclerView.LayoutManager = LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false)
        gridView?.setLayoutManager(manager)
        return rootView
    }

    private fun loadSavedVideos() {
        // Restores previously chosen videos. flag false refreshes the view but sends no change
        // event.
        val result = parseMultiSelectData(inputBean)
        if (result != null && result.isNotEmpty()) {
            updateVideoList(result, false)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Every branch that matches one of this component's request codes returns true, even when
        // the result is empty or cancelled. false lets the caller try other handlers.
        if (requestCode == primaryId) {
            mediaPicker.parseVideoResults(requestCode, resultCode, data)?.let { updateVideoList(it, true) }
            return true
        }
        if (requestCode == secondaryId) {
            // A null parse here can come from the image cropper, which writes straight to
            // tempPath. The file is used only when it exists, which is why the croppers delete any
            // old file before starting.
            val result = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
            if (result != null) {
                applyCropResult(VideoData.fromCropResult(result))
                return true
            }
            if (resultCode == Activity.RESULT_OK && tempPath != null && File(tempPath!!).exists()) {
                // getOrNull turns an unset editingIndex of -1 into null. createVideoData then
                // returns null, and applyCropResult shows its error toast.
                val videoData = createVideoData(tempPath, inputBean.multiPath.getOrNull(editingIndex))
                applyCropResult(videoData)
            }
            return true
        }
        if (requestCode == REQUEST_REPLACE) {
            // Replacement files arrive here and are passed on to the cropper; the slot is updated
            // later, in the secondaryId branch.
            val result = mediaPicker.parseImageResults(requestCode, resultCode, data)
            if (result != null) {
                val first = result.firstOrNull()
                if (first != null) {
                    applyImageResource(first)
                }
            }
            return true
        }
        return false
    }

    /**
     * Only takes effect with more than one slot. isFront true always shows the multi-video title;
     * otherwise the ad-unlock text appears when the bridge intercepts.
     */
    private fun updateTitleText(isFront: Boolean) {
        if (inputBean.multiPath.size > 1) {
            if (isFront) {
                titleView?.text = getFormattedString(R.string.video_editor_multi_video_title)
            } else {
                val locked = JalveVan.getInstance().editorBridge?.canIntercept(inputBean) == true
                titleView?.text = if (!locked) {
                    getFormattedString(R.string.video_editor_multi_video_title)
                } else {
                    getFormattedString(R.string.watch_ad_unlock)
                }
            }
        }
    }

    /**
     * Only the emptiness of the argument is checked; the adapter always reads the field videoList.
     * With no videos, the choose button replaces the strip.
     */
    open fun applyVideoList(videoList: ArrayList<VideoData>) {
        if (videoList.isNotEmpty()) {
            chooseImageView?.visibility = View.GONE
            gridView?.visibility = View.VISIBLE
        } else {
            chooseImageView?.visibility = View.VISIBLE
            gridView?.visibility = View.GONE
        }
        adapter?.notifyDataSetChanged()
        // The scroll is delayed so that it runs after the rebind. Example: 3 items scroll to
        // position 2; 0 items gives -1, which is clamped to 0.
        rootView.postDelayed({
            gridView?.scrollToPosition(((adapter?.itemCount ?: 0) - 1).coerceAtLeast(0))
        }, 100)
    }

    override fun updateView() {
        applyVideoList(videoList)
    }

    override fun validate(flag: Boolean): Boolean {
        // ignoreValid skips the check. Otherwise at least one video is required, and flag decides
        // whether the bean's tips text is toasted.
        if (inputBean.ignoreValid) {
            return true
        }
        if (videoList.isEmpty()) {
            if (flag) {
                JalveVan.getInstance().toast.showText(inputBean.tips)
            }
            return false
        }
        return true
    }

    fun openMediaPicker() {
        val paths = inputBean.multiPath
        // Zero slots, one slot or a null list use the plain single-selection picker with the
        // bean-wide length.
        if (paths == null || paths.size <= 1) {
            mediaPicker.startMediaPickerForResult(fragment, inputBean.maxLength, arrayOf("mp4"), 3, primaryId, false)
            return
        }
        val cropOptions = ArrayList<MediaCropOption>()
        // One crop option per slot, each falling back to the bean-wide width, height and length
        // when the slot leaves them at 0. A slot mask is resolved to a resource path only when it
        // is non-empty.
        for (path in paths) {
            val cropOption = MediaCropOption()
            cropOption.aspectX = if (path.width == 0) inputBean.width else path.width
            cropOption.aspectY = if (path.height == 0) inputBean.height else path.height
            cropOption.outputX = if (path.width == 0) inputBean.width else path.width
            cropOption.outputY = if (path.height == 0) inputBean.height else path.height
            cropOption.maxLength = if (path.maxLength == 0) inputBean.maxLength else path.maxLength
            cropOption.aspectRatioType = path.aspectRatioType
            if (path.mask != null && path.mask.isNotEmpty()) {
                cropOption.maskFilePath = resolveResourcePath(path.mask)
            }
            cropOptions.add(cropOption)
        }

        // Current file paths are passed so that the picker can show what is already chosen.
        val selectedPaths = ArrayList<String>()
        for (videoData in videoList) {
            selectedPaths.add(videoData.filepath)
        }

        // True only when every slot is mandatory.
        val allowSkip = inputBean.minPathCount == inputBean.multiPath.size
        mediaPicker.startMediaPickerForResult(fragment, maxLength, requestCode, arrayOf("mp4"), 3, primaryId, true, allowSkip, inputBean.minPathCount, inputBean.multiPath.size, selectedPaths, cropOptions)
    }

    private fun cropImage(width: Int, height: Int, srcPath: String, dstPath: String?) {
        if (dstPath.isNullOrEmpty()) {
            JalveVan.getInstance().toast.showText("dstPath param error.")
            return
        }
        // An old output is deleted so that onActivityResult cannot mistake a leftover file for a
        // fresh crop.
        val file = File(dstPath)
        if (file.exists()) {
            file.delete()
        }
        val option = VEImageCropperActivity.CropOption()
        option.aspectX = width
        option.aspectY = height
        // Output size matches the aspect values, so the crop comes out at exactly the slot's width
        // and height.
        option.outputX = width
        option.outputY = height
        option.outputFormat = 1
        val imageUri = Uri.fromFile(File(srcPath))
        val resultUri = Uri.fromFile(File(dstPath))
        // The result comes back under secondaryId.
        VEImageCropperActivity.start(fragment, imageUri, resultUri, option, secondaryId)
    }

    private fun cropVideo(width: Int, height: Int, maxLength: Long, srcPath: String, dstPath: String?) {
        if (dstPath.isNullOrEmpty()) {
            JalveVan.getInstance().toast.showText("dstPath param error.")
            return
        }
        val file = File(dstPath)
        // As in cropImage, a stale output is removed first so that the existence check on tempPath
        // reflects this run only.
        if (file.exists()) {
            file.delete()
        }
        mediaPicker.startVideoCropperForResult(fragment, srcPath, dstPath, maxLength, width, height, 0, this.inputBean.aspectRatioType, true, secondaryId)
    }

    private fun checkVideoPath(path: String?): Boolean {
        var flag = false
        // Case-insensitive check of the suffix only; "CLIP.MP4" counts as video, and null or any
        // other extension counts as image. Locale.US keeps lowercase from depending on the device
        // language.
        if (path != null && path.lowercase(Locale.US).endsWith(".mp4")) {
            flag = true
        }
        return flag
    }

    private fun applyCropResult(data: VideoData?) {
        if (data == null) {
            JalveVan.getInstance().toast.showText("crop result invalid.")
            return
        }
        // The result replaces the clip in the tapped slot, then the strip is redrawn and the
        // change reported.
        videoList[editingIndex] = data
        updateView()
        dispatchInputChangeEvent()
    }

    private fun applyImageResource(result: UriResource) {
        val path = result.uri.path
        if (path == null) {
            JalveVan.getInstance().toast.showText("filepath invalid.")
            return
        }
        // Sizes come from the tapped slot, with the same 0 fallbacks as in performAction. The
        // chosen file then goes through the matching cropper before it reaches videoList.
        val index = editingIndex
        val multi = inputBean.multiPath[index]
        val cropW = if (multi.width == 0) inputBean.width else multi.width
        val cropH = if (multi.height == 0) inputBean.height else multi.height
        val len = if (multi.maxLength == 0) inputBean.maxLength else multi.maxLength

        if (checkVideoPath(path)) {
            tempPath = resolveResourcePath("imvc_vid_wtp_${primaryId}_${secondaryId}_$index.mp4")
            cropVideo(cropW, cropH, len.toLong(), path, tempPath)
        } else {
            tempPath = resolveResourcePath("imvc_img_wtp_${primaryId}_${secondaryId}_$index.png")
            cropImage(cropW, cropH, path, tempPath)
        }
    }

    private fun updateVideoList(result: List<UriResource>, flag: Boolean) {
        // An empty result leaves the current list untouched.
        if (result.isEmpty()) {
            return
        }
        // Any failure in conversion keeps the old list, because clear runs only after every item
        // has converted.
        val videos = try {
            convertToVideoDataList(result)
        } catch (e: Exception) {
            JalveVan.getInstance().toast.showText("VideoList contains error.")
            return
        }
        // The whole list is replaced, not merged. flag true marks a user choice, which sends a
        // change event.
        videoList.clear()
        videoList.addAll(videos)
        updateView()
        if (flag) {
            dispatchInputChangeEvent()
        }
    }

    private fun convertToVideoDataList(result: List<UriResource>): List<VideoData> {
        val videos = ArrayList<VideoData>()
        val paths = inputBean.multiPath
        // Result i is paired with slot i. More results than slots, or a missing file (null from
        // createVideoData hitting !!), throws; updateVideoList catches that.
        result.forEachIndexed { index, resource ->
            val filepath = resource.uri?.path
            val videoData = createVideoData(filepath, paths[index])
            videos.add(videoData!!)
        }
        return videos
    }

    private fun createVideoData(filepath: String?, multi: InputMultiBean?): VideoData? {
        // Returns null for an empty path, a file that does not exist or a missing slot. Width,
        // height and length are copied from the slot as they are, without the bean-wide fallback.
        if (filepath.isNullOrEmpty()) {
            return null
        }
        if (!File(filepath).exists()) {
            return null
        }
        if (multi == null) {
            return null
        }
        val maxLength = multi.maxLength.toLong()
        return if (checkVideoPath(filepath)) {
            VideoData(filepath, true, null, 0, 0, multi.width, multi.height, 0, maxLength)
        } else {
            VideoData(filepath, false, null, 0, 0, multi.width, multi.height, 0, maxLength)
        }
    }

    open fun getVideoDataList(): List<VideoData> {
        // Returns the live list, so callers see later edits and moves.
        return videoList
    }

    override fun onBeanChanged(inputBean: InputBean) {
        // Header and maxLength come first. The saved videos load last, and they replace the list
        // and redraw only when there are any.
        updateHeaderLayout(inputBean)
        maxLength = inputBean.maxLength
        updateView()
        loadSavedVideos()
    }

    /**
     * Each list position maps to one slot. When fewer videos than slots exist, one extra trailing
     * position is the add cell.
     */
    inner class MultiResourceAdapter : RecyclerView.Adapter<MultiResourceViewHolder>(),
        DragItemTouchCallback.OnItemDragListener {
        /**
         * Created on first use and reused for later taps.
         */
        var popupWindow: ImagePopupWindow? = null

        override fun onItemSelected(viewHolder: RecyclerView.ViewHolder) {
            startPosition = viewHolder.adapterPosition
        }

        override fun onItemMove(from: Int, to: Int) {
            // The add cell cannot become a drop target. Example: 2 videos, 3 slots, drop on
            // position 2 gives target 1.
            var targetPosition = to
            if (videoList.size < inputBean.multiPath.size && targetPosition >= videoList.size) {
                targetPosition--
            }
            val actualFrom = from
            // dragOrigin keeps the first source of the whole drag, while dragTarget follows each
            // step.
            if (dragOrigin == -1) {
                dragOrigin = actualFrom
            }
            dragTarget = targetPosition
            // Adjacent swaps carry the item to its target and shift the rest. Example: [A,B,C]
            // from 0 to 2 swaps (0,1) then (1,2) and gives [B,C,A].
            if (actualFrom < targetPosition) {
                for (i in actualFrom until targetPosition) {
                    Collections.swap(videoList, i, i + 1)
                }
            } else if (actualFrom >= targetPosition + 1) {
                for (i in actualFrom downTo targetPosition + 1) {
                    Collections.swap(videoList, i, i - 1)
                }
            }
            notifyItemMoved(actualFrom, targetPosition)
        }

        override fun onItemClear(position: Int, itemView: View) {
            // A drop at the start position is not a move. Any other drop goes through
            // actionListener, which either commits it in performAction or undoes it through
            // commitMove.
            endPosition = position
            if (startPosition == endPosition) {
                dragOrigin = -1
                dragTarget = -1
                return
            }
            selectedView = itemView
            actionListener.handleClick(itemView, moveVideoType)
        }

        override fun getItemCount(): Int {
            return if (videoList.size < inputBean.multiPath.size) {
                videoList.size + 1
            } else {
                videoList.size
            }
        }

        override fun onBindViewHolder(holderMulti: MultiResourceViewHolder, position: Int) {
            val imageView = holderMulti.imageView
            imageView.setOnClickListener {
                // The position is the one bound here. A tap on the add cell opens the picker; a
                // tap on a thumbnail records the slot and opens the popup.
                if (position == videoList.size && videoList.size < inputBean.multiPath.size) {
                    this@InputMultiVideoComponent.openMediaPicker()
                    return@setOnClickListener
                }
                editingIndex = position
                showImagePopup(holderMulti.itemView, position)
            }

            if (position == videoList.size) {
                // Any pending thumbnail load is cleared so that a recycled view does not show an
                // old image.
                Glide.with(imageView).clear(imageView)
                if (inputBean.multiPath.size == videoList.size) {
                    imageView.background = null
                    imageView.setImageDrawable(null)
                } else {
                    imageView.setBackgroundResource(R.drawable.video_editor_img_add_normal)
                    imageView.setImageResource(R.drawable.video_editor_ic_choose_img_add)
                    holderMulti.ivEditTip.visibility = View.GONE
                }
            } else {
                // The edit hint appears only on real thumbnails.
                Glide.with(imageView).load(File(videoList[position].filepath)).centerCrop().into(imageView)
                holderMulti.ivEditTip.visibility = View.VISIBLE
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MultiResourceViewHolder {
            val inflater = JalveVan.getInstance().createInflater(appContext)
            val view = inflater.inflate(R.layout.video_editor_3_simple_img_item, parent, false)
            return MultiResourceViewHolder(view)
        }

        private fun showImagePopup(anchor: View, position: Int) {
            // A reused popup keeps the listeners it got when it was first created.
            val existing = popupWindow
            if (existing != null) {
                existing.show(anchor, position)
                return
            }

            val popup = ImagePopupWindow(fragment.context)
            popup.onClickListener = (object : ImagePopupWindow.ActionListener {
                override fun onReplace(data: Any?) {
                    actionListener.handleClick(anchor, replaceVideoType)
                }

                override fun onCrop(data: Any?) {
                    // Only an Int slot index is accepted as crop data.
                    if (data !is Int) {
                        return
                    }
                    selectedIndex = data
                    actionListener.handleClick(anchor, cropVideoType)
                }
            })
            popup.show(anchor, position)
            popupWindow = popup
        }
    }

    inner class MultiResourceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The item layout must provide these two ids with these view types, or the casts throw.
         */
        var imageView: VeCornerImageView = itemView.findViewById<View>(R.id.img) as VeCornerImageView
        var ivEditTip: ImageView = itemView.findViewById<View>(R.id.image_edit_tip_iv) as ImageView
    }

    private fun launchVideoPicker() {
        // The slot's own length limit is used, falling back to the bean-wide one when it is 0. The
        // result returns as REQUEST_REPLACE.
        mediaPicker.startMediaPickerForResult(
            fragment,
            inputBean.multiPath[editingIndex].maxLength.let { if (it == 0) inputBean.maxLength else it }, arrayOf("mp4"), 3, REQUEST_REPLACE, false
        )
    }

    companion object {
        /**
         * Has to differ from primaryId and secondaryId, because onActivityResult checks those
         * first.
         */
        private const val REQUEST_REPLACE = 1009
    }
}

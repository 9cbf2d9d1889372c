/*
 * Lets the user pick an ordered set of images for an editor input that has several image slots,
 * then reorder, replace or crop them. Picker and cropper results come back through
 * onActivityResult and are routed by request code into imageList, which is then padded into
 * visibleImageList. The RecyclerView shows imageList, and drag callbacks reorder that same list in
 * place. Reorders, replaces and crops pass through the AdGatedHandler and land in performAction.
 * Cancelling a gated move undoes it, and every applied change ends with updateView and
 * dispatchInputChangeEvent.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtil2
import app.common.util.PrefsUtil
import app.editor.ads.AdGatedHandler
import app.media.util.decodeUri
import app.media.util.parseMultiSelectData
import app.ui.drag.DragItemTouchCallback
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.bi.videoeditor.mediapicker.MediaCropOption
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity
import com.yy.bi.videoeditor.widget.VeCornerImageView
import com.yy.bi.videoeditor.widget.VeShadowLayout
import saveme.Save
import java.io.File
import java.util.Collections
import kotlin.jvm.JvmField

open class InputMultiImageComponent(context: Context, container: ViewGroup) :
    BaseInputComponent<ArrayList<UriResource>>(context, container) {
    /**
     * Adapter position where the current drag started. onDialogCancelled compares it with
     * currentPosition to undo a gated move.
     */
    private var originalPosition = 0
    /**
     * Adapter position where the last drag was dropped, set in onItemClear.
     */
    private var currentPosition = 0
    private var titleView: TextView? = null
    private var chooseView: ImageView? = null
    private var tipsView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ImageAdapter? = null

    init {
        // createView ran inside the base constructor, before the initializers above reset these
        // fields to null, so the views are looked up again here.
        titleView = getRootView().findViewById(R.id.title_tv)
        chooseView = getRootView().findViewById(R.id.choose_tv)
        tipsView = getRootView().findViewById(R.id.long_press_tips)
        recyclerView = getRootView().findViewById(R.id.choose_gridview)
        // Reuses the adapter that createView attached to the RecyclerView, so this field and the
        // list share one instance.
        adapter = recyclerView?.adapter as? ImageAdapter
    }
    /**
     * Output file of the cropper. It is built in CROP_ACTION and read back in handleCropResult.
     */
    private var tempImagePath: String? = null
    /**
     * Slot index chosen from the popup's crop action. It indexes both multiPath and imageList.
     */
    private var selectedPosition = 0
    /**
     * Item view of the last drop. MOVE_ACTION flattens the shadow on this view.
     */
    private var anchorView: View? = null
    /**
     * Width of one thumbnail in pixels (64dp). updateViews multiplies it by the image count to
     * scroll to the end of the list.
     */
    private val itemSize = DensityUtil2.dp2px(64f)


    @JvmField
    @Save
    var imageList = ArrayList<UriResource>()

    @JvmField
    @Save
    var visibleImageList = ArrayList<UriResource>()

    /**
     * Index of the tapped thumbnail, or -1 before any tap. Both replace and crop results are
     * written at this index.
     */
    private var replacePosition = -1

    /**
     * Action keys handed to actionListener.handleClick, which come back to performAction.
     */
    val CHOOSE_ACTION = "chooseImage"
    val REPLACE_ACTION = "replaceImage"
    val CROP_ACTION = "cropImage"
    val MOVE_ACTION = "moveImage"


    override fun bindListeners() {
        // A tap anywhere on the component goes through the gated handler as CHOOSE_ACTION.
        getRootView()?.setOnClickListener { v: View ->
            actionListener.handleClick(
                v,
                CHOOSE_ACTION
            )
        }
    }

    /**
     * Applies a finished crop: the file at tempImagePath replaces the image at replacePosition.
     * Returns false if the file is missing or empty-named, or if no thumbnail was tapped, and
     * changes nothing in that case.
     */
    fun handleCropResult(): Boolean {
        if (tempImagePath != null && tempImagePath!!.isNotEmpty() && File(tempImagePath!!).exists()) {
            val uri = Uri.fromFile(File(tempImagePath!!))
            if (replacePosition >= 0 && imageList.size > 0) {
                imageList[replacePosition] = UriResource(uri, 10000)
                visibleImageList.clear()
                visibleImageList.addAll(
                    padList(
                        imageList,
                        inputBean.multiPath.size
                    )
                )
                updateView()
                dispatchInputChangeEvent()
                return true
            }
        }
        return false
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        val view = inflater.inflate(
            R.layout.video_editor_3_input_multi_img,
            container,
            false
        )
        titleView = view.findViewById(R.id.title_tv)
        chooseView = view.findViewById(R.id.choose_tv)
        tipsView = view.findViewById(R.id.long_press_tips)
        recyclerView = view.findViewById(R.id.choose_gridview)
        // The adapter is created here, before the init block runs, so the init block only has to
        // read it back from the RecyclerView.
        adapter = ImageAdapter()
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(
            appContext,
            LinearLayoutManager.HORIZONTAL, false
        )
        return view
    }

    /**
     * Replaces the whole selection. Returns false when nothing changes, either because the lists
     * hash equally or because a face check failed. The sync flag decides whether listeners are
     * notified, and preselected data loads with sync false.
     */
    fun updateImageList(list: List<UriResource>, sync: Boolean): Boolean {
        // ArrayList hashes by its elements, so picking the same images in the same order exits
        // here with no update.
        if (imageList.hashCode() == list.hashCode()) {
            return false
        }
        val faceImageList = ArrayList<UriResource>()
        // If a slot that needs a face got an image without one, the dialog's OK button reopens the
        // picker preselected with only the images that passed.
        if (validFace(inputBean.multiPath, list, faceImageList)) {
            showConfirmDialog(
                appContext.getString(R.string.video_editor_select_a_face_photo),
                appContext.getString(R.string.video_editor_okay)
            ) { dialogInterface: DialogInterface?, i: Int -> startMultiPicker(faceImageList) }
            return false
        }
        imageList.clear()
        imageList.addAll(list)
        visibleImageList.clear()
        visibleImageList.addAll(
            padList(
                imageList,
                inputBean.multiPath.size
            )
        )
        updateView()
        if (sync) {
            dispatchInputChangeEvent()
        }
        return true
    }

    /**
     * Gates user actions behind the ad flow. Accepted actions reach performAction, and
     * cancellation reaches onDialogCancelled.
     */
    private val actionListener: AdGatedHandler =
        object : AdGatedHandler() {
            override fun getHostContext(): Context {
                    // Requires an attached fragment; requireContext throws otherwise.
                    return fragment.requireContext()
                }

            override fun getInputBean(): InputBean? {
                return this@InputMultiImageComponent.inputBean
            }

            override fun isAdsEnabled(): Boolean {
                // Ads apply only once at least one image has been chosen.
                return visibleImageList.size != 0
            }

            override fun onCancel() {
                onDialogCancelled()
            }

            // Reverts a drag that was dropped but then cancelled, by replaying adjacent moves back
            // toward originalPosition. Each replayed onItemMove also swaps imageList and rebuilds
            // visibleImageList.
            override fun onDialogCancelled() {
                if (originalPosition == currentPosition) {
                    return
                }
                // Undo the drag by moving the item back step by step
                if (currentPosition > originalPosition) {
                    for (i in 1..currentPosition - originalPosition) {
                        adapter?.onItemMove(
                            currentPosition - i + 1,
                            currentPosition - i
                        )
                    }
                } else {
                    for (i in -1 downTo currentPosition - originalPosition) {
                        adapter?.onItemMove(
                            currentPosition - i - 1,
                            currentPosition - i
                        )
                    }
                }
                // Clears the drag bookkeeping so the next drag starts fresh; -1 means no move is
                // recorded.
                originalPosition = 0
                currentPosition = originalPosition
                moveFromPosition = -1
                moveToPosition = moveFromPosition
            }

            override fun performAction(action: String) {
                if (action == CHOOSE_ACTION) {
                    if (tipsView != null && tipsView!!.visibility == View.VISIBLE) {
                        tipsView!!.visibility = View.GONE
                    }
                    startMultiPicker()
                } else if (action == REPLACE_ACTION) {
                    startImagePicker()
                } else if (action == CROP_ACTION) {
                    // Quietly does nothing if the chosen index has no matching slot definition.
                    val inputBean = this@InputMultiImageComponent.inputBean.multiPath
                        .getOrNull(selectedPosition) ?: return
                    val uri = imageList[selectedPosition].uri
                    // The temp name includes the source URI hash and the slot index, so different
                    // sources or slots get distinct output files.
                    tempImagePath =
                        resolveResourcePath("/tmp_img_abc_ttt_" + uri.hashCode() + "_" + selectedPosition + ".png")
                    // Uses the mask cropper only when the slot's mask file can actually be read.
                    // Otherwise it falls back to a plain rectangular crop at the slot's width and
                    // height. Both croppers report back under secondaryId.
                    if (checkMaskExist(inputBean)) {
                        startMaskCropper(
                            inputBean.mask,
                            inputBean.width,
                            inputBean.height,
                            uri,
                            tempImagePath
                        )
                    } else {
                        startCropper(
                            inputBean.width,
                            inputBean.height,
                            uri,
                            tempImagePath!!
                        )
                    }
                } else if (action == MOVE_ACTION) {
                    if (tipsView != null && tipsView!!.visibility == View.VISIBLE) {
                        tipsView!!.visibility = View.GONE
                    }
                    // Turns off the raised drag shadow that onItemSelected applied to the dropped
                    // item.
                    val shadowView: VeShadowLayout? =
                        anchorView?.findViewById(R.id.shadow_view)
                    if (shadowView != null) {
                        shadowView.setDy(0f)
                        shadowView.setCornerRadius(0f)
                        shadowView.setShadowRadius(0f)
                        shadowView.setShadowColor(0)
                        shadowView.setInvalidateShadowOnSizeChanged(true)
                        shadowView.invalidateShadow()
                    }
                    // 只在发生交换时才刷新
                    if (moveFromPosition != moveToPosition) {
                        adapter?.notifyDataSetChanged()
                        dispatchInputChangeEvent()
                    }
                    moveFromPosition = -1
                    moveToPosition = moveFromPosition
                }
            }
        }

    /**
     * First from-position and last to-position of the drag in progress, with -1 meaning none.
     * onItemMove fills them and MOVE_ACTION compares them.
     */
    private var moveFromPosition = -1
    private var moveToPosition = -1

    /**
     * A null or empty mask means no mask. Otherwise the resolved file must exist and be readable.
     */
    private fun checkMaskExist(currentBean: InputMultiBean): Boolean {
        if (currentBean.mask.isNullOrEmpty()) {
            return false
        }
        val maskFile = File(resolveResourcePath(currentBean.mask)!!)
        return maskFile.exists() && maskFile.canRead()
    }

    // Returns true if any image that needs a face has none; images with a face are collected into faceImages
    fun validFace(
        inputBeans: List<InputMultiBean>?,
        list: List<UriResource>?,
        faceImages: MutableList<UriResource>
    ): Boolean {
        // Only the first min(inputBeans, list) pairs are checked. Slots that don't need face
        // detection, and images with no URI, are skipped. Empty or null input returns false.
        var faceError = false
        if (list.isNullOrEmpty()) {
            return faceError
        }
        if (inputBeans.isNullOrEmpty()) {
            return faceError
        }
        for (i in inputBeans.indices) {
            val inputBean = inputBeans[i]
            if (i >= list.size) {
                break
            }
            val imgUri = list[i]
            if (!inputBean.needFaceDetect() || imgUri.uri == null) {
                continue
            }
            if (hasFace(imgUri.uri)) {
                faceImages.add(imgUri)
            } else {
                faceError = true
            }
        }
        return faceError
    }

    /**
     * Decodes the image with 1080 by 1080 passed to decodeUri and runs face detection on it. A
     * null decode counts as no face. The finally block recycles the bitmap whether detection
     * returns or throws.
     */
    private fun hasFace(uri: Uri): Boolean {
        var face: Bitmap? = null
        try {
            face = decodeUri(appContext, uri, 1080, 1080) ?: return false
            return JalveVan.getInstance().venus.hasFace(face)
        } finally {
            if (face != null && !face.isRecycled) {
                face.recycle()
            }
        }
    }

    /**
     * The output size equals the aspect ratio values, so the crop comes out at exactly the slot's
     * width by height.
     */
    private fun startCropper(
        aspectX: Int,
        aspectY: Int,
        uri: Uri,
        outputPath: String
    ) {
        val cropOption = VEImageCropperActivity.CropOption()
        cropOption.aspectX = aspectX
        cropOption.aspectY = aspectY
        cropOption.outputX = aspectX
        cropOption.outputY = aspectY
        cropOption.outputFormat = 1
        VEImageCropperActivity.start(
            fragment,
            uri,
            Uri.fromFile(File(outputPath)),
            cropOption,
            secondaryId
        )
    }

    /**
     * Single-image picker for replacing one thumbnail. Its own request code sends the result to
     * handleReplaceResult rather than updateImageList.
     */
    protected fun startImagePicker() {
        mediaPicker.startImagePickerForResult(
            fragment,
            11,
            OPEN_GALLERY_REQUEST_CODE,
            false,
            null,
            false,
            faceDetectionFlags
        )
    }

    /**
     * With zero or one slot, it falls back to the plain picker under primaryId. Otherwise it opens
     * the multi-select picker with one crop option per slot, in slot order.
     */
    fun startMultiPicker(selectedList: List<UriResource>? = null) {
        val inputBenas = this.inputBean.multiPath
        if (inputBenas == null || inputBenas.size <= 1) {
            mediaPicker.startImagePickerForResult(
                fragment,
                11,
                primaryId,
                false,
                null,
                false,
                faceDetectionFlags
            )
            return
        }
        val cropOptions = ArrayList<MediaCropOption>()
        for (inputBean in inputBenas) {
            val option = MediaCropOption()
            option.aspectX = inputBean.width
            option.aspectY = inputBean.height
            option.outputX = inputBean.width
            option.outputY = inputBean.height
            // Only slots that declare a mask get a mask path, and the path is resolved to a file
            // path.
            if (!inputBean.mask.isNullOrEmpty()) {
                option.maskFilePath = resolveResourcePath(inputBean.mask)
            }
            cropOptions.add(option)
        }
        val selectedData = ArrayList<String>()
        // Preselection comes from the given list when present, otherwise from the current images.
        // Entries whose URI has no path are dropped.
        for (uriResource in selectedList ?: imageList) {
            val path = uriResource.uri?.path ?: continue
            selectedData.add(path)
        }
        // The true flag is passed only when the minimum path count equals the slot count. Besides
        // this flag, the call passes 1 and the slot count.
        mediaPicker.startImagePickerForResult(
            fragment,
            11,
            primaryId,
            true,
            inputBean.minPathCount == inputBean.multiPath.size,
            1,
            inputBean.multiPath.size,
            selectedData,
            cropOptions,
            faceDetectionFlags
        )
    }

    /**
     * When check is true, it shows the plain title with any %d filled by the slot count; for
     * example "Pick %d" with 3 slots becomes "Pick 3". Otherwise, if the editor bridge intercepts
     * the current input, the title is replaced by the watch-ad-unlock text.
     */
    fun updateTitle(updatedBean: InputBean, check: Boolean) {
        if (check) {
            if (updatedBean.title != null && updatedBean.title.contains("%d")) {
                if (titleView != null) {
                    titleView!!.text = String.format(
                        updatedBean.title,
                        updatedBean.multiPath.size
                    )
                }
            } else {
                if (titleView != null) {
                    titleView!!.text = updatedBean.title
                }
            }
            return
        }
        // The lock check uses the component's own inputBean, not the updatedBean argument.
        val isLocked = JalveVan.getInstance().editorBridge?.canIntercept(inputBean) == true
        if (updatedBean.title != null && updatedBean.title.contains("%d")) {
            if (titleView != null) {
                titleView!!.text = if (!isLocked) String.format(
                    updatedBean.title,
                    updatedBean.multiPath.size
                ) else getFormattedString(R.string.watch_ad_unlock)
            }
        } else {
            if (titleView != null) {
                titleView!!.text =
                    if (!isLocked) updatedBean.title else getFormattedString(R.string.watch_ad_unlock)
            }
        }
    }

    /**
     * Shows nothing if the host activity is finishing or destroyed. The cancel button has no
     * listener, so only OK runs the callback.
     */
    fun showConfirmDialog(msg: String, okText: String, listener: DialogInterface.OnClickListener) {
        val activity = fragment!!.activity
        activity?.let {
            if (it.isFinishing || it.isDestroyed) {
                return
            }
            val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            builder.setMessage(msg)
            builder.setNegativeButton(R.string.video_editor_cancel, null)
            builder.setPositiveButton(okText, listener)
            builder.show()
        }
    }

    override fun updateView() {
        updateViews(imageList)
    }

    private fun loadPreselectedImages() {
        val multiSelectData = parseMultiSelectData(inputBean)
        if (!multiSelectData.isNullOrEmpty()) {
            updateImageList(multiSelectData, false)
        }
    }

    /**
     * The title set here overrides any title from updateTitle whenever images exist. The negative
     * bottom margin of 10dp applies only in that case.
     */
    open fun updateViews(selectImageList: List<UriResource>) {
        if (selectImageList.isNotEmpty()) {
            chooseView?.setImageResource(R.drawable.video_editor_ic_input_right_arrow)
            titleView?.setText(R.string.video_editor_multi_image_title)
            recyclerView?.visibility = View.VISIBLE
            val layoutParams =
                getRootView()?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = -DensityUtil2.dpToPx(10f)
            getRootView()?.layoutParams = layoutParams
        } else {
            chooseView?.setImageDrawable(
                JalveVan.getInstance().getThemedDrawable(R.attr.video_editor_input_add_image)
            )
            recyclerView?.visibility = View.GONE
        }
        adapter?.notifyDataSetChanged()
        // Scrolls by the total thumbnail width after 100ms so the newest images come into view;
        // for example 3 images scroll by 192dp.
        recyclerView?.postDelayed({
            recyclerView?.scrollBy(imageList.size * itemSize, 0)
        }, 100L)
        // The reorder hint appears at most once, because the preference flag is written as soon as
        // it shows. It needs more than one slot and more than one chosen image.
        if (!PrefsUtil.getBoolean(SHAREDPREF_SHOWED_REORDER_TIPS, false) &&
            inputBean.multiPath.size != 1 && imageList.size > 1
        ) {
            tipsView?.visibility = View.VISIBLE
            PrefsUtil.putBoolean(SHAREDPREF_SHOWED_REORDER_TIPS, true)
        }
    }

    /**
     * Fails only when no image is chosen and ignoreValid is off. The input's tips text is toasted
     * only when asked.
     */
    override fun validate(needShowTips: Boolean): Boolean {
        if (inputBean.ignoreValid) {
            return true
        }
        if (visibleImageList.isEmpty()) {
            if (needShowTips) {
                JalveVan.getInstance().toast.showText(inputBean.tips)
            }
            return false
        }
        return true
    }


    /**
     * A non-OK result changes nothing. primaryId carries picker selections, secondaryId carries
     * crop output, and OPEN_GALLERY_REQUEST_CODE carries a single replacement.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        var changed = false
        if (resultCode != Activity.RESULT_OK) {
            return changed
        }
        if (requestCode == primaryId) {
            val thumbnails = mediaPicker.parseImageResults(requestCode, resultCode, data)
            if (thumbnails != null) {
                changed = updateImageList(thumbnails, true)
            }
        } else if (requestCode == secondaryId) {
            if (resultCode == Activity.RESULT_OK) {
                changed = handleCropResult()
            }
        } else if (requestCode == OPEN_GALLERY_REQUEST_CODE) {
            val results = mediaPicker.parseImageResults(requestCode, resultCode, data)
            if (results != null) {
                changed = handleReplaceResult(results)
            }
        }
        return changed
    }

    /**
     * Only the first returned image is used. It replaces the tapped slot, after which the padded
     * list and listeners are updated like any other change.
     */
    private fun handleReplaceResult(uriList: List<UriResource>): Boolean {
        if (replacePosition >= 0 && imageList.size > 0 && uriList.isNotEmpty()) {
            imageList[replacePosition] = uriList[0]
            visibleImageList.clear()
            visibleImageList.addAll(
                padList(
                    imageList,
                    inputBean.multiPath.size
                )
            )
            updateView()
            dispatchInputChangeEvent()
            return true
        }
        return false
    }

    private fun startMaskCropper(
        maskPath: String,
        aspectX: Int,
        aspectY: Int,
        imgUri: Uri,
        outputPath: String?
    ) {
        // The Rect carries only the target size, from (0,0) to (width,height).
        val cropOption = Rect(0, 0, aspectX, aspectY)
        val maskUri = Uri.fromFile(File(resolveResourcePath(maskPath)!!))
        VEMaskImageCropperActivity.launch(
            fragment,
            imgUri,
            maskUri,
            cropOption,
            outputPath,
            secondaryId
        )
    }

    /**
     * Returns the live padded list itself, so callers see later changes.
     */
    open val visibleImages: List<UriResource>?
        get() = visibleImageList

    // Repeats the list cyclically until it reaches targetSize
    private fun <E> padList(list: ArrayList<E>, targetSize: Int): ArrayList<E> {
        if (list.size <= 0 || list.size >= targetSize) {
            return list
        }
        val residueList = ArrayList<E>()
        residueList.addAll(list)
        val length = list.size
        val residue = targetSize - length
        var index = 0
        for (i in 0 until residue) {
            residueList.add(list[index])
            index++
            index %= length
        }
        return residueList
    }

    override fun onBeanChanged(currentBean: InputBean) {
        updateTitle(currentBean, false)
        // A single slot puts the list right-aligned at wrap width with a negative right margin of
        // 12dp, and allows no dragging.
        if (currentBean.multiPath.size == 1) {
            val layoutParams =
                recyclerView?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = 0
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = -DensityUtil2.dpToPx(12f)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        } else {
            val imageAdapter = adapter
            if (imageAdapter != null) {
                // The drag callback drives onItemSelected, onItemMove and onItemClear on this
                // adapter.
                val touchCallback = DragItemTouchCallback(imageAdapter)
                ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView)
            }
        }
        updateView()
        // Runs after updateView so that any preselected images redraw the view again through
        // updateImageList.
        loadPreselectedImages()
    }


    /**
     * Shows imageList as thumbnails and receives drag events, which it applies to imageList
     * directly. Taps open a popup offering replace or crop.
     */
    inner class ImageAdapter : RecyclerView.Adapter<MultiImageViewHolder>(),
        DragItemTouchCallback.OnItemDragListener {
        /**
         * Created on first tap and reused afterwards.
         */
        private var popupWindow: ImagePopupWindow? = null
        override fun onItemSelected(viewHolder: RecyclerView.ViewHolder) {
            // Records where the drag began and raises the item with a 4dp offset and a 6dp shadow.
            originalPosition = viewHolder.adapterPosition
            if (viewHolder is MultiImageViewHolder) {
                val shadowView = viewHolder
                    .shadowView
                shadowView.setDy(DensityUtil2.dpToPx(4f).toFloat())
                shadowView.setCornerRadius(DensityUtil2.dpToPx(6f).toFloat())
                shadowView.setShadowRadius(DensityUtil2.dpToPx(6f).toFloat())
                shadowView.setShadowColor(Color.parseColor("#80000000"))
                shadowView.setInvalidateShadowOnSizeChanged(true)
                shadowView.invalidateShadow()
            }
        }

        /**
         * A drop at the start position clears the move state. Any other drop goes through the
         * gated MOVE_ACTION, and cancelling that action undoes the move.
         */
        override fun onItemClear(position: Int, itemView: View) {
            currentPosition = position
            if (originalPosition == currentPosition) {
                moveFromPosition = -1
                moveToPosition = moveFromPosition
                return
            }
            anchorView = itemView
            actionListener.handleClick(itemView, MOVE_ACTION)
        }

        override fun onItemMove(fromPosition: Int, toPosition: Int) {
            var toPosition = toPosition
            // When fewer images than slots exist, a drop at or after the end is pulled back by
            // one.
            if (imageList.size < inputBean.multiPath.size && toPosition >= imageList.size) {
                toPosition--
            }
            // Keeps the first from-position of the whole drag; later calls only advance
            // moveToPosition.
            if (moveFromPosition == -1) {
                moveFromPosition = fromPosition
            }
            moveToPosition = toPosition
            // Moves the item by adjacent swaps. For example, moving 1 to 3 swaps (1,2) and then
            // (2,3), shifting the items in between down by one.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(imageList, i, i + 1)
                }
            } else if (fromPosition >= toPosition + 1) {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(imageList, i, i - 1)
                }
            }
            visibleImageList.clear()
            visibleImageList.addAll(
                padList(
                    imageList,
                    inputBean.multiPath.size
                )
            )
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun getItemCount(): Int {
            return imageList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiImageViewHolder {
            val view = JalveVan.getInstance().createInflater(appContext).inflate(
                R.layout.video_editor_3_simple_img_item, parent, false
            )
            return MultiImageViewHolder(view)
        }

        override fun onBindViewHolder(holder: MultiImageViewHolder, position: Int) {
            // The listener captures this bind's position and records it as replacePosition before
            // the popup opens.
            holder.imageView.setOnClickListener { v: View? ->
                if (tipsView != null && tipsView!!.visibility == View.VISIBLE) {
                    tipsView!!.visibility = View.GONE
                }
                if (position == imageList.size && imageList.size < inputBean.multiPath.size) {
                    startMultiPicker()
                    return@setOnClickListener
                }
                replacePosition = position
                showPopup(holder.itemView, position)
            }
            Glide.with(holder.imageView).load(imageList[position].uri)
                .centerCrop().into(holder.imageView)
            holder.ivEditTip.visibility = View.VISIBLE
        }

        /**
         * The popup's listener is set once, so the anchor it passes to handleClick is the view
         * from the first tap. Crop reads the slot index from the popup's tag and ignores tags that
         * are not Int.
         */
        private fun showPopup(anchor: View, pos: Int) {
            if (popupWindow != null) {
                popupWindow!!.show(anchor, pos)
                return
            }
            popupWindow = ImagePopupWindow(fragment!!.context)
            popupWindow!!.onClickListener = (object : ImagePopupWindow.ActionListener {
                override fun onReplace(tag: Any?) {
                    actionListener.handleClick(anchor, REPLACE_ACTION)
                }

                override fun onCrop(tag: Any?) {
                    if (tag is Int) {
                        selectedPosition = tag
                        actionListener.handleClick(anchor, CROP_ACTION)
                    }
                }
            })
            popupWindow!!.show(anchor, pos)
        }
    }

    /**
     * Holds the thumbnail, the shadow wrapper whose look changes during a drag, and the edit hint
     * icon.
     */
    class MultiImageViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var imageView: VeCornerImageView

        var shadowView: VeShadowLayout
        var ivEditTip: ImageView

        init {
            imageView = itemView.findViewById(R.id.img)
            shadowView = itemView.findViewById(R.id.shadow_view)
            ivEditTip = itemView.findViewById(R.id.image_edit_tip_iv)
        }
    }

    companion object {
        /**
         * Request code kept apart from primaryId and secondaryId so that replacement results are
         * not handled as a full selection.
         */
        private const val OPEN_GALLERY_REQUEST_CODE = 1001
        private const val SHAREDPREF_SHOWED_REORDER_TIPS = "SHAREDPREF_SHOWED_REORDER_TIPS"
    }
}

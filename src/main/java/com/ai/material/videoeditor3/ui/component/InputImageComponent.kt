/*
 * Lets the user supply one image input for an editor template by picking it, optionally checking
 * it for a face, then cropping or mask-editing it. A click goes through the ad-gated callback to
 * launchImagePicker. The picker result returns to onActivityResult under primaryId and reaches
 * handlePickerResult, which backs the original up to originalFile and opens a cropper under
 * secondaryId. The crop result reaches useTmpCropFile, which points imageUri at tmpCropFile,
 * refreshes the preview and dispatches a change event. onBeanChanged must run before any crop,
 * because it assigns the two temp files that startCrop and applyResource write to.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.editor.ads.AdGatedHandler
import app.media.util.MediaUtil
import app.media.util.decodeUri
import app.media.util.parseSelectData
import app.media.util.recycleBitmap
import app.media.util.FileUtils
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity
import com.yy.bi.videoeditor.widget.VeCornerImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import saveme.Save
import app.log.Logger
import java.io.File
import kotlin.jvm.JvmField

/**
 * 选择一张照片
 */
open class InputImageComponent(context: Context, container: ViewGroup)
    : BaseInputComponent<String>(context, container) {

    private var titleView: TextView? = null
    private var chooseView: VeCornerImageView? = null
    private var popupWindow: ImagePopupWindow? = null

    init {
        // createView ran inside the base constructor, before the initializers above reset these
        // fields to null, so the views are looked up again here.
        titleView = getRootView().findViewById(R.id.title_tv)
        chooseView = getRootView().findViewById(R.id.choose_tv)
    }

    @Save
    @JvmField
    var useSegmentation = false

    @Save
    @JvmField
    var imageUri: Uri? = null

    @Save
    @JvmField
    var originalFile: File? = null

    @Save
    @JvmField
    var tmpCropFile: File? = null

    /**
     * Action keys that are passed to callback.handleClick and compared in performAction to choose
     * between a new pick and a re-crop.
     */
    val chooseImageKey = "chooseImage"

    val cropImageKey = "cropImage"

    /**
     * True while the cropper is open for a re-crop of the current image rather than a new pick.
     */
    private var isRecrop = false
    /**
     * Both actions run through this handler; isAdsEnabled reports true only while imageUri is set.
     */
    private val callback = object : AdGatedHandler() {

        override fun performAction(type: String) {
            if (type == chooseImageKey) {
                // Resets the title to the bean's own title (resetAdState = true) before a new
                // pick.
                updateTitle(inputBean, true)
                launchImagePicker()
            } else if (type == cropImageKey) {
                val file = originalFile
                // A re-crop starts from the backed-up original while it exists, not from the
                // previous crop result. Otherwise it falls back to imageUri, which by then points
                // at tmpCropFile.
                val uri = if (file != null && file.exists()) {
                    Uri.fromFile(file)
                } else {
                    imageUri
                }
                if (uri != null) {
                    // Set before startCrop so that onActivityResult keeps originalFile if this
                    // crop is cancelled.
                    isRecrop = true
                    startCrop(uri)
                }
            }
        }

        override fun getInputBean(): InputBean? {
            return this@InputImageComponent.inputBean
        }

        override fun getHostContext(): Context {
            return this@InputImageComponent.fragment.requireContext()
        }

        override fun isAdsEnabled(): Boolean {
            return imageUri != null
        }

    }

    override fun bindListeners() {
        val listener = View.OnClickListener {
            callback.handleClick(it, chooseImageKey)
        }
        getRootView().setOnClickListener(listener)
        titleView?.setOnClickListener(listener)
        // Only the choose view opens the replace/crop popup once an image exists; the root and
        // title views always start a new pick.
        chooseView?.setOnClickListener {
            if (imageUri == null) {
                callback.handleClick(it, chooseImageKey)
            } else {
                showPopup(it)
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_image, container, false)
        titleView = view.findViewById(R.id.title_tv)
        chooseView = view.findViewById(R.id.choose_tv)
        return view
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true for either of this component's request codes, even when the result is not
        // OK, so the caller treats the result as consumed.
        if (requestCode == primaryId || requestCode == secondaryId) {
            if (requestCode == primaryId) {
                handlePickerResult(requestCode, resultCode, data)
            } else if (requestCode == secondaryId) {
                if (resultCode == Activity.RESULT_OK) {
                    useTmpCropFile()
                } else if (!isRecrop) {
                    // A cancelled crop of a new pick deletes the backup, so a later re-crop falls
                    // back to imageUri.
                    originalFile?.delete()
                }
                // Cleared after every crop result, OK or cancelled, so the next crop counts as a
                // new pick unless performAction sets the flag again.
                isRecrop = false
            }
            return true
        }
        return false
    }

    override fun updateView() {
        // Only the Uri's path is used, so a Uri whose path is not a local file gives a File that
        // does not exist and shows the placeholder.
        val path = imageUri?.path
        if (!path.isNullOrEmpty()) {
            showImage(File(path))
        } else {
            showImage(null)
        }
    }

    // 异步备份原图到 originalFile
    private fun backupOriginalFileAsync(imagePath: String?) {
        // originalFile is read once on the calling thread; if there is no target yet (before
        // onBeanChanged) or no path, nothing is copied.
        val target = originalFile
        if (imagePath != null && target != null) {
            // The copy is not awaited, so callers go straight on to startCrop; a failed copy is
            // only printed.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    File(imagePath).copyTo(target, overwrite = true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun launchImagePicker() {
        // Segment input types use the picker overload that takes MediaUtil.segmentPickType(); both
        // branches request the result under primaryId.
        if (!isSegmentType()) {
            mediaPicker.startImagePickerForResult(
                fragment, 11, primaryId, false,
                inputBean.photoTipsUrl, inputBean.useThirdAvatar > 0,
                faceDetectionFlags
            )
        } else {
            val segmentType = MediaUtil.segmentPickType()
            mediaPicker.startImagePickerForResult(fragment, 11, segmentType,
                inputBean.photoTipsUrl, primaryId, faceDetectionFlags)
        }
    }

    private fun startCrop(sourceUri: Uri) {
        val bean = inputBean
        // A mask file on disk or a segment type opens the mask cropper. Any other input opens the
        // plain cropper, using the bean's width and height as both the aspect ratio and the output
        // size.
        if (hasMaskFile() || isSegmentType()) {
            // 启动蒙版编辑页面
            val outputWidth = bean.width
            val outputHeight = bean.height
            val outputRect = Rect(0, 0, outputWidth, outputHeight)
            val maskData = bean.mask
            // mask and maskBg are optional; an empty value gives a null Uri.
            val maskUri = if (!maskData.isNullOrEmpty()) {
                Uri.fromFile(File(resolveResourcePath(maskData)!!) )
            } else null
            val maskBgData = bean.maskBg
            val maskBgUri = if (!maskBgData.isNullOrEmpty()) {
                Uri.fromFile(File(resolveResourcePath(maskBgData)!!) )
            } else null

            // tipType is 0 when useSegmentation is false. Otherwise it is 1, 2 or 3 for
            // segmentimage, headsegmentimage or catdogsegment, matched case-insensitively, and 0
            // for any other type. For example, type "HeadSegmentImage" with useSegmentation true
            // gives 2.
            val tipType = if (!useSegmentation) {
                0
            } else {
                if ("segmentimage".equals(inputBean.type, ignoreCase = true)) {
                    1
                } else if ("headsegmentimage".equals(inputBean.type, ignoreCase = true)) {
                    2
                } else if ("catdogsegment".equals(inputBean.type, ignoreCase = true)) {
                    3
                } else {
                    0
                }
            }

            VEMaskImageCropperActivity.launchForResult(
                fragment,
                sourceUri,
                maskUri,
                maskBgUri,
                outputRect,
                tmpCropFile!!.absolutePath,
                tipType,
                secondaryId
            )
        } else {
            // 裁切页面逻辑
            val option = VEImageCropperActivity.CropOption().apply {
                aspectX = bean.width
                aspectY = bean.height
                outputX = bean.width
                outputY = bean.height
                // Output format is 2 when the bean's path extension is exactly ".jpg" and 1
                // otherwise, so ".jpeg" or ".JPG" get 1.
                this.outputFormat = if (bean.pathExtension() == ".jpg") {
                    2
                } else {
                    1
                }

            }
            VEImageCropperActivity.start(fragment, sourceUri, Uri.fromFile(tmpCropFile), option, secondaryId)
        }
    }

    open fun selectedImageUri(): Uri? {
        return imageUri
    }

    private fun hasFace(uri: Uri): Boolean {
        var bitmap: Bitmap? = null
        try {
            // The image is decoded within a 1080x1080 bound before face detection; a Uri that
            // cannot be decoded counts as having no face.
            bitmap = decodeUri(appContext, uri, 1080, 1080)
            if (bitmap == null) return false
            return JalveVan.getInstance().venus.hasFace(bitmap)
        } finally {
            recycleBitmap(bitmap)
        }
    }

    private fun hasMaskFile(): Boolean {
        val bean = inputBean
        val maskData = bean.mask
        if (!maskData.isNullOrEmpty()) {
            // A mask entry that resolves to a missing path or a directory counts as no mask.
            val maskFile = File(resolveResourcePath(maskData)!!)
            return maskFile.exists() && maskFile.isFile
        }
        return false
    }

    private fun isSegmentType(): Boolean {
        return "segmentimage".equals(inputBean.type, ignoreCase = true) ||
                "headsegmentimage".equals(inputBean.type, ignoreCase = true) ||
                "catdogsegment".equals(inputBean.type, ignoreCase = true)
    }

    open fun useTmpCropFile(): Boolean {
        // If the crop output is missing, imageUri is left unchanged and no event is dispatched;
        // onActivityResult ignores the returned false.
        val file = tmpCropFile?.takeIf { it.exists() }
        if (file != null) {
            imageUri = Uri.fromFile(file)
            Logger.debug(TAG, "setImageURI %s", imageUri)
            updateView()
            dispatchInputChangeEvent()
            return true
        }
        return false
    }

    open fun handlePickerResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Checks run in order: face check, then third-party avatar, then crop. A null result, or
        // one with no Uri, falls through all three and changes nothing.
        val mediaData: UriResource? = mediaPicker.parseImageResult(requestCode, resultCode, data)
        // 首先检查是否需要人脸检测
        if (mediaData != null && mediaData.uri != null) {
            if (inputBean.needFaceDetect()) {
                if (!hasFace(mediaData.uri!!)) {  // 如果没有人脸，弹出提示弹窗
                    // A photo without a face is not stored; the dialog's positive button reopens
                    // the picker.
                    showDialog(
                        appContext.getString(R.string.video_editor_select_a_face_photo),
                        appContext.getString(R.string.video_editor_okay),
                    ) { _: DialogInterface, _: Int ->  // 点击确定后重新打开图片选择器
                        launchImagePicker()
                    }
                    return
                }
            }
        }
        // 第三方头像直接使用，不进入裁切
        if (mediaData != null && mediaData.isThirdPartyAvatar && mediaData.uri != null) {
            // Third-party avatars skip cropping; applyResource copies them straight into
            // tmpCropFile.
            applyResource(mediaData, true)
            return
        }

        if (mediaData != null && mediaData.uri != null) {
            // A video path sets useSegmentation to false, which makes startCrop pass tipType 0.
            useSegmentation = !MediaUtil.isVideoPath(mediaData.uri!!.path)
            // 先备份原图
            backupOriginalFileAsync(mediaData.uri!!.path)
            startCrop(mediaData.uri!!)
        }
    }

    private fun applyResource(mediaData: UriResource, isDispatch: Boolean) {
        try {
            // Any failure, such as a null Uri path or a copy error, is caught and printed, and
            // imageUri is left as it was.
            val originalFilePath = mediaData.uri!!.path!!
            backupOriginalFileAsync(originalFilePath)
            // This local variable shadows the originalFile field; the field (the backup target) is
            // only written by backupOriginalFileAsync.
            val originalFile = File(originalFilePath)
            FileUtils.copyFile(originalFile, tmpCropFile)
            imageUri = Uri.fromFile(tmpCropFile)
            updateView()
            // loadFromResource passes false, so restoring preselected data does not dispatch a
            // change event.
            if (isDispatch) {
                dispatchInputChangeEvent()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @Save
    @JvmField
    var pendingPath: String? = null

    open fun setPendingPath(path: String?) {
        pendingPath = path
    }

    override fun onResume() {
        super.onResume()

        // The crop runs in a runnable posted to the root view. pendingPath is cleared there
        // whether or not the file exists, so a later onResume does not start the crop again.
        pendingPath?.let { path ->
            getRootView().post {
                val file = File(path)
                if (file.exists()) {
                    // 拷贝到 originalFile
                    backupOriginalFileAsync(file.absolutePath)
                    val uri = Uri.fromFile(file)
                    startCrop(uri)
                }
                // clear
                pendingPath = null
            }
        }
    }

    private fun updateTitle(inputBean: InputBean, resetAdState: Boolean) {
        // Uses the bean title when resetAdState is true, or when editorBridge is null or
        // canIntercept does not return true for the given bean; otherwise it uses the
        // watch-ad-unlock string. The parameter is only passed to canIntercept, and the title text
        // comes from the field.
        val title = when {
            resetAdState -> this.inputBean.title
            JalveVan.getInstance().editorBridge?.canIntercept(inputBean) != true -> this.inputBean.title
            else -> getFormattedString(R.string.watch_ad_unlock)
        }
        titleView?.text = title
    }

    override fun onBeanChanged(bean: InputBean) {

        updateTitle(bean, false)

        // Temp paths are built from primaryId, secondaryId and the bean's extension; for example,
        // ids 3 and 4 with ".png" resolve "/tmp_img_abc_ttt_3_4.png". They are assigned only once,
        // so a later bean with a different extension keeps the first paths.
        if (originalFile == null) {
            originalFile = File(
                resolveResourcePath(
                "/tmp_img_abc_original_" + primaryId + "_" + secondaryId + inputBean.pathExtension()
            )!!
            )
        }
        if (tmpCropFile == null) {
            tmpCropFile =File( resolveResourcePath("/tmp_img_abc_ttt_" + primaryId + "_" + secondaryId + inputBean.pathExtension())!! )
        }
        updateView()
        // Must come after the temp files are assigned, because applyResource copies into
        // tmpCropFile.
        loadFromResource()
    }

    open fun showPopup(anchor: View) {
        // The popup is created once, and its listener captures the anchor from the first call, so
        // later calls with another anchor still pass the first one to handleClick.
        if(popupWindow == null) {
            popupWindow = ImagePopupWindow(appContext).apply {
                onClickListener =
                    object : ImagePopupWindow.ActionListener {
                        override fun onReplace(tag: Any?) {
                            callback.handleClick(anchor, chooseImageKey)
                        }

                        override fun onCrop(tag: Any?) {
                            callback.handleClick(anchor, cropImageKey)
                        }

                    }
                
            }
        }
        popupWindow?.show(anchor)
    }

    private fun showDialog(
        title: String,
        negativeButton: String,
        listener: DialogInterface.OnClickListener,
    ) {
        val activity = fragment.activity
        // No dialog is shown while the host activity is missing, finishing or destroyed.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            builder.setMessage(title)
            builder.setNegativeButton(R.string.video_editor_cancel, null)
            builder.setPositiveButton(negativeButton, listener)
            builder.show()
        }
    }

    private fun loadFromResource() {
        val resource = parseSelectData(inputBean)
        if (resource != null) {
            applyResource(resource, false)
        }
    }

    override fun validate(dispatchToast: Boolean): Boolean {
        // With ignoreValid set, the input passes even without an image. Otherwise a missing image
        // fails, and the bean's tips are shown as a toast when dispatchToast is true.
        if (inputBean.ignoreValid) {
            return true
        }
        if (imageUri == null) {
            if (dispatchToast) {
                JalveVan.getInstance().toast.showText(inputBean.tips)
            }
            return false
        }
        return true
    }

    open fun showImage(real: File?) {
        if (real == null || !real.exists()) {
            chooseView?.setImageDrawable(
                JalveVan.getInstance().getThemedDrawable(
                    R.attr.video_editor_input_add_image
                )
            )
        } else {
            chooseView?.let { view ->
                // load from file
                Glide.with(view)
                    .load(real)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(view)
            }
        }
    }

    companion object {
        private const val TAG = "InputImageComponent"
    }
}

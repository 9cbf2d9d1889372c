/*
 * Opens the resource selector for editor fragments and reads its result back. The two pick entry
 * points first ask VenusModelChecker to load models; once it reports ready, they set up an image
 * picker with four columns, the crop flag, a count limit and an optional gif filter, then start
 * it. A load error is shown as a toast and logged. The crop entry point skips the model check and
 * opens the crop screen for one path, and resolveResultPath turns the returned Intent into a
 * single path.
 */
package app.bridge

import android.content.Intent
import androidx.fragment.app.Fragment
import app.util.permission.ToastUtil
import app.editor2.DavinciFragmentBridge
import app.log.Logger
import app.picker.ui.ResourcePickerFactory
import app.picker.util.PickerFileUtil
import com.yy.bimodule.resourceselector.resource.ResourceConfig.Builder as ResourceSelectorBuilder
import com.yy.bimodule.resourceselector.resource.ResourceImageCropActivity
import com.yy.bimodule.resourceselector.resource.filter.FileTypeDisplayFilter
import com.yy.bimodule.resourceselector.resource.loader.LocalResource

class ImagePickerImpl : DavinciFragmentBridge {

    /**
     * Log tag shared with PickerCallback, which reads it through its picker field.
     */
    val tag = "ImagePickerImpl"

    override fun onEditorAction(
        fragment: Fragment,
        modelMask: Int,
        isPickMulti: Boolean,
        limitSize: Int,
        crop: Boolean,
        aspectRatio: Float,
        oldResPath: String?,
        requestCode: Int
    ) {
        val checker = VenusModelChecker(fragment.activity)
        checker.loadModels(object : VenusModelChecker.Callback {
            override fun onReady() {
                val builder: ResourceSelectorBuilder =
                    ResourcePickerFactory.builderForFragment(fragment)
                builder.setMediaType(1)
                builder.setCropEnabled(crop)
                builder.setSpanCount(4)
                // Single mode allows one item; with isPickMulti true and limitSize 9 the user may
                // pick up to 9.
                builder.setMaxCount(if (isPickMulti) limitSize else 1)
                // Only this entry point passes the previous resource path to the picker.
                builder.setOldResPath(oldResPath)
                // The editors pass their request code last; the result comes back to them under it.
                builder.setRequestCode(requestCode)
                // Tests the bit of value 4: a mask of 5 gives 4 and adds the gif filter, while a
                // mask of 3 gives 0 and adds none.
                if (modelMask and 4 != 0) {
                    builder.setDisplayFilter(FileTypeDisplayFilter(2, "gif"))
                }
                builder.start()
            }

            override fun onError(msg: String?) {
                ToastUtil.show(msg)
                // The numbered prefix tells which entry point failed; (2) and (3) mark the others.
                Logger.error(tag, "(1) $msg")
            }
        })
    }

    override fun onEditorReady(
        fragment: Fragment,
        modelMask: Int,
        isPickMulti: Boolean,
        limitSize: Int,
        crop: Boolean,
        aspectRatio: Float,
        requestCode: Int
    ) {
        val checker = VenusModelChecker(fragment.activity)
        checker.loadModels(object : VenusModelChecker.Callback {
            override fun onReady() {
                val builder: ResourceSelectorBuilder =
                    ResourcePickerFactory.builderForFragment(fragment)
                builder.setMediaType(1)
                builder.setCropEnabled(crop)
                builder.setSpanCount(4)
                builder.setMaxCount(if (isPickMulti) limitSize else 1)
                // The editors pass their request code last; the result comes back to them under it.
                builder.setRequestCode(requestCode)
                if (modelMask and 4 != 0) {
                    builder.setDisplayFilter(FileTypeDisplayFilter(2, "gif"))
                }
                builder.start()
            }

            override fun onError(msg: String?) {
                ToastUtil.show(msg)
                Logger.error(tag, "(2) $msg")
            }
        })
    }

    override fun onEditorEvent(fragment: Fragment, picPath: String, maxSizeInKb: Int) {
        ResourceImageCropActivity.CropOption().apply {
            outputFormat = PickerFileUtil.resolveOutputFormat(1)
        }

        val builder: ResourceSelectorBuilder =
            ResourcePickerFactory.builderForFragment(fragment)
        builder.setMediaType(1)
        // No camera tile is offered; cropping starts from the given picPath, limited to
        // maxSizeInKb.
        builder.setShowCamera(false)
        builder.setCropEnabled(true)
        builder.setSpanCount(4)
        builder.setCropPath(picPath)
        builder.setMaxSizeInKb(maxSizeInKb)
        builder.startCrop()
    }

    override fun resolveResultPath(requestCode: Int, resultCode: Int, data: Intent?): String? {
        val list: List<LocalResource>? = ResourcePickerFactory.resolveResult(resultCode, data)
        // A null or empty result gives null; with several items only the first path is returned.
        return list?.firstOrNull()?.path
    }
}

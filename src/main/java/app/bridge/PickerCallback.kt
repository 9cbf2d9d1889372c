/*
 * Carries picker settings for an activity-based pick: a caller fills the fields and hands the
 * object to the model checker, which calls onReady to open the selector or onError to report.
 * activity must be set before onReady and picker before onError, because both are lateinit.
 */
package app.bridge

import android.app.Activity
import app.util.permission.ToastUtil
import app.log.Logger
import app.picker.ui.ResourcePickerFactory
import com.yy.bimodule.resourceselector.resource.ResourceConfig.Builder as ResourceSelectorBuilder
import com.yy.bimodule.resourceselector.resource.filter.FileTypeDisplayFilter

class PickerCallback : VenusModelChecker.Callback {

    lateinit var activity: Activity
    var crop: Boolean = false
    var multiple: Boolean = false
    var maxCount: Int = 0

    //限定图片的最大size
    var maxSize: Int = 0

    //模式掩码
    var filterMask: Int = 0

    lateinit var picker: ImagePickerImpl

    override fun onReady() {
        val builder: ResourceSelectorBuilder =
            ResourcePickerFactory.builderForActivity(activity)
        builder.setMediaType(1)
        builder.setCropEnabled(crop)
        builder.setSpanCount(4)
        builder.setMaxCount(if (multiple) maxCount else 1)
        // Unlike the fragment entry points, this path also applies the size limit in KB.
        builder.setMaxSizeInKb(maxSize)
        if (filterMask and 4 != 0) {
            //掩码含4时按gif类型过滤
            builder.setDisplayFilter(FileTypeDisplayFilter(2, "gif"))
        }
        builder.start()
    }

    override fun onError(msg: String?) {
        ToastUtil.show(msg)
        Logger.error(picker.tag, "(3) $msg")
    }
}

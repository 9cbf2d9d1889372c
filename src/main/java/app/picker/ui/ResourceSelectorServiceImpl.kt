package app.picker.ui

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.common.util.DownloadTagUtil
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import com.yy.bimodule.resourceselector.resource.ResourceSelectorService
import com.yy.bimodule.resourceselector.resource.ResourceTransparentActivity
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import java.io.File
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = ResourceSelectorService::class)
class ResourceSelectorServiceImpl  : ResourceSelectorService {

    /**
     * 在线图片的缓存路径
     */
    private var onlineImageCachePath: String? = null


    /**
     * Returns the text from the last dot of the last path segment, including the dot, cut before
     * any "?". For example, "a/b.jpg?w=1" gives ".jpg", and a url with no dot there gives "".
     */
    fun getFileExtension(url: String): String? {
        var extension = ""
        val pathPart = url.substringBefore("?").substringAfterLast("/")
        if (pathPart.lastIndexOf(".") != -1) {
            extension = pathPart.substring(pathPart.lastIndexOf("."))
            extension = if (!TextUtils.isEmpty(extension)) {
                if (extension.indexOf("?") != -1) {
                    extension.substring(
                        0,
                        extension.indexOf("?")
                    )
                } else extension
            } else ""
        }
        return extension
    }

    init {
        // Resolved once at construction. A null directory leaves the path null, and
        // getDefaultSaveRootPath then falls through to the other locations.
        onlineImageCachePath = AppCacheFileUtil.getCacheDir("online_image")?.absolutePath
    }

    /**
     * For example, timestamp 1000 and "x/y.png" give the root + "/1000_" + the tag + ".png".
     */
    override fun createPath(timestamp: Long, url: String): String {
        return getDefaultSaveRootPath() + File.separator + timestamp + "_" +
                DownloadTagUtil.getTag(url) + getFileExtension(url)
    }

    override fun resolveActivityResult(requestCode: Int, data: Intent?): ArrayList<LocalResource>? {
        return if (requestCode == Activity.RESULT_OK) {
            data?.run {
                getSerializableExtra("select_result") as? ArrayList<LocalResource>
            }
        } else null
    }

    /**
     * The order is the "online_image" cache path if it is non-empty, then the external cache dir,
     * then the internal cache dir.
     */
    override fun getDefaultSaveRootPath(): String? {
        return if (!TextUtils.isEmpty(onlineImageCachePath)) onlineImageCachePath else if (RuntimeContext.getApplicationContext().externalCacheDir == null) {
            RuntimeContext.getApplicationContext().cacheDir.absolutePath
        } else {
            RuntimeContext.getApplicationContext().externalCacheDir?.absolutePath
        }
    }

    /**
     * @param activity request的activity
     * @param config   请求的配置参数
     * @param requestCode request code
     */
    override fun startForResult(activity: Activity, config: ResourceConfig?, requestCode: Int) {
        ResourceSelectorActivity.launch(activity, config, requestCode)
    }


    override fun startCropperForResult(activity: Activity, config: ResourceConfig?, requestCode: Int) {
        ResourceTransparentActivity.startForActivity(activity, config, 2, requestCode)
    }


    /**
     * @param fragment request的fragment
     * @param config   请求的配置参数
     * @param requestCode request code
     */
    override fun startForResult(fragment: Fragment, config: ResourceConfig?, requestCode: Int) {
        ResourceSelectorActivity.launchFromFragment(fragment, config, requestCode)
    }



    override fun startCropperForResult(fragment: Fragment, config: ResourceConfig?, requestCode: Int) {
        ResourceTransparentActivity.startForFragment(fragment, config,
            2,requestCode)
    }
}

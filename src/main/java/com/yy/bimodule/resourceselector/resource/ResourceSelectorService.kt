/*
 * Contract for opening a resource selector or a cropper from an activity or a fragment under a
 * request code, then reading the chosen LocalResource list back from the result Intent. The config
 * may be null, and resolveActivityResult takes the request code with the returned Intent and may
 * give null. It also exposes a default save root path, which may be null, and builds a path from a
 * time and a package name.
 */
package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Intent

import androidx.annotation.Keep
import androidx.fragment.app.Fragment

import com.yy.bimodule.resourceselector.resource.loader.LocalResource

@Keep
interface ResourceSelectorService {

    /**
     * 从onActivityResult取处理后的资源列表
     */
    fun resolveActivityResult(requestCode: Int, data: Intent?): ArrayList<LocalResource>?

    /**
     * 资源选择出口
     */
    fun startForResult(activity: Activity, config: ResourceConfig?, requestCode: Int)

    fun startForResult(fragment: Fragment, config: ResourceConfig?, requestCode: Int)

    /**
     * 裁剪资源出口
     */
    fun startCropperForResult(activity: Activity, config: ResourceConfig?, requestCode: Int)

    fun startCropperForResult(fragment: Fragment, config: ResourceConfig?, requestCode: Int)

    fun getDefaultSaveRootPath(): String?

    fun createPath(time: Long, packageName: String): String


}

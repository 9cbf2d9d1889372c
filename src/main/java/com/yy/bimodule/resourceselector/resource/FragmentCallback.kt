/*
 * Lets a host receive item clicks with the clicked resource, its position and a from string.
 */
package com.yy.bimodule.resourceselector.resource

import androidx.annotation.Keep

import com.yy.bimodule.resourceselector.resource.loader.LocalResource

@Keep
interface FragmentCallback {
    // 点击事件
    fun onItemSelectorClick(item: LocalResource, position: Int, from: String)
}

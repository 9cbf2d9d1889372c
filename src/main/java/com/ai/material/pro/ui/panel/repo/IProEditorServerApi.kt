/*
 * Declares the server calls the editor needs: effect categories, one page of effects in a
 * category, and font details for comma-separated names. Each returns its FetchResult directly, so
 * calls complete synchronously.
 */
package com.ai.material.pro.ui.panel.repo

import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.ui.panel.download.FontInfo

interface IProEditorServerApi {

    /**
     * 获取分类列表
     */
    fun fetchAllEffectCategory(): FetchResult<List<EffectCategory>>

    /**
     * 获取分类下素材列表
     * @param categoryId 分类ID
     */
    fun fetchEffectListByCategory(categoryId: String?, page: Int, pageSize: Int): FetchResult<List<EffectItem>>

    /**
     * 根据字体名称批量获取字体信息，英文逗号隔开
     * 如：名字1,名字2,名字3...名字n
     */
    fun getFontByNamesList(names: String): FetchResult<List<FontInfo>>
}

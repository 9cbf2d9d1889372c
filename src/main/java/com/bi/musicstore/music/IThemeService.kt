package com.bi.musicstore.music

import androidx.annotation.StyleRes

/**
 * 主题相关接口集合
 * 目前有获取该SDK使用的style
 */
interface IThemeService {

    /**
     * @return 该SDK使用的样式，如: R.style.MusicStoreTheme
     */
    @StyleRes
    fun getThemeRes(): Int

}

package app.media.util

import com.yy.bi.videoeditor.pojo.InputBean

/**
 * 输入数据解析工具：是否有数字锁
 *
 * @param bean 输入数据结构
 * @return true-是
 */
fun shouldShowNumLock(bean: InputBean?): Boolean {
    // A null bean yields false; either the single-path or the multi-path flag alone is enough.
    return (bean?.haveNumLock() ?: false) || (bean?.multiPathNumLock() ?: false)
}

/**
 * 输入数据解析工具：是否需要展示广告
 *
 * @param bean 输入数据结构
 * @return true-是
 */
fun shouldShowAd(bean: InputBean?): Boolean {
    return (bean?.needShowAd() ?: false) || (bean?.multiPathShowAd() ?: false)
}

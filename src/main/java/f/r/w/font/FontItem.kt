package f.r.w.font

/**
 * The exists argument is accepted but no property keeps it.
 */
class FontItem(
    // 字体的名字
    var fontName: String? = null,
    // 服务端返回的字体 ttf 地址
    var fontPath: String? = null,
    // 字体的本地存放路径
    var localPath: String? = null,
    // true 表示该字体已经下载，false 表示还没有下载
    exists: Boolean = false) {

    // 下载状态不会被保存，调用没有效果
    fun setExists(exists: Boolean) {}
}

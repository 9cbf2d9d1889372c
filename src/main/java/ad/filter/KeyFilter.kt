package ad.filter

/**
 * 关键词过滤接口。
 */
interface KeyFilter {
    /** 是否接受指定关键词。 */
    fun accepts(keyword: String): Boolean
}

package ad.core

/**
 * 通用广告加载接口。
 */
interface AdLoader2 {
    /** 加载广告。 */
    fun load(adUnit: String)
    /** 是否已加载完成。 */
    fun isLoaded(): Boolean
    /** 释放广告实例。 */
    fun release()
    /** 设置加载回调。 */
    fun setListener(listener: AdLoadListener?)
}

package tv.athena.core.axis

/**
 * 限定[AxisPoint]对象生命周期回调
 */
public interface AxisLifecycle {

    /**
     * 初始化
     */
    fun init()

    /**
     * 反初始化
     */
    fun unInit()
}

package tv.athena.core.axis

/**
 * [AxisPoint]对象提供类
 */
public interface AxisProvider<T> {

    /**
     * [AxisPoint]对象构造方法
     */
    fun buildAxisPoint(clazz: Class<T>): T
}

/*
 * Public entry point that passes service lookup and removal to the shared cache in AxisCenter.
 */
package tv.athena.core.axis

/**
 * AxisPoint获取类
 */
public class Axis {

    companion object {
        /**
         * 获取AxisPoint对象
         *
         * @param serviceInterface 自定义的Service接口类
         */
        public fun <T> getService(serviceInterface: Class<T>): T? {
            return AxisCenter.getAxisPoint(serviceInterface)
        }

        /**
         * 销毁AxisPoint对象
         *
         * @param serviceInterface 自定义的Service接口类
         */
        public fun <T> destroyService(serviceInterface: Class<T>) {
            // After removal, a later getService call builds and initialises a fresh instance.
            AxisCenter.removeAxisPoint(serviceInterface)
        }
    }
}

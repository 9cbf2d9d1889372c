package tv.athena.annotation

/**
 * 线程常量
 */
public object Scheduler {

    /**
     * 主线程
     */
    public const val main: Int = 0

    /**
     * IO线程
     */
    public const val io: Int = 1

    /**
     * 当前线程
     */
    public const val sync: Int = 2

}

package tv.athena.annotation

/**
 * 接收信令时的调用方法
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
public annotation class MessageBinding(
    /**
     * 延时发送
     */
    val delay: Long = 0,

    /**
     * 指定线程
     */
    val scheduler: Int = Scheduler.main
)

package tv.athena.annotation

/**
 * Service注册注解
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
public annotation class ServiceRegister(
    /**
     * 服务的接口类
     */
    val serviceInterface: kotlin.reflect.KClass<*>
)

package tv.athena.annotation

/**
 * Bundle自动装配注解
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
public annotation class BundleWired(
    val name: String,
    val required: Boolean = false
)

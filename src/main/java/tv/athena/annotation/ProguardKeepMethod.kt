package tv.athena.annotation

/**
 * keep for method
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
public annotation class ProguardKeepMethod

package tv.athena.annotation

/**
 * keep for class
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.BINARY)
public annotation class ProguardKeepClass

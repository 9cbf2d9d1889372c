package tv.athena.annotation

/**
 * table class
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
public annotation class DataBaseTable(
    val daoClass: kotlin.reflect.KClass<*>,

    /**
     * entity class
     */
    val entityClass: kotlin.reflect.KClass<*>
)

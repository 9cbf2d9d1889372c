package tv.athena.annotation

/**
 * db name and version
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
public annotation class DataBaseCreate(
    val dbName: String = "demo.db",

    /**
     * db version
     */
    val version: Int = 1
)

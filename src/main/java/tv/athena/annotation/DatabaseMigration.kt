package tv.athena.annotation

/**
 * Databases 数据库迁移注解
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
public annotation class DatabaseMigration(
    val migration: String
)

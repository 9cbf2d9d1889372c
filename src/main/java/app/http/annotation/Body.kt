package app.http.annotation

/**
 * marks the parameter whose value, when not null, is set as the request body
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Body

package app.http.annotation

/**
 * String parameter that overrides the request url
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Url

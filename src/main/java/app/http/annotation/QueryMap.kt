package app.http.annotation

/**
 * Map<String, String> parameter whose entries are added as request params
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryMap

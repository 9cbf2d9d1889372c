package app.http.annotation

/**
 * Map<String, String> parameter whose entries are added as query params
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldMap

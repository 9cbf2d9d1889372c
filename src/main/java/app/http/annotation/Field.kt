package app.http.annotation

/**
 * adds the parameter value as a request param under [key]
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field(
        /**
         * key of the param
         */
        val key: String)

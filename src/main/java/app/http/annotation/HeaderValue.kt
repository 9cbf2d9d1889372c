package app.http.annotation

/**
 * adds the parameter value as a query param under [key]
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class HeaderValue(

        /**
         * key of the query param
         */
        val key: String)

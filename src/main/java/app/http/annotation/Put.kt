package app.http.annotation

/**
 * method put
 * the request url is the base url mapped by [baseUrlMapping] followed by [url]
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Put(
        val baseUrlMapping: String = "",
        val url: String = "")

package app.http.annotation

/**
 * method delete
 * the request url is the base url mapped by [baseUrlMapping] followed by [url]
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Delete(
        val baseUrlMapping: String = "",
        val url: String = "")

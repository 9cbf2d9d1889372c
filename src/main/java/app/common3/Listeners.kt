package app.common3

/**
 * A module added to the web service (IWebService.addModule), found and removed by its name.
 */
interface Listeners {
    fun moduleName(): String
}

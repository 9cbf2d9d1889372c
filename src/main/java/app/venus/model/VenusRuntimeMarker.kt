/*
 * Runtime-retained annotation, visible through reflection, that nests an empty Placeholder class.
 */
package app.venus.model

@Retention(AnnotationRetention.RUNTIME)
annotation class VenusRuntimeMarker {
    class Placeholder
}

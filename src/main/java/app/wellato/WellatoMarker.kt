package app.wellato

/**
 * Source-only marker annotation for Wellato reporting code.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class WellatoMarker

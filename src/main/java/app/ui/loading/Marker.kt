package app.ui.loading

/**
 * @Description Marker
 */
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class Marker

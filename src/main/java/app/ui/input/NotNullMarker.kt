package app.ui.input

/**
 * 不可空标记
 *
 */
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class NotNullMarker

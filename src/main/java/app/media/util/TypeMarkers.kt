/*
 * Declares a source-only documented marker annotation and an empty Holder class.
 */
package app.media.util

import kotlin.annotation.MustBeDocumented

class TypeMarkers<T : Any?> {

    /**
     * 源码可见性注解
     */
    @Retention(AnnotationRetention.SOURCE)
    @MustBeDocumented
    annotation class SourceOnlyMarker

    class Holder


}

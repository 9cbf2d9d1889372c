package app.media.util

import k.c2.c_2

class TypeMarkers<T : Any?> {

    /**
     * 源码可见性注解
     */
    @Retention(AnnotationRetention.SOURCE)
    @c_2
    annotation class SourceOnlyMarker

    class Holder


}

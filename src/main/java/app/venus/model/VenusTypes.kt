/*
 * Source-retained annotation, so the annotation itself is dropped at compile time. Its companion
 * still keeps twelve category name strings that code can read at runtime, and the array's entries
 * can be reassigned.
 */
package app.venus.model

@Retention(AnnotationRetention.SOURCE)
annotation class VenusTypes {
    companion object TypeNames {
        val typeNames = arrayOf(
            "segment",
            "venus",
            "venusV2",
            "clothes",
            "sky",
            "head",
            "headV2",
            "hair",
            "segmentVideo",
            "catDog",
            "comic",
            "cartoon"
        )
    }
}

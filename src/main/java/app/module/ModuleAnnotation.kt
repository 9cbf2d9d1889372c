/*
 * Annotation kept only in source, not in compiled classes, with an empty nested Placeholder class.
 */
package app.module

@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
annotation class ModuleAnnotation {

    class Placeholder
}

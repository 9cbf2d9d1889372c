/*
 * Marks fields; runtime retention keeps the mark readable by reflection.
 */
package saveme

import java.lang.annotation.Inherited

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
@Inherited
annotation class Save

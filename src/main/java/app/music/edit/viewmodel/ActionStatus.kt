/*
 * Defines a marker annotation kept only in source, used on ActionResult.state, and not kept in
 * compiled classes.
 */
package app.music.edit.viewmodel

@Retention(AnnotationRetention.SOURCE)
annotation class ActionStatus

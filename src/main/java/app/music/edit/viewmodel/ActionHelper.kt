/*
 * Declares an empty class in the edit view-model package, with no members or behavior.
 */
package app.music.edit.viewmodel

class ActionHelper

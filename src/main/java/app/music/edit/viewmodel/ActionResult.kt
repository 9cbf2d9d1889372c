/*
 * Pairs a status value, marked with ActionStatus, with a string resource ID for a tip to show.
 */
package app.music.edit.viewmodel

import androidx.annotation.StringRes

data class ActionResult constructor(
    @ActionStatus val state: Long,
    @StringRes val tips: Int
)

/*
 * Declares a single call that runs a forced-upgrade check for an activity.
 */
package com.ai.fly.base.service

import android.app.Activity

import androidx.annotation.Keep

@Keep
interface ForcedUpgradeService {

    fun checkForcedUpgrade(activity: Activity)
}

/*
 * Declares a single boolean query, admobAdLoadDisable, for callers to consult.
 */
package com.ai.fly.base.service

import androidx.annotation.Keep

@Keep

interface IndiaCheckService {

    fun admobAdLoadDisable(): Boolean

}

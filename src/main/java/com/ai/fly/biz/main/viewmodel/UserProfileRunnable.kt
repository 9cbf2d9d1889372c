/*
 * Runs syncProfile on the given profile, so the sync can be handed to a thread executor.
 */
package com.ai.fly.biz.main.viewmodel

import com.ai.fly.base.wup.VF.UserProfile
import app.ads.syncProfile

class UserProfileRunnable(private val profile:UserProfile):Runnable {

    override fun run() {
        syncProfile(profile)
    }
}

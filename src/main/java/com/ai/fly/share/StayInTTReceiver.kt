/*
 * Reports a ShareTitokSuccess stats event for each broadcast whose action is the stay action;
 * createIntentFilter builds the matching filter for registering the receiver. Other actions and a
 * null intent are ignored, because the constant is compared against the nullable action.
 */
package com.ai.fly.share

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.stats.StatsReporter
import kotlin.jvm.JvmStatic

class StayInTTReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (ACTION_STAY_IN_TT == intent?.action) {
            StatsReporter.getInstance().onEvent("ShareTitokSuccess")
        }
    }

    companion object {

        const val ACTION_STAY_IN_TT = "com.aweme.opensdk.action.stay.in.dy"

        @JvmStatic
        fun createIntentFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ACTION_STAY_IN_TT)
            return intentFilter
        }
    }
}

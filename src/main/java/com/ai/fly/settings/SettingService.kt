package com.ai.fly.settings

import android.app.Activity
import android.content.Context

/**
 * The settings module as other modules reach it through Axis (SettingService$$AxisBinder builds
 * SettingServiceImpl): the settings and feedback screens, log upload to the feedback system, and
 * whether the automatic tester runs.
 */
interface SettingService {
    fun gotoSetting(activity: Activity?)

    fun gotoFeedback(context: Context?, feedbackType: Int, source: String?)

    fun reportLogToFeedbackSys(tag: String?, title: String?, uid: String?)

    fun isAutoTesting(): Boolean
}

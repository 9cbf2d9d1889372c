/*
 * Exposes the settings module to other modules through the service registry. Each method forwards
 * to an activity start, the log uploader or the auto-test manager, and the class holds no state of
 * its own.
 */
package app.cleanup

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ai.fly.settings.FeedbackActivity
import com.ai.fly.settings.SettingActivity
import com.ai.fly.settings.SettingService
import app.feedback.autotest.AutoTestManager
import app.feedback.log.LogReportUtils
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = SettingService::class)
class SettingServiceImpl : SettingService {
    override fun gotoSetting(activity: Activity?) {
        activity?.startActivity(Intent(activity, SettingActivity::class.java))
    }

    override fun gotoFeedback(context: Context?, feedbackType: Int, source: String?) {
        FeedbackActivity.start(context, feedbackType, source)
    }

    override fun reportLogToFeedbackSys(tag: String?, title: String?, uid: String?) {
        // The upload is skipped entirely if any of the three arguments is null.
        if (tag == null || title == null || uid == null) return
        LogReportUtils.uploadFeedbackLog(tag, title, uid)
    }

    override fun isAutoTesting(): Boolean {
        return AutoTestManager.getInstance().isStarted
    }
}

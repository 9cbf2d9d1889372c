/*
 * Forwards the push client's log-report requests to the settings service's feedback upload.
 */
package app.reserved

import com.ai.fly.settings.SettingService
import push.config.PushLogReportConfig
import tv.athena.core.axis.Axis

class LogReportConfig : PushLogReportConfig {

    override fun reportLog(title: String, uid: Long, startTime: String, endTime: String) {
        // Title and uid are joined between '#' markers after a fixed prefix; if no SettingService
        // is registered, nothing is sent.
        Axis.getService(SettingService::class.java)?.reportLogToFeedbackSys("#主动拉取用户日志#$title#$uid", startTime, endTime)
    }
}

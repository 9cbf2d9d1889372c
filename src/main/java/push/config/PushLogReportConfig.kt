package push.config

/** Uploads the app's logs when a push command asks for them (title, user, time range). */
interface PushLogReportConfig {
    fun reportLog(title: String, uid: Long, startTime: String, endTime: String)
}

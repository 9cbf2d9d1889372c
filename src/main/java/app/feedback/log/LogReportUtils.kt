/*
 * Sends a user feedback report, with log files attached, through the IFeedbackService found via
 * Axis. uploadFeedbackLog builds a FeedbackData from the login uid, an app key chosen by package
 * type, the channel and a remotely configured upload URL. It attaches the files returned by
 * collectLogFiles. collectLogFiles flushes the log service, sorts its file list and keeps each
 * file whose creation time, from parseLogCreateTime, lies within the requested start and end
 * times. Any error during the upload is caught and logged, and the status listener only writes to
 * the log.
 */
package app.feedback.log

import android.text.TextUtils
import app.util3.AppKeyUtil
import app.util4.date.DateUtil
import app.util4.getChannel
import app.remoteconfig.RemoteConfigCenter
import app.log.util.LogFileComparator
import com.ai.fly.login.LoginService
import com.bi.basesdk.AppService
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern
import app.log.Logger
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.ILogService
import tv.athena.util.RuntimeInfo

object LogReportUtils {
    private const val TAG = "LogReportUtils"

    /**
     * 反馈上传地址Key
     */
    const val UPLOAD_URL_KEY = "feedback_upload_url"

    /**
     * Public read-only view of the private TAG, used by the anonymous status listener below.
     */
    val tag: String
        get() = TAG

    /**
     * startTime and endTime are read with the pattern yyyy-MM-dd HH:mm in isLogFileInRange. When
     * both are empty, the report carries only the message and no log files. Any Throwable raised
     * while building or sending is caught here and logged, not passed on to the caller.
     */
    fun uploadFeedbackLog(msg: String, startTime: String, endTime: String) {
        try {
            Logger.info(TAG, "feedbackLog $msg, startTime:$startTime, endTime:$endTime")
            val loginService = Axis.getService(LoginService::class.java)
            // The uid falls back to 0 when no LoginService is registered.
            val builder = FeedbackData.Builder(
                appKey, loginService?.uid ?: 0L,
                msg
            )
            builder.setGuid(AppKeyUtil.getAppKey(RuntimeInfo.getAppContext()))
            builder.setMarketChannel(getChannel(RuntimeInfo.getAppContext()))
            builder.setReportType("0")
            // The listener only logs status; nothing is reported back to the caller of
            // uploadFeedbackLog.
            builder.setFeedbackStatusListener(object : FeedbackStatusListener {
                override fun onFailure(failReason: FailReason) {
                    Logger.info(tag, "onFailure failReason=$failReason")
                }

                override fun onProgressChange(progress: Int) {
                    Logger.info(tag, "onProgressChange progress=$progress")
                }

                override fun onComplete() {
                    Logger.info(tag, "onComplete")
                }
            })
            // Null means both times were empty, so no files are set. An empty list, when there is
            // no log service or no file matches, is still passed to the builder.
            val logs = collectLogFiles(startTime, endTime)
            if (logs != null) {
                builder.setLogFiles(logs)
            }
            // The remote value replaces the built-in default URL. An empty result leaves the
            // builder's own URL setting untouched.
            val url = RemoteConfigCenter.getString(UPLOAD_URL_KEY, "https://feedback.example/userFeedbackSec")
            if (!TextUtils.isEmpty(url)) {
                builder.setFeedbackUrl(url)
            }
            val data = builder.create()
            val iFeedbackService = Axis.getService(
                IFeedbackService::class.java
            )
            // Without a registered IFeedbackService the data is built but not sent, and no error
            // is logged.
            iFeedbackService?.sendFeedback(data)
        } catch (e: Throwable) {
            Logger.error(TAG, "feedbackLog error", e)
        }
    }

    private val appKey: String
        get() {
            val appService = Axis.getService(AppService::class.java)
            // Picks the first id only when an AppService exists and isNoizzPkg() returns true;
            // otherwise it picks the second.
            return if (appService != null && appService.isNoizzPkg()) "<NOIZZ_FEEDBACK_APP_ID>" else "<FEEDBACK_APP_ID>"
        }

    /**
     * Collect log files
     *
     * @param startTime Start Time
     * @param endTime   End Time
     * @return List<File> Log Files
     */
    private fun collectLogFiles(startTime: String?, endTime: String?): List<File>? {
        val logService = Axis.getService(
            ILogService::class.java
        )
        val files: MutableList<File> = ArrayList()
        if (logService != null) {
            // This check runs only when a log service exists; without one, an empty list is
            // returned, not null.
            if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
                return null
            }
            // Flushes first, so entries still buffered reach the files before they are listed.
            logService.flush()
            val logFiles = logService.fileLogList()
            if (logFiles != null && logFiles.isNotEmpty()) {
                // The sort sets the order in which matching files are added to the result.
                Arrays.sort(logFiles, LogFileComparator())
                for (f in logFiles) {
                    if (isLogFileInRange(startTime, endTime, f)) {
                        files.add(f)
                    }
                }
            }
        }
        return files
    }

    /**
     * 根据log日志的、小时级别和分钟级别的文件名，判断该文件是否在限制时间内
     *
     * @param startTime Start Time
     * @param endTime   End Time
     * @param f         Log File
     * @return true if log file is in time slot, otherwise false.
     */
    private fun isLogFileInRange(startTime: String?, endTime: String?, f: File?): Boolean {
        if (f == null) {
            return false
        }
        var effectiveSDate = 0L
        var effectiveEDate = 0L
        // Minute precision: the given times are parsed only down to minutes.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        effectiveSDate = DateUtil.parseTime(startTime, format)
        effectiveEDate = DateUtil.parseTime(endTime, format)
        val logSDate = parseLogCreateTime(f)
        // Both bounds are inclusive. For example, with start 10:00 and end 11:00 on the same day,
        // a file stamped for 10:30 is kept. A file with only an hour stamp of 09 parses as 09:00
        // and is dropped.
        return effectiveSDate <= logSDate && effectiveEDate >= logSDate
    }

    /**
     * 从文件名中解析日志创建时间（分钟级别优先，其次小时级别），解析不到时使用文件的最后修改时间
     */
    private fun parseLogCreateTime(logFile: File): Long {
        // The hour pattern is a prefix of the minute pattern, so the minute pattern is tried
        // first. If the order were reversed, a minute-stamped name would match as an hour stamp
        // and lose its minutes.
        val XXYY_MM_DD_HH = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}"
        val XXYY_MM_DD_HH_MM = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}"
        // The last-modified time is the fallback when the name is not .txt, has no stamp, or fails
        // to parse.
        var time = logFile.lastModified()
        try {
            if (logFile.name.endsWith(".txt")) {
                val fileName = logFile.name
                    .substring(0, logFile.name.indexOf(".txt"))
                var p: Pattern = Pattern.compile(XXYY_MM_DD_HH_MM)
                var m = p.matcher(fileName)
                // find() takes the first matching run anywhere in the name. The result is parsed
                // in the default time zone, the same zone used to parse the requested range.
                if (m.find()) {
                    val dateStr = fileName.substring(m.start(), m.end())
                    try {
                        val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US)
                        val date = sdf.parse(dateStr)
                        time = date.time
                    } catch (e: ParseException) {
                        Logger.error(TAG, "parseLogCreateTime minute", e)
                    }
                } else {
                    p = Pattern.compile(XXYY_MM_DD_HH)
                    m = p.matcher(fileName)
                    if (m.find()) {
                        val dateStr = fileName.substring(m.start(), m.end())
                        try {
                            val sdf = SimpleDateFormat("yyyy_MM_dd_HH", Locale.US)
                            val date = sdf.parse(dateStr)
                            time = date.time
                        } catch (e: ParseException) {
                            Logger.error(TAG, "parseLogCreateTime hour", e)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "parseLogCreateTime", e)
        }
        return time
    }
}

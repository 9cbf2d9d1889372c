// Stand-in for the log service of the athena klog SDK (not served): the app's log lines go to
// android.util.Log through app.log.Logger, so there is nothing buffered to flush; the log files are
// the ones in the app's log directory (app.core.biz.util.log.logDirectory, the files' "logs" folder).
package tv.athena.klog.impl

import app.core.biz.util.log.logDirectory
import tv.athena.klog.api.ILogService
import tv.athena.util.RuntimeInfo
import java.io.File

class LogServiceImpl : ILogService {
    override fun flush() {
    }

    override fun fileLogList(): Array<File>? {
        val dir = logDirectory ?: File(RuntimeInfo.getAppContext().filesDir, "logs")
        return dir.listFiles { file -> file.isFile }?.takeIf { it.isNotEmpty() }
    }
}

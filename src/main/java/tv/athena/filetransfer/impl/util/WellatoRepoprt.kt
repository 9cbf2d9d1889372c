/*
 * Sends file-transfer statistics through one ReportBackend chosen once by init: DisabledReporter
 * when the system property filetransfer.wellato.disabled reads as true, otherwise StatisReporter.
 * Each report method sends the event name "FileTransfer" at time 0, with a content string picked
 * by whether the task is a download or an upload. init must run before any report call, because
 * reading the lateinit impl earlier throws UninitializedPropertyAccessException.
 */
package tv.athena.filetransfer.impl.util

import app.log.Logger
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.util.RuntimeInfo

/**
 * Hiido相关代理，解耦Hiido
 */
internal object WellatoRepoprt {
    private const val TAG = "WellatoReport"

    /**
     * getAndSet lets only the first caller, on any thread, go on to build a backend.
     */
    private val initialized = AtomicBoolean(false)
    private lateinit var impl: ReportBackend

    /**
     * Both methods have empty defaults, so a backend may override only what it needs.
     */
    interface ReportBackend {
        fun init() {
        }

        fun reportCustomContent(time: Long, name: String?, content: String?) {
        }
    }

    /**
     * Reads the versionName of the app's own package, and any Throwable on the way yields
     * "unknown".
     */
    fun getVersionName(): String {
        return try {
            val info =
                RuntimeInfo.getAppContext().packageManager.getPackageInfo(RuntimeInfo.getAppContext().packageName, 0)
            info.versionName
        } catch (e: Throwable) {
            Logger.info(TAG, e.toString())
            "unknown"
        }
    }

    fun init() {
        // The flag is set before the backend is built, so if backend.init throws, later init calls
        // still return here and impl stays unset.
        if (initialized.getAndSet(true)) {
            Logger.info(TAG, "WellatoReport has init, please check!")
            return
        }
        // String.toBoolean is true only for "true" in any case; a missing property gives null,
        // which fails == true, so StatisReporter is chosen.
        val useDisabled = System.getProperty("filetransfer.wellato.disabled")?.toBoolean() == true
        val backend: ReportBackend = if (useDisabled) {
            DisabledReporter()
        } else {
            StatisReporter()
        }

        // impl is assigned only after the backend's own init returns.
        backend.init()
        impl = backend
    }

    /**
     * 上报开始一个任务
     */
    fun reportStartTask(isDownload: Boolean) {
        // The lambda is invoked at once to pick the content; isDownload = true sends
        // "{FileTransfer:initTaskDownload}".
        impl.reportCustomContent(0, "FileTransfer", {
            if (isDownload) {
                "{FileTransfer:initTaskDownload}"
            } else {
                "{FileTransfer:initTaskUpload}"
            }
        }())
    }

    /**
     * 上报任务失败
     */
    fun reportTaskFai(isDownload: Boolean) {
        // This follows the same pattern as reportStartTask, with only the content strings
        // differing.
        impl.reportCustomContent(0, "FileTransfer", {
            if (isDownload) {
                "{FileTransfer:taskFaiDownload}"
            } else {
                "{FileTransfer:taskFaiUpload}"
            }
        }())
    }

    /**
     * 上报任务成功
     */
    fun reportTaskSuc(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", {
            if (isDownload) {
                "{FileTransfer:taskSucDownload}"
            } else {
                "{FileTransfer:taskSucUpload}"
            }
        }())
    }

    /**
     * 上报续传任务失败
     */
    fun reportTaskRetryFai(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", {
            if (isDownload) {
                "{FileTransfer:taskRetryFaiDownload}"
            } else {
                "{FileTransfer:taskRetryFaiUpload}"
            }
        }())
    }

    /**
     * 上报续传任务成功
     */
    fun reportTaskRetrySuc(isDownload: Boolean) {
        // The success strings here use "RetrySu", not "RetrySuc", so receivers must match these
        // exact values.
        impl.reportCustomContent(0, "FileTransfer", {
            if (isDownload) {
                "{FileTransfer:taskRetrySuDownload}"
            } else {
                "{FileTransfer:taskRetrySuUpload}"
            }
        }())
    }

    /**
     * 上报暂停任务
     */
    fun reportTaskPause(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", {
            if (isDownload) {
                "{FileTransfer:taskPauseDownload}"
            } else {
                "{FileTransfer:taskPauseUpload}"
            }
        }())
    }

    /**
     * 上报取消任务
     */
    fun reportTaskCancel(isDownload: Boolean) {
        // The timestamp argument is always 0 for each report method in this object.
        impl.reportCustomContent(0, "FileTransfer", {
            if (isDownload) {
                "{FileTransfer:taskCancelDownload}"
            } else {
                "{FileTransfer:taskCancelUpload}"
            }
        }())
    }

    /**
     * 上报恢复任务
     */
    fun reportTaskContinue(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", {
            if (isDownload) {
                "{FileTransfer:taskContinueDownload}"
            } else {
                "{FileTransfer:taskContinueUpload}"
            }
        }())
    }
}

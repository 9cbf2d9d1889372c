/*
 * Runs server-side AI processing for one input component: it fills in input parameters, uploads
 * input files, asks the server for a job token, polls until the job finishes, and then either
 * downloads output files or writes output text into effect JSON files. process2 picks one of three
 * paths. A bean with its own serverAiType takes processOld. A bean whose aiTasks are all complete
 * takes processNew. Otherwise each multiPath segment takes processAiTask, and segments run
 * concurrently in GlobalScope coroutines. All paths share progressListener and the fakeProgress
 * animator, which are set on the main thread at the start and cleared by finishProgress,
 * reportError or cancelRequests. pendingCount counts the AI tasks of the chained and multi-segment
 * paths that are still running.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.URLUtil
import app.api.check.CheckResponse
import app.editor.handler.InputCallback
import app.editor.handler.InputComponentHandler
import app.editor.handler.InputListener
import app.lyric.util.JsonTemplateReplacer
import app.media.util.IntAnimator
import app.media.util.TextWrapper
import app.download.BatchResult
import app.download.DownloadApi
import app.download.DownloadListener2
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.common.util.thread.ThreadUtils
import app.stats.StatsReporter
import app.log.Logger
import io.reactivex.disposables.Disposable

/**
 * 处理 wtp 网络数据
 */
class InputServerAPIHandler<T : BaseInputComponent<*>>(private val context: Context, private val inputResourcePath: String) : InputComponentHandler<T>(), IntAnimator.UpdateListener {


    /**
     * Receives progress from onValue; it is null when no run is active, so late animator ticks
     * after finish, error or cancel are dropped.
     */
    private var progressListener: InputListener? = null

    /**
     * Simulated progress that climbs from 0 to 98 over 60 000 ms while the server works; only
     * finishProgress reports 100.
     */
    private val fakeProgress by lazy { IntAnimator() }
    /**
     * Read once at construction; when it is null, process2 completes immediately and the
     * query/upload helpers return failure.
     */
    private val serverApi = JalveVan.getInstance().serverApi
    /**
     * Incremented when processAiTask starts and decremented in its finish callback; finishProgress
     * runs on the chained path only when it falls back to 0.
     */
    private val pendingCount = AtomicInteger(0)  //只用于统计多段AI任务

    /**
     * Entry point. Beans with no usable server config end at once with complete(), and no progress
     * is shown.
     */
    override fun process2(inputComponent: T, listener: InputListener, modificationCollector: ModificationCollector) {
        val bean = inputComponent.inputBean2
        if (serverApi == null || !canProcessBean(bean)) {
            Logger.info(TAG, "handleBySelf() no need to process.")
            complete()
            return
        }
        // A single-type bean takes priority even if it also carries complete aiTasks.
        if (isAiBean(bean)) {
            if (isSingleAiBean(bean)) {
                processOld(inputComponent, bean, listener, modificationCollector)
            } else if (hasCompleteAiTasks(bean)) {
                processNew(inputComponent, bean, listener, modificationCollector)
            }
        } else {
            // When this branch is reached, canProcessBean has passed and isAiBean is false, so at
            // least one segment has complete tasks.
            val multiBeans = bean.multiPath
            if (hasAnyCompleteMultiTask(multiBeans)) {
                processMultiBeans(inputComponent, bean.multiPath, listener, modificationCollector)
            }
        }
    }

    /**
     * True for a single AI bean, for a bean whose aiTasks are all complete, or for a bean with at
     * least one complete multiPath segment.
     */
    private fun canProcessBean(bean: InputBean): Boolean {
        return isAiBean(bean) || hasAnyCompleteMultiTask(bean.multiPath)
    }

    /**
     * Starts one coroutine per segment that has complete tasks and whose first task input is not
     * yet loaded. Loaded or incomplete segments are skipped; if every segment is skipped, progress
     * finishes at once.
     */
    private fun processMultiBeans(component: T, multiBeans: MutableList<InputMultiBean>, listener: InputListener, modificationCollector: ModificationCollector) {
        // Reset here because each processAiTask increments the count, and reportError uses a
        // nonzero count to detect a multi-task run.
        pendingCount.set(0)
        // The animator is started on the main thread, so the listener may be installed slightly
        // after the background work begins.
        ThreadUtils.runOnMainThread {
            progressListener = listener
            fakeProgress.configure(0, 98, 60 * 1000L, this)
            fakeProgress.start()
        }
        var hasAIProcess = false
        // The launched GlobalScope coroutines are not children of runBlocking, so it returns as
        // soon as they are queued; segments then run in parallel on the default dispatcher.
        runBlocking {
            multiBeans.forEach { multiBean ->
                if (hasCompleteMultiTasks(multiBean) && !isFirstTaskLoaded(multiBean)) {
                    hasAIProcess = true
                    GlobalScope.launch {
                        // The segment's position in the list, found with indexOf, becomes the
                        // "Photo N" number in poll error messages (index 0 shows as "Photo 1").
                        // The whole task list is passed so the tasks run in sequence.
                        processAiTask(multiBeans.indexOf(multiBean), component, multiBean.aiTasks[0], multiBean.aiTasks, listener, modificationCollector)
                    }
                }
            }
        }
        if (!hasAIProcess) {
            finishProgress()
        }
    }

    /**
     * A segment counts as complete only if it has at least one task and every task has non-empty
     * input and output params; one incomplete task rejects the whole segment.
     */
    private fun hasCompleteMultiTasks(multiBean: InputMultiBean): Boolean {
        if (multiBean.aiTasks != null && multiBean.aiTasks.size > 0) {
            multiBean.aiTasks.forEach {
                if (it.serverInputCfg?.params == null || it.serverOutputCfg?.params == null || it.serverInputCfg.params.size == 0 || it.serverOutputCfg.params.size == 0) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * True as soon as any one segment is complete. Null or empty lists give false.
     */
    private fun hasAnyCompleteMultiTask(multiBeans: MutableList<InputMultiBean>?): Boolean {
        if (multiBeans != null && multiBeans.isNotEmpty()) {
            for (multiBean in multiBeans) {
                if (hasCompleteMultiTasks(multiBean)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * A segment counts as already loaded when its first task's first input param has hadLoaded
     * set; resetInputState clears this flag after a failure.
     */
    private fun isFirstTaskLoaded(multiTask: InputMultiBean?): Boolean {
        return if (multiTask == null || multiTask.aiTasks == null || multiTask.aiTasks.size <= 0) {
            false
        } else isInputLoaded(multiTask.aiTasks[0].serverInputCfg)
    }

    private fun isAiBean(bean: InputBean): Boolean {
        return isSingleAiBean(bean) || hasCompleteAiTasks(bean)
    }

    /**
     * Same rule as hasCompleteMultiTasks, applied to the bean's own aiTasks: non-empty, and every
     * task has non-empty input and output params.
     */
    private fun hasCompleteAiTasks(bean: InputBean): Boolean {
        if (bean.aiTasks != null && bean.aiTasks.size > 0) {
            bean.aiTasks.forEach {
                if (it.serverInputCfg?.params == null || it.serverOutputCfg?.params == null || it.serverInputCfg.params.size == 0 || it.serverOutputCfg.params.size == 0) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * A single AI bean needs a non-empty serverAiType plus non-empty input and output param lists
     * at the bean level.
     */
    private fun isSingleAiBean(bean: InputBean): Boolean {
        return !TextUtils.isEmpty(bean.serverAiType) && bean.serverInputCfg?.params != null && bean.serverOutputCfg?.params != null && bean.serverInputCfg.params.size > 0 && bean.serverOutputCfg.params.size > 0
    }

    /**
     * Single-job path. It prepares inputs, uploads files, requests a token with the bean's
     * serverAiType, polls, sets progress to 98, and handles outputs. Each failing step has already
     * called reportError, so the method just returns.
     */
    private fun processOld(component: T, bean: InputBean, listener: InputListener, modificationCollector: ModificationCollector) {
        ThreadUtils.runOnMainThread {
            progressListener = listener
            fakeProgress.configure(0, 98, 60 * 1000L, this)
            fakeProgress.start()
        }
        // The steps below change content, localPath and remoteUrl on the object returned by
        // copy(), and the request is sent with that object.
        val inputServerCfg = bean.serverInputCfg.copy()
        if (!prepareInputFiles(inputServerCfg, component, listener)) return
        // 如果输入有文件需要上传文件，然后再申请任务
        if (hasFileInput(inputServerCfg) && !uploadFiles(inputServerCfg, component, listener)) {
            return
        }
        // Cancellation is checked between the blocking network steps, so a canceled listener stops
        // the run before the next request.
        if (listener.isCanceled()) {
            cancelRequests()
            return
        }

        val outputServerCfg = bean.serverOutputCfg.copy()
        val aiType = bean.serverAiType
        val serverToken = requestApi(aiType, inputServerCfg, component, listener)
        // An empty token can mean requestApi already reported an error. The network check only
        // picks which message and stats event go with this second report.
        if (TextUtils.isEmpty(serverToken)) {
            if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                reportError("Network error, Make failed. token null.", component, listener)
            } else {
                StatsReporter.getInstance().onEvent("ServerApiFailed", "token_invalid")
                reportError("Make failed. token invalid.", component, listener)
            }
            return
        }
        // Blocks this thread until the server finishes the job, fails it, or the listener is
        // canceled. Index 0 makes any error read "Photo 1".
        if (!pollResult(0, serverToken, outputServerCfg, component, listener)) return
        if (listener.isCanceled()) {
            cancelRequests()
            return
        }
        onValue(98)

        // Downloads or writes the outputs; finishProgress runs only if every output step succeeds.
        processOutputs(
            serverToken,
            outputServerCfg,
            component,
            listener,
            modificationCollector
        ) {
            finishProgress()
        }
    }


    /**
     * Only the first input param is checked; a null or empty param list counts as not loaded.
     */
    private fun isInputLoaded(inputServerCfg: InputBean.ServerInputCfg?): Boolean {
        return if (inputServerCfg?.params == null || inputServerCfg.params.size <= 0) {
            false
        } else {
            inputServerCfg.params[0].hadLoaded
        }
    }

    /**
     * True if any input param is file-typed; only then does uploadFiles run before the request.
     */
    private fun hasFileInput(inputServerCfg: InputBean.ServerInputCfg): Boolean {
        inputServerCfg.params.forEach { param ->
            if (param.isFileType()) {
                return true
            }
        }
        return false
    }


    /**
     * Stops progress output without calling the listener's error or complete callbacks.
     */
    private fun cancelRequests() {
        progressListener = null
        ThreadUtils.runOnMainThread {
            fakeProgress.cancelAnimator()
        }
    }

    /**
     * Logs the component paths and message, sends a VideoEditException to the listener with an
     * optional retry callback, and stops progress. After this, later onValue calls reach no
     * listener.
     */
    private fun reportError(errorMsg: String, component: T, listener: InputListener, callback: InputCallback? = null) {
        Logger.info(TAG, "materialId" + component.primaryPath)
        Logger.info(TAG, "materialName" + component.secondaryPath)
        Logger.info(TAG, "onError() $errorMsg")
        listener.onError(component, VideoEditException(errorMsg, errorMsg), callback)
        progressListener = null
        ThreadUtils.runOnMainThread {
            fakeProgress.cancelAnimator()
        }
        // A nonzero pendingCount means a multi-task run is in progress. The count is zeroed unless
        // a retry is offered (the retried task still counts down), and each task's first input is
        // cleared so the segment is treated as not loaded next time.
        if (pendingCount.get() != 0) {
            if (callback == null) {
                pendingCount.set(0)
            }
            resetInputState(component)
            StatsReporter.getInstance().onEvent("ServerApiFailed", "ServerMultiRequestFailed")
        }
    }

    /**
     * 失败时清空多段 AI 任务首个输入参数的文件信息和加载状态
     */
    private fun resetInputState(component: T?) {
        if (component == null || component.inputBean2 == null) {
            return
        }
        val multiPaths = component.inputBean2.getMultiPath() ?: return
        for (path in multiPaths) {
            if (path == null) {
                continue
            }
            val aiTasks = path.aiTasks
            if (aiTasks == null) {
                continue
            }
            for (task in aiTasks) {
                if (task == null) {
                    continue
                }
                // The same guard is repeated before each field, so the first input's path, size,
                // load flag and MD5 are cleared only when that first param exists.
                if (task.serverInputCfg != null && !task.serverInputCfg.params.isNullOrEmpty() && task.serverInputCfg.params[0] != null) {
                    task.serverInputCfg.params[0].inputFilePath = ""
                }
                if (task.serverInputCfg != null && !task.serverInputCfg.params.isNullOrEmpty() && task.serverInputCfg.params[0] != null) {
                    task.serverInputCfg.params[0].inputFileSize = 0L
                }
                if (task.serverInputCfg != null && !task.serverInputCfg.params.isNullOrEmpty() && task.serverInputCfg.params[0] != null) {
                    task.serverInputCfg.params[0].hadLoaded = false
                }
                if (task.serverInputCfg != null && !task.serverInputCfg.params.isNullOrEmpty() && task.serverInputCfg.params[0] != null) {
                    task.serverInputCfg.params[0].inputFileMD5 = ""
                }
            }
        }
    }

    /**
     * 100 is sent before the listener is cleared, so only this call reports 100 and the animator
     * cannot report after it.
     */
    private fun finishProgress() {
        onValue(100)
        progressListener = null
        ThreadUtils.runOnMainThread {
            fakeProgress.cancelAnimator()
        }
        // Ends the handler's work for this component; it is reached only through finishProgress or
        // the early exit in process2.
        complete()
    }

    /**
     * Text params get the live value of an InputStringComponent. File params have their localPath
     * resolved against inputResourcePath, and the file must exist. The first missing file reports
     * an error and returns false, and the remaining params are left as they are.
     */
    private fun prepareInputFiles(inputServerCfg: InputBean.ServerInputCfg, component: T, listener: InputListener): Boolean {
        inputServerCfg.params.forEach { inputParam ->
            if (inputParam.isTextType() && component is InputStringComponent) {
                inputParam.content = component.getCurrentValue()
            } else if (inputParam.isFileType()) {
                val inputPath = resolveResPath(inputParam.localPath)
                // resolveResPath can return null, and the non-null assertion throws in that case
                // instead of reporting an error.
                if (!File(inputPath!!).exists()) {
                    Logger.error(TAG, "prepareData() file not exist")
                    reportError("$inputPath is not Exist, please check it.", component, listener)
                    return false
                }
                // The resolved absolute path is stored back so uploadFiles opens the same file
                // that was checked here.
                inputParam.localPath = inputPath
            }

        }
        return true
    }

    /**
     * Chained path for a bean-level aiTasks list. Only the first task is launched; processAiTask
     * starts each following task from its finish callback.
     */
    private fun processNew(component: T, bean: InputBean, listener: InputListener, modificationCollector: ModificationCollector) {

        pendingCount.set(0)

        ThreadUtils.runOnMainThread {
            progressListener = listener
            fakeProgress.configure(0, 98, 60 * 1000L, this)
            fakeProgress.start()
        }

        runBlocking {
            GlobalScope.launch {
                val task = bean.aiTasks[0]
                processAiTask(0, component, task, bean.aiTasks, listener, modificationCollector)
            }
        }
    }

    /**
     * Runs one AI task from start to finish on the calling thread, then chains to the next task in
     * aiTasks and to any nested serverInputCfg. The return value only says whether the request
     * stage started the output handling; completion is signalled through finishProgress.
     */
    private fun processAiTask(index: Int, component: T, task: InputMultiBean.AITask, aiTasks: MutableList<InputMultiBean.AITask>?, listener: InputListener, modificationCollector: ModificationCollector): Boolean {
        // Counted before any check, so an early return below leaves this task's count in place.
        pendingCount.incrementAndGet()
        val inputServerCfg = task.serverInputCfg.copy()
        if (inputServerCfg?.params == null || inputServerCfg.params.size <= 0) {
            return false
        }

        if (!prepareInputFiles(inputServerCfg, component, listener)) return false

        // 如果输入有文件需要上传文件，然后再申请任务
        if (hasFileInput(inputServerCfg) && !uploadFiles(inputServerCfg, component, listener)) return false

        if (listener.isCanceled()) {
            cancelRequests()
            return false
        }

        val outputServerCfg = task.serverOutputCfg.copy()

        // Unlike processOld, the AI type comes from the first input param, not from a bean-level
        // field.
        val aiType = inputServerCfg.params[0]?.serverAiType!!
        val token = requestApi(aiType, inputServerCfg, component, listener)
        if (TextUtils.isEmpty(token)) {
            if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.getAppContext())) {
                reportError("Network error, Make failed. token null.", component, listener)
            } else {
                StatsReporter.getInstance().onEvent("ServerApiFailed", "token_invalid")
                reportError("Make failed. token invalid.", component, listener)
            }
            return false
        }
        // The index passed in is the segment number for multiPath runs and 0 for processNew, and
        // it only affects the error text.
        if (!pollResult(index, token, outputServerCfg, component, listener)) return false
        if (listener.isCanceled()) {
            cancelRequests()
            return false
        }

        // A nested serverInputCfg on the first input param turns this task's output into the next
        // stage's input.
        val serverInputCfg = inputServerCfg.params[0].serverInputCfg
        // 有下一级 serverInputCfg 时，先备份输出的 localPath，再改为下一级首个输入的 localPath
        // 没有时，从 localPathCopy 恢复 localPath
        if (serverInputCfg != null) {
            // Pointing each output at the nested stage's first input localPath makes the
            // downloaded file land where the cloned task will read it.
            for (param in outputServerCfg.params) {
                param?.localPathCopy = param?.localPath
                param?.localPath = serverInputCfg.params[0].localPath
            }
        } else {
            for (param in outputServerCfg.params) if (!TextUtils.isEmpty(param?.localPathCopy)) param?.localPath = param?.localPathCopy
        }

        processOutputs(token, outputServerCfg, component, listener, modificationCollector) {
            // The next task in the list is started before this task's count is decremented. For
            // example, with tasks [A, B], the count goes 1, then 2 when B starts, and only then
            // drops for A, so finishProgress cannot run between the two.
            var nextTask: InputMultiBean.AITask? = null
            if (aiTasks != null) {
                val currentAiTaskIndex = aiTasks.indexOf(task)
                if (currentAiTaskIndex != -1 && currentAiTaskIndex < aiTasks.size - 1) {
                    nextTask = aiTasks[currentAiTaskIndex + 1]
                    processAiTask(index, component, nextTask!!, aiTasks, listener, modificationCollector)
                }
            }
            pendingCount.decrementAndGet()
            // A nested config runs as a copy of this task with aiTasks set to null, so the nested
            // run does not chain through the list again. Only when there is no nested stage and
            // nothing else is pending does the run count as a success.
            if (inputServerCfg.params[0].serverInputCfg != null) {
                val cloneTask = task.copy()
                cloneTask.serverInputCfg = inputServerCfg.params[0].serverInputCfg
                processAiTask(index, component, cloneTask, null, listener, modificationCollector)
            } else if (pendingCount.get() == 0) {
                StatsReporter.getInstance().onEvent("ServerApiSuccess", "ServerMultiRequestSuccess")
                finishProgress()
            }
        }
        return true
    }



    /**
     * Loop: query with the token; while it succeeds with nextCheck above 0, sleep that many
     * seconds (for example nextCheck 3 sleeps 3000 ms) and query again. Success with params and
     * nextCheck at or below 0 moves on to applyQueryResults.
     */
    private fun pollResult(index: Int, token: String?, outputServerCfg: InputBean.ServerOutputCfg, component: T, listener: InputListener): Boolean {
        while (!listener.isCanceled()) {
            Logger.info(TAG, "loop request.")
            // A missing serverApi or a null response ends polling with false and no error report.
            val res = serverApi?.query(token) ?: return false
            val interval = res.nextCheck
            if (res.isSuccess) {
                if (res.hasParams() && interval <= 0) {
                    return applyQueryResults(outputServerCfg, component, listener, res.data.makeResult.params)
                }
                if (interval > 0) {
                    SystemClock.sleep(interval * 1000L)
                    continue
                }
            }
            // Reached when the response is not successful, or when it is successful but has no
            // params and nextCheck at or below 0.
            Logger.error(TAG, "Make failed. " + res.message + "(" + res.code + ").")
            reportError("Photo " + (index + 1) + " : " + res.message, component, listener)
            StatsReporter.getInstance().onEvent("ServerApiFailed", "query_result_" + res.code)
            return false
        }
        // Reached only when the loop ends because of cancellation.
        if (listener.isCanceled()) {
            cancelRequests()
        }
        return false
    }

    /**
     * Returns the job token. A missing API or null response returns null silently; a failed
     * response or missing data reports its own error first, so callers may report a second error.
     */
    private fun requestApi(aiType: String, inputServerCfg: InputBean.ServerInputCfg, component: T, listener: InputListener): String? {
        val res = serverApi?.requestApi(aiType, inputServerCfg)
        if (res == null) {
            return null
        } else if (!res.isSuccess) {
            Logger.error(TAG, "request() code=" + res.code + ", msg=" + res.message)
            reportError("Request error. " + res.message + "(" + res.code + ").", component, listener)
            StatsReporter.getInstance().onEvent("ServerApiFailed", "request_error_" + res.code)
            return null
        }
        val token = res.data ?: run {
            Logger.error(TAG, "request() res.data == null")
            reportError("Network error. " + res.message + "(" + res.code + ").", component, listener)
            StatsReporter.getInstance().onEvent("ServerApiFailed", "request_data_null_" + res.code)
            return null
        }
        return token.token
    }

    /**
     * Copies server results into the output params: text goes into content and files into
     * remoteUrl. With exactly one output param, the first check is used whatever its name;
     * otherwise params and checks are matched by name, ignoring case.
     */
    private fun applyQueryResults(outputServerCfg: InputBean.ServerOutputCfg, component: T, listener: InputListener, checks: List<CheckResponse.CheckParam>): Boolean {
        for (outputParam in outputServerCfg.params) {
            for (checkParam in checks) {
                if (outputServerCfg.params.size != 1 && !outputParam.name.equals(checkParam.name, true)) {
                    continue
                }
                // Any matched check that is not made fails the whole job and stops at the first
                // such output.
                if (!checkParam.isMade()) {
                    Logger.error(TAG, "Make failed. makeCode=" + checkParam.makeCode)
                    reportError("Make Failed(" + checkParam.makeCode + ")", component, listener)
                    StatsReporter.getInstance().onEvent("ServerApiFailed", "make_code_" + checkParam.makeCode)
                    return false
                }
                if (outputParam.isTextType()) {
                    outputParam.content = checkParam.value
                } else if (outputParam.isFileType()) {
                    outputParam.remoteUrl = checkParam.value
                }
                // Only the first matching check is applied to each output param.
                break
            }
        }
        return true
    }


    /**
     * Splits outputs by type. File params are downloaded, then text params are applied; with no
     * file params, text params are applied at once. onFinish runs only after both steps succeed.
     */
    private fun processOutputs(serverToken: String?, outputServerCfg: InputBean.ServerOutputCfg, component: T, listener: InputListener, modificationCollector: ModificationCollector, onFinish: () -> Unit) {
        val filePaths: MutableList<String?> = ArrayList()
        val urls: MutableList<String> = ArrayList()
        val outputTextParams = ArrayList<InputBean.ServerOutputCfg.Param>()

        for (param in outputServerCfg.params) {
            if (param.isFileType()) {
                // A null resolved path is still added, which gives the temporary name
                // "null_wtptmp".
                val filePath = resolveResPath(param.localPath)
                filePaths.add(filePath)
                urls.add(param.remoteUrl)
            } else if (param.isTextType()) {
                outputTextParams.add(param)
            }
        }

        if (filePaths.size > 0) {
            downloadAndCache(serverToken, filePaths, urls, outputTextParams, component, listener, modificationCollector, onFinish)
        } else {
            applyTextParams(outputTextParams, component, listener, modificationCollector, onFinish)
        }
    }

    /**
     * Named path in the signature, but it carries the server token, which is passed to
     * downloadBatch. The source paths are the final file locations.
     */
    private fun downloadAndCache(path: String?, sourcePaths: List<String?>, urls: List<String>, textParams: List<InputBean.ServerOutputCfg.Param>, component: T, listener: InputListener, collector: ModificationCollector, onDone: () -> Unit) {
        // 先下载到带 _wtptmp 后缀的临时文件
        val tempPaths: MutableList<String> = ArrayList()
        for (sourcePath in sourcePaths) {
            // For example "/res/out.mp4" downloads to "/res/out.mp4_wtptmp", and RenameTask later
            // moves it to the final name.
            val tempPath = "${sourcePath}_wtptmp"
            tempPaths.add(tempPath)
        }
        urls.forEach { Logger.info(TAG, "download url : ${it}") }
        // All URLs go in one batch. The callback keeps every argument so a retry can restart the
        // same batch.
        DownloadApi.downloadBatch(path, urls, tempPaths, DownloadCallback(listener, tempPaths, collector, textParams, component, onDone, urls, path, sourcePaths))
    }

    /**
     * Writes each text output into its effect JSON file and records the change. The first invalid
     * param or failed read or write reports an error and stops, and onDone is not called.
     */
    private fun applyTextParams(outputTextParams: List<InputBean.ServerOutputCfg.Param>, component: T, listener: InputListener, collector: ModificationCollector, onDone: () -> Unit) {
        if (listener.isCanceled()) {
            cancelRequests()
            Logger.info(TAG, "updateText() failed and listener is canceled! ")
            return
        }
        // With no text outputs, this step only passes control on to onDone.
        if (outputTextParams.isEmpty()) {
            onDone()
        } else {
            for (param in outputTextParams) {
                if (param.content == null) {
                    Logger.error(TAG, "param.content == null")
                    reportError("content is null", component, listener)
                    return
                }

                // A text output needs an effect file path and at least one key that says where in
                // the JSON the text goes.
                if (param.effectPath == null || param.keys == null || param.keys.size <= 0) {
                    Logger.error(TAG, "effectPath=" + param.effectPath)
                    Logger.error(TAG, "keysSize=" + if (param.keys == null) 0 else param.keys.size)
                    reportError("Params error.", component, listener)
                    return
                }
                val effectPath = resolveResPath(param.effectPath)
                val effectJsonStr: String
                effectJsonStr = try {
                    File(effectPath!!).readText()
                } catch (e: Exception) {
                    Logger.error(TAG, "${param.effectPath} can not convert to json")
                    val err = context.getString(R.string.video_editor_read_file_error)
                    reportError(err, component, listener)
                    return
                }
                var content = param.content
                var returnStr = ""
                // Wrapping happens only when multiline is 1 and the text is longer than the limit.
                // For example, 30 characters with autoWrapLength 12 are wrapped; 10 characters are
                // left as they are.
                if (param.multiline == 1 && content.length > param.autoWrapLength) {
                    content = TextWrapper.wrapCjk(param.content, param.autoWrapLength)
                }
                try {
                    val gson = Gson()
                    val jsonPaser = JsonParser()
                    // The keys are serialized to JSON and parsed again to get the JsonArray that
                    // JsonTemplateReplacer expects.
                    val keyz = jsonPaser.parse(gson.toJson(param.keys, List::class.java)).asJsonArray
                    val json = jsonPaser.parse(effectJsonStr)
                    // The text is written into the parsed tree in place, then the whole tree is
                    // serialized back over the same file.
                    JsonTemplateReplacer.replaceText(content, json, keyz)
                    val file = File(effectPath)
                    returnStr = gson.toJson(json)
                    file.writeText(returnStr)
                    // The effect file is registered as modified, with the same path for source and
                    // target.
                    collector.addPathModification(effectPath, effectPath)
                } catch (e: Exception) {
                    JalveVan.getInstance().report.reportError(e)
                    val err = context.getString(R.string.video_editor_replace_word_fail)
                    reportError(err, component, listener)
                    return
                }
            }
            onDone()
        }
    }

    /**
     * Uploads each file-typed input that has a localPath and stores the returned URL as its
     * remoteUrl. A result counts as success only when it is successful, has data, and has a
     * network URL.
     */
    private fun uploadFiles(inputServerCfg: InputBean.ServerInputCfg, component: T, listener: InputListener): Boolean {
        for (inputParam in inputServerCfg.params) {
            if (inputParam.isFileType() && inputParam.localPath != null) {
                // A missing serverApi or a null result returns false without reporting an error.
                val res = serverApi?.upload(File(inputParam.localPath)) ?: return false
                if (res.isSuccess && res.data != null && URLUtil.isNetworkUrl(res.data.url)) {

                    inputParam.remoteUrl = res.data.url
                } else {
                    Logger.error(TAG, "upload() code=" + res.code + ", msg=" + res.message)
                    reportError("Failed to upload file.(" + res.code + ")", component, listener)
                    StatsReporter.getInstance().onEvent("ServerApiFailed", "upload_error_" + res.code)
                    return false
                }
            }
        }
        return true
    }


    /**
     * Turns a path into an absolute one relative to inputResourcePath through VideoEditOptions.
     */
    private fun resolveResPath(path: String?): String? {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, path)
    }

    /**
     * Called by fakeProgress on each animator step and directly with 98 and 100; forwards the
     * value only while a listener is set.
     */
    override fun onValue(value: Int) {
        Logger.info(TAG, "onUpdate $value")
        progressListener?.onProgress(value)
    }

    /**
     * Receives the batch download result. It keeps every argument of downloadAndCache so
     * RetryCallback can run the same download again.
     */
    inner class DownloadCallback(private val listener: InputListener, private val tempPaths: List<String?>,
                                 private val collector: ModificationCollector, private val textParams: List<InputBean.ServerOutputCfg.Param>, private val component: T,
                                 private val onDone: () -> Unit, private val urls: List<String>, private val path: String?, private val sourcePaths: List<String?>) : DownloadListener2<BatchResult> {

        override fun onSubscribe(key: Any?, disposable: Disposable?) {
        }

        override fun onLoading(key: Any?, result: BatchResult?) {
        }

        /**
         * File renaming and text writing are moved to a background thread because they touch the
         * disk.
         */
        override fun onSuccess(tag: Any, result: BatchResult) {
            if (listener.isCanceled()) {
                cancelRequests()
                Logger.info(TAG, "downloadAndCacheFile() success, but listener is canceled! ")
                return
            }
            Logger.info(TAG, "downloadAndCacheFile() success.")
            ThreadUtils.runInBackground(RenameTask())
        }

        /**
         * After cancellation, only the progress is stopped. Otherwise the batch is canceled and
         * the error is reported together with a retry callback, so reportError does not reset
         * pendingCount.
         */
        override fun onFailure(tag: Any, result: BatchResult) {
            if (listener.isCanceled()) {
                cancelRequests()
                Logger.info(TAG, "downloadAndCacheFile() failed and listener is canceled! ")
                return
            }
            urls.forEach { Logger.info(TAG, "download url : ${it}") }
            //清除当前任务
            DownloadApi.cancel(tag)
            Logger.errorWithThrowable(TAG, "downloadAndCacheFile() failed. " + result.error.message, result.error)
            StatsReporter.getInstance().onEvent("ServerApiFailed", "network_" + result.error.javaClass.name)
            reportError("Network error, download failed.", component, listener, RetryCallback())
        }

        /**
         * When the listener's error handling calls onFinish, the same URLs are downloaded again to
         * the same temporary paths.
         */
        inner class RetryCallback : InputCallback {
            override fun onFinish() {
                downloadAndCache(path, sourcePaths, urls, textParams, component, listener, collector, onDone)
            }
        }

        /**
         * Moves each downloaded temporary file to its final path, replacing any existing file,
         * then applies the text outputs.
         */
        inner class RenameTask : Runnable {
            override fun run() {
                for (tempPath in tempPaths) {
                    val cacheFile = File(tempPath)
                    // Everything from the first "_wtptmp" on is cut off to get the final path.
                    val realPath = tempPath!!.substring(0, tempPath.indexOf("_wtptmp")) //去掉后缀名
                    val file = File(realPath)
                    if (cacheFile.exists()) {
                        //以防之前被下过
                        if (file.exists()) {
                            file.delete()
                        }
                        // The result of the rename is not checked.
                        cacheFile.renameTo(file)
                    }
                    // Each final file is registered even if its temporary file did not exist.
                    collector.addFileModification(file, file)
                }
                // Text outputs are applied only after every file is in place, so onDone sees both
                // kinds of output.
                applyTextParams(textParams, component, listener, collector, onDone)
            }
        }
    }

    /**
     * TAG labels every log line from this class and from its inner callbacks.
     */
    companion object {
        private const val TAG = "InputServerAPIHandler"
    }
}

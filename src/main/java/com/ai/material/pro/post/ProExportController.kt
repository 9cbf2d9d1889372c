/*
 * Runs export work on coroutines bound to one Job and the main dispatcher, so cancelling
 * coroutineJob cancels every coroutine launched through coroutineScope.
 */
package com.ai.material.pro.post

import android.content.Context
import android.util.Log
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class ProExportController(context: Context) {

    /**
     * Keeps only the application context, so the context passed in is not held.
     */
    private var mAppContext: Context? = context.applicationContext
    private var mProcessing = false
    lateinit var coroutineJob: Job

    init {
        coroutineJob = Job() // 新建的Job对象
    }

    private val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(coroutineJob)

    /**
     * Initialized after init sets coroutineJob; declared above init, the getter would read the
     * lateinit field too early and throw.
     */
    private var coroutineScope: CoroutineScope? = CoroutineScope(coroutineContext)

    fun isProcessing() = mProcessing

    fun doSomethingAsync() {
        coroutineScope?.launch { // 启动协程

            Log.d(TAG, "MAIN THREAD name-->${Thread.currentThread().name}")

            // The block runs on the Default pool, then the coroutine resumes on the main thread.
            withContext(Dispatchers.Default) {   // 把调度器从主线程切换出去
                Log.d(
                    TAG,
                    "OTHER THREAD name-->${Thread.currentThread().name}"
                )
            }
        }
    }

    companion object {
        const val TAG = "KTExportProController"
    }
}

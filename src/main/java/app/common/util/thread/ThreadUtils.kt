package app.common.util.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Main-thread handler and a shared pool of background threads. The run-on-main calls run at once
 * when already on the main thread, otherwise they are posted; post and the delayed calls always go
 * through the main handler.
 */
object ThreadUtils {

    /** Receives a result on the main thread, see postResult. */
    interface Callback<T> {
        fun onResult(result: T)
    }

    /** Receives a result on the main thread, see dispatchResult. */
    interface ResultCallback<T> {
        fun onResult(result: T)
    }

    private val main by lazy { Handler(Looper.getMainLooper()) }

    private val pool: ExecutorService by lazy {
        val count = AtomicInteger()
        Executors.newCachedThreadPool(ThreadFactory { r ->
            Thread(r, "ThreadUtils-" + count.incrementAndGet()).apply { isDaemon = true }
        })
    }

    @JvmStatic
    fun getMainHandler(): Handler = main

    @JvmStatic
    fun getHandler(): Handler = main

    @JvmStatic
    fun getExecutor(): ExecutorService = pool

    @JvmStatic
    fun executor(): ExecutorService = pool

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    // ---- background ----

    @JvmStatic
    fun execute(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runInBackground(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runOnBackground(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runInPool(task: Runnable) = pool.execute(task)

    // ---- main thread ----

    @JvmStatic
    fun post(task: Runnable) {
        main.post(task)
    }

    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        main.postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun runDelayed(task: Runnable, delayMillis: Long) {
        main.postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun runOnUiThreadDelayed(task: Runnable, delayMillis: Long) {
        main.postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun runOnMain(task: Runnable) = runOnMainNow(task)

    @JvmStatic
    fun runOnMainThread(task: Runnable) = runOnMainNow(task)

    @JvmStatic
    fun runOnUiThread(task: Runnable) = runOnMainNow(task)

    /**
     * Hands result to callback on the main thread; a null callback drops it.
     */
    @JvmStatic
    fun <T> postResult(callback: Callback<T>?, result: T) {
        if (callback == null) return
        runOnMainNow(Runnable { callback.onResult(result) })
    }

    /**
     * Hands result to callback on the main thread; a null callback drops it.
     */
    @JvmStatic
    fun <T> dispatchResult(callback: ResultCallback<T>?, result: T) {
        if (callback == null) return
        runOnMainNow(Runnable { callback.onResult(result) })
    }

    private fun runOnMainNow(task: Runnable) {
        if (isMainThread()) task.run() else main.post(task)
    }
}

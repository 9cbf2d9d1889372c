/*
 * Runs startup steps one at a time. Each step's execute receives a callback whose proceed polls
 * and runs the next step, so steps run in queue order and are used up as they go. start runs the
 * immediate queue inline and hands the regular queue, CountryStep then ServiceRefreshStep, to
 * ThreadUtils.post; the started flag makes later calls do nothing.
 */
package app.startup.flow

import android.app.Activity
import app.startup.steps.CountryStep
import app.startup.steps.ServiceRefreshStep
import app.common.util.thread.ThreadUtils
import java.util.LinkedList

class StartupChain {
    private val immediateChainList: LinkedList<ChainStep> = LinkedList()
    private val chainList: LinkedList<ChainStep> = LinkedList()
    private var started = false
    /**
     * 执行立即列表中每一步的callback
     */

    private val immediateChainCallback = object : ActivityCallback {

        override fun proceed(activity: Activity?) {
            doExecuteImmediateChain(activity)
        }

        // Called when a queue is empty; it does nothing.
        fun finish() {
        }
    }
    /**
     * 执行列表中每一步的callback
     */

    private val chainCallback = object : ActivityCallback {

        override fun proceed(activity: Activity?) {
            doExecuteChain(activity)
        }

        fun finish() {
        }
    }

    init {
        chainList.offer(CountryStep())
        chainList.offer(ServiceRefreshStep())
    }

    private fun doExecuteImmediateChain(activity: Activity?) {

        if (!immediateChainList.isEmpty()) {
            val next = immediateChainList.poll()
            // Steps that call proceed synchronously nest these calls, so a whole queue can run in
            // one call stack.
            next.execute(activity, immediateChainCallback)
        } else {
            immediateChainCallback.finish()
        }
    }

    private fun doExecuteChain(activity: Activity?) {

        if (!chainList.isEmpty()) {
            val next = chainList.poll()
            next.execute(activity, chainCallback)
        } else {
            chainCallback.finish()
        }
    }


    fun start(activity: Activity) {
        if (started) return
        started = true
        doExecuteImmediateChain(activity)
        ThreadUtils.post { doExecuteChain(activity) }
    }
}

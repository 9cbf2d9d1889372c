/*
 * After an ad loads successfully, schedules itself to finish the AdMob ad Activities 4000 ms
 * later. Failure and error callbacks schedule nothing.
 */
package app.ads

import ad.core.AdLoadListener
import app.common.util.thread.ThreadUtils

/**
 * - 广告加载完成后延迟 4s 自动关闭第三方广告 Activity
 */
open class DelayedCloseTask : AdLoadListener, Runnable {

    private var closed = false

    override fun onLoaded() {
        ThreadUtils.postDelayed(this, 4000)
    }

    override fun onFailed() {

    }

    override fun onError(code: Int, msg: String) {

    }

    fun cancelDelayedClose() {
        ThreadUtils.getHandler().removeCallbacks(this)
    }

    fun setClosed(closed: Boolean) {
        this.closed = closed
    }

    /**
     * closed is read when the delayed run fires, not when it is posted, so setClosed(true) at any
     * time before then stops the finish.
     */
    override fun run() {
        if (!closed) {
            // 自动关闭 Activity
            ActivityTracker.finishAdActivities()
        }
    }
}

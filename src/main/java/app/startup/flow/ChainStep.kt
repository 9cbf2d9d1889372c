/*
 * A startup step; it must call the listener's proceed when done.
 */
package app.startup.flow

import android.app.Activity

/**
 * 加载任务链中的一步
 */

interface ChainStep {
    fun execute(activity: Activity?, listener: ActivityCallback)
}

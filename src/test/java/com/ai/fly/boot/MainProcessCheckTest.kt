package com.ai.fly.boot

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import com.ai.fly.base.BaseApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Start-up runs the full initialisation only in the main process (its process name is the package
 * name); any other process, such as ":push", gets only push init.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainProcessCheckTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun runAs(processName: String) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null)
        shadowOf(am).setProcesses(listOf(info))
    }

    @Test
    fun theProcessNamedAfterThePackageIsMain() {
        runAs(context.packageName)
        assertTrue(BaseApplication().isMainProcess(context))
    }

    @Test
    fun aSecondaryProcessIsNotMain() {
        runAs(context.packageName + ":push")
        assertFalse(BaseApplication().isMainProcess(context))
    }
}

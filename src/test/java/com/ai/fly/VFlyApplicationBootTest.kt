/*
 * Checks what the Application's start-up leaves behind: the services Axis returns, the settings
 * they carry, the main-process check and the package identity. Robolectric has already run
 * start-up before each test, so the tests mostly read state. The process test changes the
 * ActivityManager shadow's process list to make the check answer differently.
 */
package com.ai.fly

import android.app.ActivityManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.network.NetworkHolder
import com.ai.fly.base.service.CommonService
import com.bi.basesdk.AppService
import com.ai.fly.login.LoginService
import com.ai.wallpaper.WallpaperService
import com.dralavo.ad.GpAdService
import com.dralavo.venus.VenusResourceService
import com.melvirex.vfly.PushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService

/**
 * The boot: Robolectric creates the Application named in the manifest and runs its start-up; the
 * services start-up registers answer through Axis and its settings reach them.
 */
@RunWith(RobolectricTestRunner::class)
class VFlyApplicationBootTest {

    @Test
    fun startUpBuildsItsServicesAndSettings() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is VFlyApplication)
        for (type in listOf(CommonService::class.java, LoginService::class.java, GpAdService::class.java,
                IHttpService::class.java, WallpaperService::class.java, PushService::class.java,
                VenusResourceService::class.java)) {
            // Putting the type name in the message shows which service lookup came back null.
            assertNotNull("${type.name} is built", Axis.getService(type))
        }
        val common = Axis.getService(CommonService::class.java)!!
        assertEquals("vmaster", common.appName)
        assertEquals("com.ai.vmaster", common.pkgName)
        // Reading the base URL shows that NetworkHolder's Retrofit was built during start-up.
        assertNotNull(NetworkHolder.getRetrofit().baseUrl())
    }

    @Test
    fun theMainProcessCheckFollowsTheProcessName() {
        val app = RuntimeEnvironment.getApplication() as VFlyApplication
        // With the shadow's default process list, the app counts as its own main process.
        assertTrue(app.isMainProcess(app))
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // This entry keeps the current pid but adds a ':push' suffix to the package name, so the
        // process name no longer matches and the check must answer false.
        val other = ActivityManager.RunningAppProcessInfo("${app.packageName}:push", android.os.Process.myPid(), null)
        shadowOf(am).setProcesses(listOf(other))
        assertFalse(app.isMainProcess(app))
    }

    @Test
    fun theAppRunsAsTheVFlyPackage() {
        val app = RuntimeEnvironment.getApplication()
        // The package name and AppService's answers below must describe the same app.
        assertEquals("com.ai.bfly", app.packageName)
        val appService = Axis.getService(AppService::class.java)!!
        assertTrue(appService.isVFlyPkg())
        assertEquals("VFly", appService.appName())
    }
}
